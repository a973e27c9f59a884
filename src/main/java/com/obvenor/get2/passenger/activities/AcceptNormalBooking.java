/*
 * Shows a driver's offer for a normal booking and lets the passenger accept or refuse it within a
 * 20-second countdown. onCreate checks for the intent's "data" bundle (driver id txtb_did,
 * refference_id, travel_time), then requests the driver profile, which fills the screen and the
 * default shared preferences, and starts a timer whose expiry refuses automatically. Accepting
 * calls RequestAcceptCall and, on a type 1 reply, stores the booking and replaces the whole task
 * with ActivityDriverAccept. Refusing calls RequestRejectCall and broadcasts either a forward-call
 * tag or a home-reset tag. Failed accept or reject requests and unparsable replies go through
 * onError, which stops the timer and closes the screen.
 */
package com.obvenor.get2.passenger.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.GCMIntentService;
import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.RequestAcceptCall;
import com.obvenor.get2.passenger.network.request.RequestDriverData;
import com.obvenor.get2.passenger.network.request.RequestRejectCall;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Back is swallowed in onBackPressed, so the screen leaves only through accept, refuse, timer
 * expiry or onError.
 */
public class AcceptNormalBooking extends BaseActivity implements View.OnClickListener {

    private Button refuse;
    private RelativeLayout rel_accept;
    private TextView tv_timeToreach, tv_distanceAway, tv_driverName;
    /**
     * Booking bundle taken from the intent; accept and reject both read txtb_did and refference_id
     * from it, and accept also reads travel_time.
     */
    private Bundle data;
    /**
     * Count parsed in onCreate; onRejectResponse only broadcasts a forward-call when it is above
     * zero.
     */
    private int total = 0;
    private ImageView iv_serv_wifi, iv_serv_pet,
            iv_serv_airCondition, iv_serv_Charger, iv_serv_babyseat,
            iv_serv_craditcard, iv_wheelchair,
            iv_lang_english, iv_lang_usa, iv_lang_italian, iv_lang_china;
    /**
     * Countdown that refuses the call when it runs out; it is cancelled before every manual accept
     * or refuse and in onError and onDestroy, so its onFinish cannot send a second reject.
     */
    private CountDownTimer _cdt;
    private TextView tv_timer, tv_driverRate,
            tv_carBrand, tv_plateNo, tv_ratingCount;
    private CircularImageView iv_profilePic;
    /**
     * Editor on the default shared preferences; accept and driver-data callbacks both write
     * through it, so it is created in onCreate before any request starts.
     */
    private SharedPreferences.Editor _ed;
    private AcceptNormalBooking mCurrentActivity;
    /**
     * Stays null until the driver-data reply parses; getDriverData sends no request once it is
     * set.
     */
    private JSONObject driverData;
    private RatingBar rt_driverRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_acceptance);
        mCurrentActivity = this;
        setToolbar();
        setTitle(getString(R.string.driver_check));
        Intent intent = getIntent();
        // Without the "data" bundle, none of the requests can build their parameters, so the
        // screen closes at once.
        if (intent == null || intent.getExtras() == null || intent.getBundleExtra("data") == null) {
            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        data = intent.getBundleExtra("data");
        initServices();
        initLang();
        try {
            // A missing extra gives "0"; a non-numeric value throws, is caught, and leaves total
            // at 0, so a later refusal is never forwarded.
            total = Integer.parseInt(intent.getExtras().getString(
                    "dddddddddd",
                    "0"));

            System.out.println("total oncr:" + total);
        } catch (Exception e) {

            e.printStackTrace();
        }
        System.out.println("normal bundle:" + intent.getExtras());
        setUI();
        setListeners();
        SharedPreferences _sp = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        _ed = _sp.edit();
        getDriverData();

        // 20 000 ms in 1 000 ms ticks; the passenger sees the seconds left and gets an automatic
        // refusal at zero.
        _cdt = new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining seconds are padded, parsed back and padded again for display, e.g.
                // 7 400 ms gives 7, then "07", then 7, and the label shows "07".
                String twoDigits = change(millisUntilFinished / 1000);

                long seconds = Long.parseLong(twoDigits);
                if (seconds >= 0L) {
                    tv_timer.setText(change(seconds));
                }

            }

            @Override
            public void onFinish() {
                // Timeout is treated exactly like pressing refuse, except the buttons are not
                // disabled first.
                rejectCall();
            }
        }.start();
    }


    private void setListeners() {
        rel_accept.setOnClickListener(this);
        refuse.setOnClickListener(this);

    }

    /**
     * Pads to two digits only for values below 10, e.g. 5 becomes "05" and 12 stays "12"; negative
     * values also get a leading "0".
     */
    private String change(long i) {
        String padded;
        if (i < 10)
            padded = "0" + i;
        else
            padded = "" + i;
        return padded;
    }

    private void setUI() {
        iv_wheelchair = (ImageView) findViewById(R.id.iv_wheelchair);
        iv_profilePic = (CircularImageView) findViewById(R.id.iv_driver_acceptance);

        iv_lang_english = (ImageView) findViewById(R.id.iv_lang_english);
        iv_lang_usa = (ImageView) findViewById(R.id.iv_lang_usa);
        iv_lang_italian = (ImageView) findViewById(R.id.iv_lang_italian);
        iv_lang_china = (ImageView) findViewById(R.id.iv_lang_china);

        refuse = (Button) findViewById(R.id.refuse);
        iv_serv_airCondition = (ImageView) findViewById(R.id.iv_air_conditioning);
        iv_serv_babyseat = (ImageView) findViewById(R.id.iv_baby_seat);
        iv_serv_Charger = (ImageView) findViewById(R.id.iv_multi_mobile_charger);
        iv_serv_craditcard = (ImageView) findViewById(R.id.iv_credit_cards);
        iv_serv_pet = (ImageView) findViewById(R.id.iv_pets);
        iv_serv_wifi = (ImageView) findViewById(R.id.iv_wifi);
        tv_driverName = (TextView) findViewById(R.id.tv_name_acceptance);
        tv_carBrand = (TextView) findViewById(R.id.tv_brandname_acceptance);
        tv_distanceAway = (TextView) findViewById(R.id.tv_distaceAway_acceptance);
        tv_timeToreach = (TextView) findViewById(R.id.tv_timetoreach_acceptance);
        tv_timer = (TextView) findViewById(R.id.tv_accept_acceptance);
        tv_driverRate = (TextView) findViewById(R.id.tv_perkm);
        rel_accept = (RelativeLayout) findViewById(R.id.rel_accept_acceptance);

        rt_driverRating = (RatingBar) findViewById(R.id.ratingBar1);

        tv_plateNo = (TextView) findViewById(R.id.tv_car_plateNo);
        tv_ratingCount = (TextView) findViewById(R.id.rating_no);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from sending a reject after the activity is gone.
        if (_cdt != null)
            _cdt.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse:
                // Both controls are disabled before the request so a second tap cannot send a
                // duplicate reject or an accept.
                refuse.setAlpha(0.5f);
                rel_accept.setEnabled(false);
                refuse.setEnabled(false);
                _cdt.cancel();
                rejectCall();
                break;
            case R.id.rel_accept_acceptance:
                // Stops the timer first so an expiry during the accept request cannot also send a
                // reject.
                _cdt.cancel();
                rel_accept.setAlpha(0.5f);
                refuse.setEnabled(false);
                rel_accept.setEnabled(false);
                acceptCall();
                // The accepted time is saved when the button is tapped, before the server has
                // confirmed the accept.
                AppPreferences.setAcceptedTime(mCurrentActivity, System.currentTimeMillis());
                break;
        }

    }

    /**
     * Maps the position of each service flag (as "1" to "7") to its icon, in the order of the
     * driver's services string.
     */
    private HashMap<String, Integer> services = new HashMap<>();

    private void initServices() {
        services.put("1", R.drawable.ic_wifi);
        services.put("2", R.drawable.ic_ac);
        services.put("3", R.drawable.ic_charging);
        services.put("4", R.drawable.ic_pet);
        services.put("5", R.drawable.ic_card);
        services.put("6", R.drawable.ic_child);
        services.put("7", R.drawable.wheelchair);
    }

    /**
     * Maps the position of each language flag ("1" to "4") to its icon, in the order of the
     * driver's languages string.
     */
    private HashMap<String, Integer> langs = new HashMap<>();

    private void initLang() {
        langs.put("1", R.drawable.ic_usa);
        langs.put("2", R.drawable.ic_uk);
        langs.put("3", R.drawable.ic_itly);
        langs.put("4", R.drawable.ic_china);
    }

    private void acceptCall() {

        RestAdapter restAdapter = getRestAdapter();
        RequestAcceptCall _requestAcceptCall = restAdapter
                .create(RequestAcceptCall.class);
        Utils.print("accept ref:" + data.getString("refference_id"));
        // Sends the passenger's email, driver id, booking reference and the booking type
        // "Normal_Booking"; reject sends the same four values.
        _requestAcceptCall.onResponse(Utils.getUserMail(this), data.getString("txtb_did"),
                data.getString("refference_id"),
                "Normal_Booking", new Callback<Response>() {

                    @Override
                    public void success(Response arg0, Response arg1) {
                        try {

                            System.out.println("response accept:" + Utils.getBodyString(arg0));
                            // A body that is not valid JSON throws here and ends in onError.
                            onCallAcceptResponse(new JSONObject(Utils.getBodyString(arg0)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError();
                        }

                    }

                    @Override
                    public void failure(RetrofitError arg0) {
                        System.out.println("error accept" + arg0.getMessage());
                        onError();
                    }
                });
    }

    private void onCallAcceptResponse(JSONObject result) {
        if (result == null) {
            onError();
        } else {
            try {
                int type = result.getInt("type");
                // Only type 1 counts as accepted; any other type, or a reply without "type",
                // closes the screen through onError.
                if (type == 1) {
                    _ed.putString("ref_id",
                            data.getString("refference_id"));
                    // travel_time is stored as whole minutes, e.g. "12 min" becomes 12 and an
                    // empty string becomes 0; any other text makes parseInt throw, so the catch
                    // below calls onError.
                    String value = data.getString("travel_time", "0").replace(" min", "");
                    if (value.compareTo("") == 0) {
                        value = "0";
                    }
                    _ed.putInt("timer_driver_accept", Integer.parseInt(value));

                    _ed.commit();

                    Intent intentDriverAccept = new Intent(
                            getApplicationContext(), ActivityDriverAccept.class);

                    // Together these flags clear the existing task, so the passenger cannot go
                    // back to this screen or the ones before it.
                    intentDriverAccept.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentDriverAccept
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentDriverAccept);
                    finish();

                } else {
                    onError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError();
            }
        }
    }

    /**
     * Left empty on purpose in effect: back does nothing while an offer is pending.
     */
    @Override
    public void onBackPressed() {
    }

    private void rejectCall() {
        Utils.print("pass:" + Utils.getUserMail(this) + " driver:" + data.getString("txtb_did") +
                " refId:" + data.getString("refference_id")
        );
        RequestRejectCall requestRejectCall = getRestAdapter().create(
                RequestRejectCall.class);
        requestRejectCall.onResponse(Utils.getUserMail(this), data.getString("txtb_did"),
                data.getString("refference_id"),
                "Normal_Booking", new Callback<Response>() {

                    @Override
                    public void success(Response arg0, Response arg1) {
                        try {

                            System.out.println("response reject:" + Utils.getBodyString(arg0));
                            onRejectResponse(new JSONObject(Utils.getBodyString(arg0)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError();
                        }

                    }

                    @Override
                    public void failure(RetrofitError arg0) {
                        onError();
                        System.out.println("reject call:" + arg0.getMessage());
                    }
                });
    }

    private void onRejectResponse(JSONObject result) {
        if (result == null) {
            onError();
        } else {
            try {
                int type = result.getInt("type");
                // Read before the type check, so a reply without total_drivers throws and ends in
                // onError even when type is 1.
                String total_driver = result.getString("total_drivers");
                if (type == 1) {
                    // With type 1 and total at or below zero, nothing is broadcast and the screen
                    // simply finishes.
                    if (total > 0) {
                        Utils.print("on reject t:" + total_driver);
                        // The forwarded bundle carries only driver_email and total_drivers from
                        // the reply.
                        sendCallAgainBroadCast(jsonToBundle(result));
                    }
                } else {
                    // Any type other than 1 sends the home-reset tag instead of forwarding.
                    sendCallResetBroadCast();
                }

                // Reached on both branches, so a parsed reply always closes the screen.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                onError();
            }

        }
    }

    /**
     * Throws JSONException if either key is missing; onRejectResponse catches it and calls
     * onError.
     */
    private Bundle jsonToBundle(JSONObject result) throws JSONException {
        Bundle bundle = new Bundle();
        bundle.putString("driver_email", result.getString("driver_email"));
        bundle.putString("total_drivers", result.getString("total_drivers"));
        return bundle;
    }

    /**
     * Shared exit for failed requests and bad replies: stops the timer, shows a generic error
     * toast and closes the screen.
     */
    private void onError() {
        if (_cdt != null)
            _cdt.cancel();
        Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void sendCallAgainBroadCast(Bundle bundle) {
        // Both broadcasts use this action and differ only in the "tag" extra; only the
        // forward-call one carries a "data" bundle.
        Intent intent = new Intent("com.update.location.upadting");
        intent.putExtra("tag", GCMIntentService.ACTION_FORWARD_CALL);
        if (bundle != null)
            intent.putExtra("data", bundle);
        sendBroadcast(intent);
    }

    private void sendCallResetBroadCast() {
        Intent intent = new Intent("com.update.location.upadting");
        intent.putExtra("tag", GCMIntentService.ACTION_HOME_RESET);
        sendBroadcast(intent);
    }

    private void getDriverData() {
        // The profile is requested at most once per activity instance.
        if (driverData == null) {
            Bundle bundle = getIntent().getBundleExtra("data");
            // This local "data" hides the field of the same name; it is the request interface, and
            // the bundle comes from the intent directly.
            RequestDriverData data = getRestAdapter().create(RequestDriverData.class);
            data.onResponse(bundle.getString("txtb_did"), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    String result = null;
                    try {
                        result = Utils.getBodyString(response);
                        driverData = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that cannot be parsed closes the whole screen, not just the
                        // profile part.
                        onError();
                    }
                    System.out.println("Driver Profile result:" + result);
                    if (driverData != null)
                        onDriverData();

                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println("Driver Profile error:" + error.getMessage());
                }
            });
        }
    }

    /**
     * Saves the driver's contact details to preferences, then fills the views; the two try blocks
     * are separate so the preference commit still happens if the view part fails.
     */
    private void onDriverData() {
        try {
            _ed.putString("driver_name",
                    "" + driverData.getString("txtb_name"));
            _ed.putString("driver_contact",
                    driverData.getString("txtb_contactno"));
            _ed.putString("driver_email",
                    driverData.getString("txtb_email"));
            _ed.putString(
                    "driver_photo",
                    driverData.getString("fbid"));

            _ed.putString("driver_address", driverData.getString("txtb_address"));

            // A missing key in the block above throws before this line, so none of those five
            // values is committed.
            _ed.commit();
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            JSONArray array = driverData.getJSONArray("lastReviews");
            System.out.println("review size:" + array.length());
            // The reviews array from the reply is handed to ReviewsHandler together with this
            // activity.
            new ReviewsHandler(this, array);



                tv_plateNo.setText("" + driverData.getString("plateNo"));
                tv_driverName.setText(""
                        + driverData.getString("txtb_name"));



                JSONObject vehicalDetail = driverData
                        .getJSONObject("vehicleDetails");
                tv_carBrand.setText(vehicalDetail.getString("txtb_brand") + " "
                        + vehicalDetail.getString("txtb_year"));

                JSONObject vehicalData = driverData.getJSONObject("vehicleData");
                tv_driverRate.setText(vehicalData.getString("pricePerMile") + " "

                        + driverData.getString("currency")
                        + "/"
                        + getString(R.string.unit)
                );

                // Parsing "rating" as a float throws on non-numeric text, which skips all view
                // setup below.
                rt_driverRating.setRating(Float.valueOf(driverData
                        .getString("rating")));
                tv_timeToreach.setText("" + driverData.getString("travel_time"));
                tv_distanceAway.setText(driverData.getString("pass_distence")
                        + " Away");
            tv_ratingCount.setText("(" + driverData.getString("ratingCount") + ")");

            String services1 = driverData.getString("services");
            String languages = driverData.getString("languages");
            // Each string is "|"-separated flags; a "y" means the item is offered. Trailing empty
            // fields are dropped by split, so the services string needs at least 7 fields and the
            // languages string at least 4, or indexing throws and the remaining setup, including
            // the profile image, is skipped.
            String[] servicesSplit = services1.split("\\|");
            String[] languagesSplit = languages.split("\\|");

            Utils.print("Driver Services: " + servicesSplit.length + " : " + services1);
            int i;
            i = 0;
            // Icons are packed into slots in order, not by view name, e.g. "n|y|y|n|n|n|n" puts
            // the air-conditioning icon in slot 0 (iv_serv_wifi) and the charger icon in slot 1.
            if (servicesSplit[0].compareTo("y") == 0) {
                setServices(i, services.get("1"));
                i++;
            }
            if (servicesSplit[1].compareTo("y") == 0) {
                setServices(i, services.get("2"));
                i++;
            }
            if (servicesSplit[2].compareTo("y") == 0) {
                setServices(i, services.get("3"));
                i++;
            }
            if (servicesSplit[3].compareTo("y") == 0) {
                setServices(i, services.get("4"));
                i++;
            }
            if (servicesSplit[4].compareTo("y") == 0) {
                setServices(i, services.get("5"));
                i++;
            }
            if (servicesSplit[5].compareTo("y") == 0) {
                setServices(i, services.get("6"));
                i++;
            }
            if (servicesSplit[6].compareTo("y") == 0) {
                setServices(i, services.get("7"));
            }
            // The slot counter restarts so language icons fill their own slots from the first one,
            // e.g. "n|n|y|y" puts the Italy icon in slot 0 and the China icon in slot 1.
            i = 0;
            if (languagesSplit[0].compareTo("y") == 0) {
                setLanguage(i, langs.get("1"));
                i++;
            }
            if (languagesSplit[1].compareTo("y") == 0) {
                setLanguage(i, langs.get("2"));
                i++;
            }
            if (languagesSplit[2].compareTo("y") == 0) {
                setLanguage(i, langs.get("3"));
                i++;
            }
            if (languagesSplit[3].compareTo("y") == 0) {
                setLanguage(i, langs.get("4"));
            }





            // The image key is the same "fbid" value saved as driver_photo above.
            Utils.loadImage(iv_profilePic.getContext(), driverData.getString("fbid"), iv_profilePic);


    } catch (Exception e) {
        e.printStackTrace();
    }

}

/**
 * Shows the given icon in slot i, 0 to 6; any other index is ignored. Views are only ever made
 * visible here, never hidden.
 */
private void setServices(int i, int service) {
        switch (i) {
            case 0:
                iv_serv_wifi.setVisibility(View.VISIBLE);
                iv_serv_wifi.setImageResource(service);
                break;
            case 1:
                iv_serv_airCondition.setVisibility(View.VISIBLE);
                iv_serv_airCondition.setImageResource(service);
                break;
            case 2:
                iv_serv_Charger.setVisibility(View.VISIBLE);
                iv_serv_Charger.setImageResource(service);
                break;
            case 3:
                iv_serv_pet.setVisibility(View.VISIBLE);
                iv_serv_pet.setImageResource(service);
                break;
            case 4:
                iv_serv_craditcard.setVisibility(View.VISIBLE);
                iv_serv_craditcard.setImageResource(service);
                break;
            case 5:
                iv_serv_babyseat.setVisibility(View.VISIBLE);
                iv_serv_babyseat.setImageResource(service);
                break;
            case 6:
                iv_wheelchair.setVisibility(View.VISIBLE);
                iv_wheelchair.setImageResource(service);
                break;
        }
    }

    /**
     * Shows the given language icon in slot i, 0 to 3; any other index is ignored, and the slot
     * view names do not decide which flag is drawn.
     */
    private void setLanguage(int i, int language) {
        switch (i) {
            case 0:
                iv_lang_english.setVisibility(View.VISIBLE);
                iv_lang_english.setImageResource(language);
                break;
            case 1:
                iv_lang_usa.setVisibility(View.VISIBLE);
                iv_lang_usa.setImageResource(language);
                break;
            case 2:
                iv_lang_italian.setVisibility(View.VISIBLE);
                iv_lang_italian.setImageResource(language);
                break;
            case 3:
                iv_lang_china.setVisibility(View.VISIBLE);
                iv_lang_china.setImageResource(language);
                break;
        }
    }

}
