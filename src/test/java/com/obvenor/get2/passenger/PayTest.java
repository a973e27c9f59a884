/*
 * Drives the invoice, payment and feedback screens under Robolectric against SERVER, starting each
 * test from a ride that has just ended. The setup writes the fare rates, tips, trip times and
 * distance into AppPreferences and adds the matching booking to SERVER. The tests then read that
 * booking's fields back to see what the app sent. Invoice tests wait for the promo request to
 * finish before reading any total. Payment tests click a pay button and then wait for the next
 * screen the app starts.
 */
package com.obvenor.get2.passenger;

import static com.obvenor.get2.passenger.TestSupport.SERVER;
import static com.obvenor.get2.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvenor.get2.passenger.activities.ActivityFeedback;
import com.obvenor.get2.passenger.activities.ActivityPayWithCard;
import com.obvenor.get2.passenger.activities.PaymentDetailsActivity;
import com.obvenor.get2.passenger.activities.SocialMediaSharing;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackOffice;

/** Paying for the ride (cash, or card through the Braintree SDK) and rating the driver. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BackOffice.Booking ride;

    /** The state the home and ride screens leave: a Normal car, 3 miles in 10 minutes with Dave, booking 40 ended. */
    @Before
    public void endedRide() {
        TestSupport.reset();
        TestSupport.signIn(app);
        AppPreferences.setCurrencyAndTax(app, "£", "1.00", "0.50");
        AppPreferences.setVehicleSelected(app, "Normal");
        AppPreferences.setBaseFare(app, 2.5f);
        AppPreferences.setPerMilePrice(app, 1.5f);
        AppPreferences.setPerMinPrice(app, 0.2f);
        AppPreferences.setMinPrice(app, 5f);
        AppPreferences.setTaxPercentage(app, 5f);
        AppPreferences.setBraintreePercentage(app, 2.9f);
        AppPreferences.setTips(app, "Normal", "10", "15", "20", "0");
        AppPreferences.setJobType(app, "Normal");
        AppPreferences.setStartTripTime(app, 1_000_000L);
        // The trip lasts 600000 ms, so the fare charges 10 minutes.
        AppPreferences.setEndTripTime(app, 1_000_000L + 10 * 60000);
        AppPreferences.setTotalMilesCovered(app, 3);
        // commit() writes before it returns, so the screens built later read this reference and
        // driver. ref_id matches the booking id set below, so the server updates that booking.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ref_id", "40").putString("driver_email", "dave@drivers.example").commit();
        Singleton.getInstance().set_FromName("Trafalgar Square");
        Singleton.getInstance().set_toNAme("British Museum");
        ride = new BackOffice.Booking();
        ride.id = "40";
        ride.email = "rider@example.com";
        ride.driver = "dave@drivers.example";
        ride.status = "ended";
        // The server keeps this same object, so the payment and feedback fields it sets can be
        // asserted on ride directly.
        SERVER.bookings.add(ride);
    }

    private Activity invoice() {
        Activity a = Robolectric.buildActivity(PaymentDetailsActivity.class).setup().get();
        // Totals change once the promo credit arrives, so reading them before the promo row shows
        // would catch an interim value.
        waitFor(() -> a.findViewById(R.id.promoLayout).getVisibility() == View.VISIBLE);   // the promo credit has come
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        // A one-slot array lets the polling lambda store the intent, since a lambda cannot assign
        // a local; the wait ends once an activity has been started.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void fareFollowsTheVehicleRatesTaxTipAndCardFee() {
        Activity a = invoice();
        assertEquals("£9.00", text(a, R.id.basicFareTv));      // 2.50 + 3 x 1.50 + 10 x 0.20
        // Tax is taken on the basic fare: 9.00 x 5 % = 0.45.
        assertEquals("£0.45", text(a, R.id.taxPriceTv));       // 5 %
        assertEquals("£9.45", text(a, R.id.subTotalTv));
        // 9.45 x 2.9 % = 0.274, shown rounded to 0.27, so the total is 9.45 + 0.27 = 9.72.
        assertEquals("£0.27", text(a, R.id.cardPriceTv));      // 2.9 % of 9.45
        assertEquals("£9.72", text(a, R.id.totalFareTv));
        a.findViewById(R.id.secondTipTv).performClick();       // 15 % of the base fare: 0.4
        assertEquals("£0.40", text(a, R.id.tipPriceTv));
        // The fee is taken on subtotal plus tip: 9.85 x 2.9 % = 0.2857, shown as 0.29, so 9.45 +
        // 0.40 + 0.29 = 10.14.
        assertEquals("£0.29", text(a, R.id.cardPriceTv));      // the card fee covers the tip too
        assertEquals("£10.14", text(a, R.id.totalFareTv));
    }

    @Test
    public void aShortRideCostsTheVehicleMinimum() {
        // Half a mile in one minute gives 2.50 + 0.75 + 0.20 = 3.45, which is below the Normal
        // minimum of 5, so the minimum is charged.
        AppPreferences.setTotalMilesCovered(app, 0.5);
        AppPreferences.setEndTripTime(app, 1_000_000L + 60000);
        assertEquals("£5.00", text(invoice(), R.id.basicFareTv));
    }

    @Test
    public void promoCreditLowersWhatThePassengerPays() {
        SERVER.users.get(0).promos.add("WELCOME5");
        Activity a = invoice();
        assertEquals("£5.00", text(a, R.id.promoPriceTv));
        // The credit comes off the card total: 9.72 - 5.00 = 4.72.
        assertEquals("£4.72", text(a, R.id.totalFareTv));
    }

    @Test
    public void cashPaymentSendsTheAmountShownAndOpensTheRating() {
        Activity a = invoice();
        a.findViewById(R.id.pay_cash).performClick();
        Intent rating = next(a);
        assertEquals(ActivityFeedback.class.getName(), rating.getComponent().getClassName());
        assertEquals("cash", ride.payType);
        assertEquals("paid", ride.status);
        // The amount is compared to within half a penny, so any string that parses to 9.72 passes.
        assertEquals(9.72, Double.parseDouble(ride.amount), 0.005);
        // The feedback screen is built from the intent the invoice started, since that intent
        // carries what it shows.
        Activity feedback = Robolectric.buildActivity(ActivityFeedback.class, rating).setup().get();
        assertEquals("You paid 9.72", text(feedback, R.id.feedback_pAmount_tv));
    }

    @Test
    public void cardPaymentReachesTheServerWithANonceFromTheSdk() {
        TestSupport.savedCard("90", "4111111111111111", "1");
        SERVER.users.get(0).promos.add("SPRING3");
        Activity a = invoice();
        a.findViewById(R.id.firstTipTv).performClick();
        a.findViewById(R.id.pay_credit_card).performClick();
        assertEquals(ActivityFeedback.class.getName(), next(a).getComponent().getClassName());
        assertEquals("card", ride.payType);
        // The fee here is 2.9 % of 9.65, that is 0.2799, rounded to 0.28; the 3.00 promo comes off
        // last.
        assertEquals("6.93", ride.amount);                     // 9.45 + 0.2 tip + 0.28 fee - 3.00 promo
        assertEquals(0.2, Double.parseDouble(ride.tip), 1e-6);
        assertEquals("SPRING3", ride.promoCode);
        // The server records a nonce as used by booking 40, and exactly one card request reaches
        // it.
        assertTrue(SERVER.nonces.containsValue("used:40"));
        assertEquals(1, SERVER.calls.stream().filter(c -> c.path.endsWith("/v1/payment_methods/credit_cards")).count());
    }

    @Test
    public void aCardTheGatewayRefusesEndsTheLoaderWithAnError() {
        TestSupport.savedCard("90", "4111111111111112", "1");
        Activity a = invoice();
        a.findViewById(R.id.pay_credit_card).performClick();
        // A refused card shows the generic error toast, the loader dialog must be closed, and the
        // booking stays unpaid.
        waitFor(() -> a.getString(R.string.error_occured).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ended", ride.status);
    }

    @Test
    public void withoutACardThePassengerIsSentToAddOne() {
        Activity a = invoice();
        a.findViewById(R.id.pay_credit_card).performClick();
        Intent cards = next(a);
        // With no saved card the pay button opens the card screen instead of paying, and the
        // booking stays ended.
        assertEquals(ActivityPayWithCard.class.getName(), cards.getComponent().getClassName());
        assertEquals("ended", ride.status);
    }

    @Test
    public void feedbackIsStoredAndLeadsToSharing() {
        Activity a = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        // The driver's name arrives from the server, so the rating is filled in only after it
        // shows.
        waitFor(() -> text(a, R.id.txt_passenger_name).equals("Dave Morgan"));
        ((RatingBar) a.findViewById(R.id.rtbPassengerRating)).setRating(3.5f);
        ((EditText) a.findViewById(R.id.et_comment)).setText("Quick and polite.");
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(SocialMediaSharing.class.getName(), next(a).getComponent().getClassName());
        // The rating is sent as its decimal string and the comment unchanged, and the first
        // driver's rating count on the server reads 3 afterwards.
        assertEquals("3.5", ride.stars);
        assertEquals("Quick and polite.", ride.comments);
        assertEquals(3, SERVER.drivers.get(0).ratingCount);
    }

    @Test
    public void aDriverMustBeRatedAndCommentedBeforeSending() {
        Activity a = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        a.findViewById(R.id.btn_send).performClick();
        // The rating check comes first. With a rating but no comment the comment field shows an
        // error, and neither attempt sends feedback.
        assertEquals("Please rate driver", ShadowToast.getTextOfLatestToast());
        ((RatingBar) a.findViewById(R.id.rtbPassengerRating)).setRating(5);
        a.findViewById(R.id.btn_send).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.et_comment)).getError());
        assertFalse(SERVER.calls.stream().anyMatch(c -> c.path.endsWith("response_feedback.php")));
    }
}
