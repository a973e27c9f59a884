/*
 * Shows the invoice for a finished trip, works out the fare from stored trip values, and lets the
 * passenger pay in cash or with a saved card through Braintree. The activity only hosts one
 * fragment, which does all the work. When its view is created, the fragment reads the base fare,
 * distance, time, minimum price, tax, toll and tip presets from preferences. calculateTotalFare
 * then combines them with the chosen tip, the card surcharge percentage and any promo credit
 * fetched from the server. Card payment is a chain of callbacks: card list, client token and
 * Braintree setup, background decryption of the chosen card, tokenizing it into a nonce, then the
 * nonce payment request. The fields basicFare, taxPrice, tipPrice, promoPrice and totalFare are
 * shared across these steps, so the amount charged is whatever totalFare holds when the nonce
 * arrives.
 */
package com.obvenor.get2.passenger.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.GetCardList;
import com.obvenor.get2.passenger.network.request.GetClientToken;
import com.obvenor.get2.passenger.network.request.PayViaCash;
import com.obvenor.get2.passenger.network.request.PaymentByNounce;
import com.obvenor.get2.passenger.network.request.PromoCredit;
import com.obvenor.get2.passenger.network.response.CardList;
import com.obvenor.get2.passenger.network.response.ClientToken;
import com.obvenor.get2.passenger.network.response.CommonResponse;
import com.obvenor.get2.passenger.network.response.TotalPromoCredit;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;
import com.obvenor.get2.passenger.widgets.FontTextView;
import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the invoice fragment and keeps a static handle on the latest instance, which the fragment
 * uses as the context when it reads the minimum trip price.
 */
public class PaymentDetailsActivity extends BaseActivity {
    private static PaymentDetailsActivity mCurrentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        // Assigned on every creation, so after a configuration change the static field points at
        // the new instance.
        mCurrentActivity = this;
        // Adds the fragment only on first creation; after a configuration change the fragment
        // manager restores the existing fragment, and adding another would stack a second invoice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    /**
     * The back key is swallowed, so the passenger cannot leave the invoice this way; the payment
     * flows finish the activity themselves when they succeed.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Implements Braintree's nonce and error listeners so that a tokenized card reports back here;
     * startNounce registers the fragment on the Braintree instance before it tokenizes.
     */
    public static class PlaceholderFragment extends BaseFragment implements Braintree.PaymentMethodNonceListener, Braintree.ErrorListener {

        private Braintree mBraintree;
        private FontTextView dateTv, toTv, fromTv, invoiceNoTv;
        private FontTextView tollPriceTv, baseFareTv, tvCustom, firstTip, secondTip, thirdTip, fourthTip;
        private FontTextView totalMilesTv, milesPriceTv, totalTimeTv, timePriceTv, basicFareTv, taxPercentageTv, cardPercentageTv;
        private FontTextView promoPriceTv;
        private FontTextView taxPriceTv, cardPriceTv, totalFareTv, totalTipPriceTv, subTotalAmount;
        private Button card;
        private LinearLayout promoLayout;

        private Dialogs payHistoryLoader;

        /**
         * pricePerMile and totalMilesCovered come from preferences in setValues, and their product
         * is the distance charge.
         */
        private double pricePerMile, totalMilesCovered, metersInMile = 1609.34;
        private double totalDistancePrice;
        /**
         * basefare is the start charge, possibly scaled by passenger count; basicFare is base plus
         * distance plus time, raised to the minimum price; totalFare is the amount shown and sent
         * in both payment requests.
         */
        private double pricePerMinute, totalTimeElapsed, totalTimePrice, basefare, basicFare, totalFare;
        private double subTotalPrice;
        /**
         * adminTaxPrice is the card surcharge from the Braintree percentage, tipPrice is the
         * chosen tip in currency units, and promoPrice is the credit the server reports.
         */
        private double adminTaxPrice, adminTaxPercentage, taxPrice, taxPercentage, tipPrice, promoPrice;
        /**
         * Whole-number custom tip from the amount dialog; 0 stands for no custom tip.
         */
        private int tipAmount;
        /**
         * JSON text of the decrypted card, kept so that Braintree setup can start tokenizing if
         * the card is ready before setup finishes.
         */
        private String cardString;
        private String promoCode;
        /**
         * The card to charge, chosen in getClientToken: the first card marked default, or else the
         * first card. Its id is sent along with the nonce.
         */
        private CardData paymentCard;
        private int cardIndex;

        private String currency = "$";

        private SharedPreferences _sp;

        /**
         * Set once tokenizing has started, so the setup callback does not start it a second time.
         */
        private boolean brainTreeCheck = false;
        /**
         * Set after the add-card screen has been opened once. onResume then reloads the card list,
         * and the flag stops the add-card screen from opening again while the list stays empty.
         */
        private boolean hasRefreshCards = false;
        /**
         * Becomes true only when the promo credit call succeeds; until then calculateTotalFare
         * leaves promoPrice out.
         */
        private boolean isPromoActive = false;
        private String clientToken;
        private double braintreePrice, braintreePrecentage;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_payment_details, container,
                    false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The order matters. getActivePromos is asynchronous, and its Retrofit callback,
            // delivered on the main thread, uses promoLayout and the totals. initializeView and
            // setValues prepare these before that callback can run.
            setToolbar();
            setTitle(getString(R.string.invoice));
            getActivePromos();
            initializeView(view);
            setValues();
            setListeners();

        }

        /**
         * Wires the card button, the cash button, the custom tip and the four preset tips. Every
         * preset tip goes through setTip with black as the selected colour.
         */
        private void setListeners() {
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag lets an empty card list open the add-card screen again on
                    // this explicit tap.
                    hasRefreshCards = false;
                    // Without internet the tap does nothing and shows no message.
                    if (Utils.hasInternet(getActivity())) {
                        getCardsList();
                    }
                }
            });

            getView().findViewById(R.id.pay_cash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pays cash against the current job reference, which Utils.getCurrentJobId
                    // derives from the stored ref_id.
                    payViaCash(_sp.getString("driver_email", ""), Utils.getCurrentJobId(getActivity(), _sp.getString("ref_id", "")));
                }
            });

            tvCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom tip comes from a dialog whose buttons call setTip themselves.
                    showEnterAmountDialog();
                }
            });
            firstTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTip(v, getResources().getColor(R.color.black));
                }
            });

            secondTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTip(v, getResources().getColor(R.color.black));
                }
            });

            thirdTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTip(v, getResources().getColor(R.color.black));
                }
            });

            fourthTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTip(v, getResources().getColor(R.color.black));
                }
            });

        }

        /**
         * Highlights the chosen tip view, greys the others, recomputes tipPrice and refreshes the
         * totals. Preset views hold decimal text from calcTipFromPercentage. The custom view uses
         * tipAmount instead, because its text may be the placeholder label.
         */
        private void setTip(View view, int color) {
            tvCustom.setTextColor(getActivity().getResources().getColor(R.color.grey_background));
            secondTip.setTextColor(getActivity().getResources().getColor(R.color.grey_background));
            thirdTip.setTextColor(getActivity().getResources().getColor(R.color.grey_background));
            fourthTip.setTextColor(getActivity().getResources().getColor(R.color.grey_background));

            // When the selected vehicle name contains Executive, the first tip is fixed and is
            // added to the chosen one; for example a first tip of 2.0 plus a chosen 3.5 gives a
            // tipPrice of 5.5.
            if (AppPreferences.getVehicleSelected(getActivity()).contains("Executive")) {
                ((FontTextView) view).setTextColor(color);
                if (view != tvCustom) {
                    tipPrice = Float.parseFloat(((FontTextView) view).getText().toString()) + Float.parseFloat(firstTip.getText().toString());
                } else {
                    tipPrice = tipAmount + Float.parseFloat(firstTip.getText().toString());
                }
            } else {
                // Other vehicles have no fixed tip, so the first preset is greyed along with the
                // rest and only the chosen view counts.
                firstTip.setTextColor(getActivity().getResources().getColor(R.color.grey_background));
                ((FontTextView) view).setTextColor(color);
                if (view == tvCustom) {
                    // tipAmount is 0 after an empty entry, which makes the tip zero.
                    tipPrice = tipAmount;
                } else {
                    tipPrice = Float.parseFloat(((FontTextView) view).getText().toString());
                }
            }

            // The tip line and the totals below both read the same tipPrice.
            totalTipPriceTv.setText(currency + Utils.formatAfterTwoDigit(tipPrice));

            calculateTotalFare();
        }

        /**
         * Looks up every view and creates the shared preferences handle and the loader dialog. It
         * must run before setValues and setListeners, which use these fields without null checks.
         */
        private void initializeView(View view) {
            promoLayout = (LinearLayout) view.findViewById(R.id.promoLayout);
            promoPriceTv = (FontTextView) view.findViewById(R.id.promoPriceTv);
            _sp = PreferenceManager.getDefaultSharedPreferences(getActivity()
                    .getApplicationContext());
            payHistoryLoader = new Dialogs(getActivity());

            invoiceNoTv = (FontTextView) view.findViewById(R.id.invoiceNoTv);
            tollPriceTv = (FontTextView) view.findViewById(R.id.tollPriceTv);
            dateTv = (FontTextView) view.findViewById(R.id.date);
            toTv = (FontTextView) view.findViewById(R.id.toTv);
            fromTv = (FontTextView) view.findViewById(R.id.fromTv);
            baseFareTv = (FontTextView) view.findViewById(R.id.basefareTv);
            totalMilesTv = (FontTextView) view.findViewById(R.id.totalMilesTv);
            milesPriceTv = (FontTextView) view.findViewById(R.id.milesPriceTv);
            totalTimeTv = (FontTextView) view.findViewById(R.id.totalTimeTv);
            timePriceTv = (FontTextView) view.findViewById(R.id.timePriceTv);
            basicFareTv = (FontTextView) view.findViewById(R.id.basicFareTv);
            tvCustom = (FontTextView) view.findViewById(R.id.tvCustom);
            firstTip = (FontTextView) view.findViewById(R.id.firstTipTv);
            secondTip = (FontTextView) view.findViewById(R.id.secondTipTv);
            thirdTip = (FontTextView) view.findViewById(R.id.thirdTipTv);
            fourthTip = (FontTextView) view.findViewById(R.id.fourthTipTv);
            totalTipPriceTv = (FontTextView) view.findViewById(R.id.tipPriceTv);
            taxPercentageTv = (FontTextView) view.findViewById(R.id.taxPercentageTv);
            taxPriceTv = (FontTextView) view.findViewById(R.id.taxPriceTv);
            subTotalAmount = (FontTextView) view.findViewById(R.id.subTotalTv);
            cardPercentageTv = (FontTextView) view.findViewById(R.id.cardPercentageTv);
            cardPriceTv = (FontTextView) view.findViewById(R.id.cardPriceTv);
            totalFareTv = (FontTextView) view.findViewById(R.id.totalFareTv);
            card = (Button) view.findViewById(R.id.pay_credit_card);

        }

        /**
         * Builds every invoice line from stored trip values. Example: a base of 3, 2 miles at 1.5
         * and 10 minutes at 0.2 give 3 + 3 + 2 = 8; with a minimum price of 10, basicFare becomes
         * 10.
         */
        private void setValues() {
            currency = AppPreferences.getCurrency(getActivity());

            tollPriceTv.setText(currency + AppPreferences.getTollAmount(getActivity()));

            totalMilesCovered = AppPreferences.getTotalMilesCovered(getActivity());
            dateTv.setText(Utils.getCurrentDate("dd MMM yyyy"));
            invoiceNoTv.setText("00nxt9");
            toTv.setText(Singleton.getInstance().get_toNAme());
            fromTv.setText(Singleton.getInstance().get_FromName());

            braintreePrecentage = AppPreferences.getBraintreePercentage(getActivity());
            // With passenger-count pricing on, the base is the per-passenger amount times the
            // count; for example 2.5 for 3 passengers gives 7.5.
            if (AppPreferences.isPassCountBaseFare(getActivity())) {
                basefare = (double) AppPreferences.getMoreBaseFare(getActivity()) * AppPreferences.getPassCount(getActivity());
            } else {
                basefare = AppPreferences.getBaseFare(getActivity());
            }
            baseFareTv.setText(currency + Utils.formatAmount(basefare));

            pricePerMile = AppPreferences.getPerMilePrice(getActivity());

            totalMilesTv.setText(Utils.formatAmount(totalMilesCovered) + "mile x " + Utils.formatAmount(pricePerMile));

            totalDistancePrice = totalMilesCovered * pricePerMile;
            milesPriceTv.setText(currency + Utils.formatAmount(totalDistancePrice));

            pricePerMinute = AppPreferences.getPerMinPrice(getActivity());

            // Elapsed time comes from the stored trip start and end times, and the label shows it
            // as minutes.
            totalTimeElapsed = Utils.getElapsedTime(AppPreferences.getStartTripTime(getActivity()), AppPreferences.getEndTripTime(getActivity()));

            totalTimeTv.setText(Utils.formatAmount(totalTimeElapsed) + "mins x " + Utils.formatAmount(pricePerMinute));

            totalTimePrice = totalTimeElapsed * pricePerMinute;

            timePriceTv.setText(currency + Utils.formatAmount(totalTimePrice));

            basicFare = basefare + totalDistancePrice + totalTimePrice;
            //Minimum Trip Value if it is less than the travelled value
            double minPrice = AppPreferences.getMinPrice(mCurrentActivity);
            if (minPrice > basicFare) basicFare = minPrice;

            basicFareTv.setText(currency + Utils.formatAfterTwoDigit(basicFare));
            // The tip presets are percentages of basefare, not of basicFare, so distance, time and
            // the minimum price do not change them; for example 15 percent of a base of 10 gives
            // 1.5.
            firstTip.setText("" + calcTipFromPercentage(AppPreferences.getTip1(getActivity(), AppPreferences.getVehicleSelected(getActivity())), basefare));
            secondTip.setText("" + calcTipFromPercentage(AppPreferences.getTip2(getActivity(), AppPreferences.getVehicleSelected(getActivity())), basefare));
            thirdTip.setText("" + calcTipFromPercentage(AppPreferences.getTip3(getActivity(), AppPreferences.getVehicleSelected(getActivity())), basefare));
            fourthTip.setText("" + calcTipFromPercentage(AppPreferences.getTip4(getActivity(), AppPreferences.getVehicleSelected(getActivity())), basefare));

            // Must come after the four setText calls, because it hides presets by comparing their
            // text with 0.0.
            showAndhideTextViews();

            if (AppPreferences.getVehicleSelected(getActivity()).contains("Executive")) {
            /* executive vehicles always include the first tip, which cannot be deselected */
                firstTip.setTextColor(getActivity().getResources().getColor(R.color.black));
                firstTip.setEnabled(false);
                firstTip.setClickable(false);
                // For Executive vehicles tipPrice starts at the fixed first tip; for other
                // vehicles it stays at its default of 0 until a tip is chosen.
                tipPrice = Float.parseFloat(firstTip.getText().toString());
                totalTipPriceTv.setText(currency + Utils.formatAfterTwoDigit(tipPrice));
            } else
                totalTipPriceTv.setText(currency + Utils.formatAfterTwoDigit(tipPrice));

            taxPercentage = AppPreferences.getTaxPercentage(getActivity());

            // Tax is charged on basicFare after the minimum price is applied; for example 10 at 8
            // percent gives 0.8.
            taxPrice = (basicFare * taxPercentage) / 100;

            // The pattern prints up to four decimals with no leading zero below one, so 8.25 shows
            // as 8.25% and 0.5 as .5%.
            taxPercentageTv.setText(new DecimalFormat(".####").format(taxPercentage) + "%");

            taxPriceTv.setText(currency + Utils.formatAmount(taxPrice));

            // Gives the first total. setTip and the promo callback run it again when their inputs
            // change.
            calculateTotalFare();

        }

        /**
         * Hides each tip preset whose percentage gave 0.0, together with its separator. This works
         * because calcTipFromPercentage returns a double, and a zero double turns into the text
         * 0.0.
         */
        private void showAndhideTextViews() {
            if (firstTip.getText().toString().equalsIgnoreCase("0.0")) {
                firstTip.setVisibility(View.GONE);
                FontTextView tipSeparatorOne = (FontTextView) getView().findViewById(R.id.firstTipTvSeparator);
                tipSeparatorOne.setVisibility(View.GONE);
            }

            if (secondTip.getText().toString().equalsIgnoreCase("0.0")) {
                secondTip.setVisibility(View.GONE);
                FontTextView tipSeparatorTwo = (FontTextView) getView().findViewById(R.id.secondTipTvSeparator);
                tipSeparatorTwo.setVisibility(View.GONE);
            }

            if (thirdTip.getText().toString().equalsIgnoreCase("0.0")) {
                thirdTip.setVisibility(View.GONE);
                FontTextView tipSeparatorThree = (FontTextView) getView().findViewById(R.id.thirdTipTvSeparator);
                tipSeparatorThree.setVisibility(View.GONE);
            }

            if (fourthTip.getText().toString().equalsIgnoreCase("0.0")) {
                fourthTip.setVisibility(View.GONE);
                FontTextView tipSeparatorFour = (FontTextView) getView().findViewById(R.id.fourthTipTvSeparator);
                tipSeparatorFour.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the percentage of basefare, rounded to one decimal by formatting with
         * DecimalFormat's default half-even rounding and parsing the result again. A stored "0"
         * skips parsing. Any other text must parse as a double, or Double.parseDouble throws
         * NumberFormatException.
         */
        private double calcTipFromPercentage(String percentage, double basefare) {
            double tipPrice = 0;
            if (!percentage.equalsIgnoreCase("0")) {
                double percentageDouble = Double.parseDouble(percentage);
                tipPrice = (basefare * percentageDouble) / 100;
            }
            return Double.parseDouble(new DecimalFormat(".#").format(tipPrice));
        }

        /**
         * The subtotal is basicFare plus tax plus toll. The card surcharge is taken on subtotal
         * plus tip, and the promo credit is subtracted last. Example: subtotal 11.3, tip 1.5 and 3
         * percent give a surcharge of 0.384 and a total of 13.184 before formatting. The surcharge
         * is part of totalFare for cash as well as card payment.
         */
        private void calculateTotalFare() {
            subTotalPrice = basicFare + taxPrice + AppPreferences.getTollAmount(getActivity());
            subTotalAmount.setText(currency + Utils.formatAmount(subTotalPrice));

            // The percentage is read again on each call rather than taken from the value setValues
            // stored.
            adminTaxPercentage = AppPreferences.getBraintreePercentage(getActivity());
            adminTaxPrice = ((subTotalPrice + tipPrice) * adminTaxPercentage) / 100;

            cardPercentageTv.setText(new DecimalFormat(".####").format(adminTaxPercentage) + "%");
            cardPriceTv.setText(currency + Utils.formatAmount(adminTaxPrice));

            if (isPromoActive) {
                totalFare = subTotalPrice + adminTaxPrice - promoPrice + tipPrice;
            } else {
                totalFare = subTotalPrice + adminTaxPrice + tipPrice;
            }

            totalFareTv.setText(currency + Utils.formatAmount(totalFare));
        }

        /**
         * Turns the decrypted card JSON, which must carry cardNum, expMn and expYr, into a
         * Braintree card and asks Braintree to tokenize it; the nonce comes back through
         * onPaymentMethodNonce. If Braintree is not set up yet, the card string is kept and
         * brainTreeSetup tokenizes it once setup finishes.
         */
        private void startNounce(String cardStr) {
            // A null card ends the flow and only removes the loader.
            if (cardStr == null) {
                if (payHistoryLoader != null && payHistoryLoader.isShowing())
                    payHistoryLoader.dialogDismiss();
                return;
            }
            // Stored before the Braintree check, so the setup callback can pick it up if setup is
            // still running.
            cardString = cardStr;

            Utils.print("CARD STRING received");

            CardBuilder builder = new CardBuilder();
            try {

                JSONObject jsonObject = new JSONObject(cardStr);

                builder.cardNumber(jsonObject.getString("cardNum"));
                builder.expirationMonth(jsonObject.getString("expMn"));
                builder.expirationYear(jsonObject.getString("expYr"));

            } catch (JSONException e) {
                if (payHistoryLoader != null && payHistoryLoader.isShowing()) payHistoryLoader.dialogDismiss();
                e.printStackTrace();
            }

            if (mBraintree != null) {
                // Marks tokenizing as started so the setup callback will not repeat it.
                brainTreeCheck = true;
                Log.d("Brain Tree; ", mBraintree.toString());
                // Registers this fragment so that the nonce or an error comes back to its listener
                // methods.
                mBraintree.addListener(this);
                mBraintree.tokenize(builder);

            }

        }

        /**
         * Asks the server for the passenger's promo credit. On a non-null reply it stores the code
         * and amount, shows the promo line and recomputes the total; the code and amount are later
         * sent with a card payment. getTotal must parse as a double.
         */
        private void getActivePromos() {
            PromoCredit promoCredit = getRestAdapter().create(PromoCredit.class);

            promoCredit.getTotalCredit(Utils.getUserMail(getActivity()),
                    new retrofit.Callback<TotalPromoCredit>() {
                        @Override
                        public void success(TotalPromoCredit response,
                                Response response2) {
                            if (response != null) {
                                promoCode = response.getPromo_code();
                                promoPrice = Double.parseDouble(response
                                        .getTotal());
                                promoLayout.setVisibility(View.VISIBLE);
                                promoPriceTv.setText(currency + Utils
                                        .formatAmount(promoPrice));
								isPromoActive = true;
                                calculateTotalFare();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed request leaves the promo off and only shows the server
                            // message.
                            Utils.serverToast(getActivity(), error.getMessage());
                        }
                    });
        }

        /**
         * Charges the chosen saved card with the Braintree nonce for the current totalFare,
         * sending the promo code, promo amount, tip and job type. On success it opens feedback and
         * resets the stored trip values; on a refused or failed request it removes the loader so
         * the passenger can try again.
         */
        private void paymentByNounce(String nounce) {

            // Returns when the fragment is detached, because building the request needs the
            // activity for preferences.
            if (getActivity() == null)
                return;
            PaymentByNounce paymentByNounce = getRestAdapter().create(PaymentByNounce.class);

            // Logs the request as a URL with the same values the call below sends.
            Utils.printUrl("PaymentByNounce: ", "/json.php?tag=PaymentByNounce&cardID=" + paymentCard.getCardId() + "&paymentNonce=" + nounce + "&txtb_email=" + Utils.getUserMail(getActivity()) + "&paymentAmount=" + Utils.formatAmount(totalFare)
                    + "&refference_id=" + Utils.getCurrentJobId(getActivity(), _sp.getString("ref_id", "")) + "&promo_code=" + promoCode + "&promo_price=" + promoPrice + "&tip=" + tipPrice + "&type=" + AppPreferences.getJobType(getActivity()));

            paymentByNounce.requestPayByNounce(paymentCard.getCardId() + "", nounce, Utils.getUserMail(getActivity()),
                    Utils.formatAmount(totalFare), Utils.getCurrentJobId(getActivity(), _sp.getString("ref_id", "")), promoCode,
                    promoPrice + "", tipPrice + "", AppPreferences.getJobType(getActivity()), new retrofit.Callback<CommonResponse>() {

                        @Override
                        public void success(CommonResponse commonResponse, Response arg1) {

                            if (commonResponse.isType()) {
                                Utils.infoLog("RESPONSE PAYMENT DONE ", commonResponse.getMessage());
                                Intent intent = new Intent(getActivity(), ActivityFeedback.class);
                                intent.putExtra("totalAmmount", (currency + Utils.formatAmount(totalFare)));
                                // Clearing the task leaves feedback as the only screen, so back
                                // cannot return to the paid invoice.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();

                                // Runs after finish(), which only schedules the close, so the
                                // activity is still attached and getActivity() still works here.
                                Utils.resetTripValues(getActivity());
                            } else {
                                if (payHistoryLoader != null && payHistoryLoader.isShowing())
                                    payHistoryLoader.dialogDismiss();
                                Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

                                Utils.infoLog("RESPONSE PAYMENT DONE", commonResponse.getMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            Utils.errorLog("RESPONSE PAYMENT DONE", "" + arg0.getMessage());
                            if (payHistoryLoader != null && payHistoryLoader.isShowing()) payHistoryLoader.dialogDismiss();

                        }
                    });

        }

        /**
         * Fetches a Braintree client token, starts Braintree setup, picks the card to charge and
         * decrypts it in the background. Setup and decryption run at the same time. startNounce
         * and the setup callback each check whether the other has finished, so tokenizing starts
         * when the second of them completes.
         */
        private void getClientToken(final List<CardData> cardData) {
            if (getActivity() == null)
                return;
            GetClientToken token = getRestAdapter().create(GetClientToken.class);
            token.getToken(Utils.getUserMail(getActivity()), new retrofit.Callback<ClientToken>() {
                @Override
                public void success(ClientToken clientToken1, Response response) {
                    Utils.infoLog("clientToken", clientToken1.getMessage() + ' ' + Utils.getUserMail(getActivity()));
                    if (clientToken1.isType()) {

                        clientToken = clientToken1.getClientToken();

                        brainTreeSetup();

                        // fall back to the first card when none is marked as default
                        cardIndex = 0;
                        // The list is never empty here, because getCardsList checks its size
                        // before calling.
                        paymentCard = cardData.get(0);
                        for (int i = 0; i < cardData.size(); i++) {
                            if (cardData.get(i).isDefault()) {
                                cardIndex = i;
                                paymentCard = cardData.get(i);
                                System.out.println("ppp" + paymentCard);
                                break;
                            }
                        }

                        // cardIndex tells the task which entry to decrypt. It matches paymentCard,
                        // whose id is sent with the nonce.
                        DecodeCardAsync decodeCardAsync = new DecodeCardAsync(cardData, cardIndex);
                        decodeCardAsync.execute();
                    } else {
                        Utils.infoLog("clientToken", clientToken1.getMessage() + ' ');
                        if (payHistoryLoader != null && payHistoryLoader.isShowing()) payHistoryLoader.dialogDismiss();
                        Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void failure(RetrofitError arg0) {
                    if (payHistoryLoader != null && payHistoryLoader.isShowing()) payHistoryLoader.dialogDismiss();
                    Utils.errorLog("clientToken", arg0.getMessage() + ' ');
                }
            });
        }

        /**
         * Sets up Braintree with the client token. On failure it reports through
         * onUnrecoverableError. On success it keeps the instance and starts tokenizing if the card
         * was decrypted first.
         */
        private void brainTreeSetup() {
            Braintree.setup(getActivity().getApplicationContext(), clientToken, new Braintree.BraintreeSetupFinishedListener() {
                @Override
                public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception) {

                    if (exception != null) exception.printStackTrace();
                    if (!setupSuccessful) {
                        onUnrecoverableError(exception);
                        return;
                    }

                    Utils.print("issucees:" + setupSuccessful + " errorm:" + errorMessage);
                    mBraintree = braintree;
                    if (!brainTreeCheck && cardString != null) {
                        startNounce(cardString);
                        brainTreeCheck = true;
                    }

                }
            });
        }

        /**
         * Shows the loader and fetches the saved cards. A non-empty list continues to
         * getClientToken; otherwise the add-card screen opens once, tagged as coming from the
         * invoice.
         */
        private void getCardsList() {
            if (payHistoryLoader != null && !payHistoryLoader.isShowing())
                payHistoryLoader.showLoader();

            GetCardList cardList = getRestAdapter().create(GetCardList.class);

            cardList.getList(Utils.getUserMail(getActivity()), new retrofit.Callback<CardList>() {

                @Override
                public void success(CardList cardList, Response arg1) {
                    System.out.println("cardList:" + cardList.getMessage());
                    if (cardList.isType() && cardList.getData() != null && cardList.getData().size() != 0) {
                        getClientToken(cardList.getData());
                    } else {
                        if (payHistoryLoader != null && payHistoryLoader.isShowing())
                            payHistoryLoader.dialogDismiss();
                        // Because of this flag the screen opens only once. onResume reloads the
                        // list when the passenger comes back, and if the list is still empty the
                        // screen does not open again.
                        if (!hasRefreshCards) {
                            hasRefreshCards = true;
                            Intent intent = new Intent(getActivity(), ActivityPayWithCard.class);
                            intent.putExtra(ActivityPayWithCard.KEY_FOLLOW, ActivityPayWithCard.KEY_FROM_INVOICE);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError arg0) {
                    if (payHistoryLoader != null && payHistoryLoader.isShowing()) payHistoryLoader.dialogDismiss();
                    System.out.println("CARD LIST :" + arg0.getMessage());
                }
            });

        }

        /**
         * Records a cash payment of totalFare against the reference, using its own loader rather
         * than payHistoryLoader. The amount is sent as the raw double, while feedback gets it
         * formatted to two digits without the currency sign.
         */
        private void payViaCash(String dId, String refId) {
            if (getActivity() == null)
                return;
            final Dialogs dialogs = new Dialogs(getActivity());
            dialogs.showLoader();

            Utils.print("pay detail:" + Utils.getUserMail(getActivity()) + ' ' + totalFare + ' ' + refId);

            PayViaCash payViaCash = getRestAdapter().create(PayViaCash.class);
            payViaCash.onResponse(Utils.getUserMail(getActivity()), totalFare + "", refId, new retrofit.Callback<CommonResponse>() {

                @Override
                public void success(CommonResponse commonResponse, Response resp) {
                    if (dialogs.isShowing()) dialogs.dialogDismiss();
                    Utils.print("cash result:" + commonResponse.getMessage());
                    if (commonResponse.isType()) {
                        Intent i = new Intent(getActivity(), ActivityFeedback.class);
                        i.putExtra("totalAmmount", Utils.formatAfterTwoDigit(totalFare));
                        startActivity(i);
                        getActivity().finish();

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError arg0) {
                    if (dialogs.isShowing()) dialogs.dialogDismiss();
                    Utils.print("paycash Error:" + arg0.getMessage());
                    Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Coming back from the add-card screen reloads the card list, so a newly added card can be
         * charged straight away.
         */
        public void onResume() {
            super.onResume();
            if (hasRefreshCards) getCardsList();
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            // Dismisses the loader so it does not outlive the fragment's window.
            if (payHistoryLoader != null) payHistoryLoader.dialogDismiss();
        }

        /**
         * Braintree delivers the tokenized card here, and a null nonce is ignored.
         */
        @Override
        public void onPaymentMethodNonce(String paymentMethodNonce) {

            System.out.println("Payment Nounce : " + paymentMethodNonce);
            if (paymentMethodNonce == null)
                return;
            paymentByNounce(paymentMethodNonce);

        }

        /* The gateway could not be reached or refused the card: the loader goes and the passenger can pay again */
        @Override
        public void onUnrecoverableError(Throwable throwable) {
            if (payHistoryLoader != null && payHistoryLoader.isShowing())
                payHistoryLoader.dialogDismiss();
            Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        }

        /**
         * Recoverable errors get the same handling and toast as unrecoverable ones.
         */
        @Override
        public void onRecoverableError(ErrorWithResponse errorWithResponse) {
            onUnrecoverableError(errorWithResponse);
        }

        /* Decrypts the selected card off the main thread, then tokenizes it */
        private class DecodeCardAsync extends AsyncTask {
            /**
             * Decrypted card JSON. It stays null if decrypt256 returns null, and then
             * onPostExecute does nothing.
             */
            private String card;
            private List<CardData> cardData;
            private int cardIndex;

            public DecodeCardAsync(List<CardData> data, int cardIndex) {
                this.cardData = data;
                this.cardIndex = cardIndex;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Decryption runs off the main thread. The result is used in onPostExecute,
                // because startNounce touches the loader and Braintree on the main thread.
                card = Utils.decrypt256(cardData.get(cardIndex).getCardNo());
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (card != null)
                    startNounce(card);
            }
        }

        /**
         * Asks for a whole-number custom tip in a dialog that cannot be cancelled, so only OK or
         * Cancel closes it. Cancel only resets the custom entry and its colour, while OK always
         * goes through setTip.
         */
        private void showEnterAmountDialog() {
            final Dialog dialogEnterAmount = new Dialog(getActivity());
            dialogEnterAmount.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogEnterAmount.setContentView(R.layout.enter_amount_dialog);
            Button btnOk = (Button) dialogEnterAmount.findViewById(R.id.btnOk);
            Button btnCancel = (Button) dialogEnterAmount.findViewById(R.id.btnCancel);
            final EditText etAmount = (EditText) dialogEnterAmount.findViewById(R.id.etvalue);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipAmount = 0;
                    tvCustom.setText(getString(R.string.custom));
                    tvCustom.setTextColor(getActivity().getResources().getColor(R.color.grey_background));
                    dialogEnterAmount.dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etAmount.getText().toString().equalsIgnoreCase("")) {
                        tipAmount = 0;
                        tvCustom.setText(getString(R.string.custom));
                        setTip(tvCustom, getResources().getColor(R.color.grey_background));
                    } else {
                        // Integer.parseInt throws NumberFormatException on text that is not a
                        // whole number, such as 2.5.
                        tipAmount = Integer.parseInt(etAmount.getText().toString());
                        if (tipAmount <= 0) {
                            tvCustom.setText(getString(R.string.custom));
                            setTip(tvCustom, getResources().getColor(R.color.grey_background));
                        } else {
                            // The view shows the entered text, while tipAmount holds the parsed
                            // value that setTip uses.
                            tvCustom.setText(etAmount.getText().toString());
                            setTip(tvCustom, getResources().getColor(R.color.black));
                        }
                    }

                    dialogEnterAmount.dismiss();

                }
            });

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialogEnterAmount.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogEnterAmount.setCancelable(false);
            dialogEnterAmount.show();
        }
    }
}
