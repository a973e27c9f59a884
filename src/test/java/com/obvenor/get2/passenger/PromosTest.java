/*
 * Exercises PromosActivity against the shared test back office: the empty list, a code added and
 * then listed once the screen resumes, codes the server refuses, a blank code, a promo opening its
 * PromoDescription, and the SMS invite. Before each test the server returns to its seed and the
 * seeded passenger is signed in. Each test then calls loaded(), which waits for both of the
 * screen's onResume answers before it acts. apply() only types and taps, so callers wait on the
 * toast that the later server answer brings.
 */
package com.obvenor.get2.passenger;

import static com.obvenor.get2.passenger.TestSupport.SERVER;
import static com.obvenor.get2.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvenor.get2.passenger.promos.PromoDescription;
import com.obvenor.get2.passenger.promos.PromosActivity;
import com.obvenor.get2.passenger.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The promos screen: the passenger's promos, adding a code, one promo's details, sharing the invite code. */
@RunWith(RobolectricTestRunner.class)
public class PromosTest {

    @Before
    public void loggedIn() {
        // Returns the server to its seed and empties the trip singleton, so a promo added in one
        // test (WELCOME5, SPRING3) is not already listed in the next.
        TestSupport.reset();
        Context app = RuntimeEnvironment.getApplication();
        // Stores the seeded passenger's email and logged-in flag; the tests read that passenger's
        // server record back as SERVER.users.get(0).
        TestSupport.signIn(app);
        // Supplies the £ sign that the promo rows, the description screen and the invite text are
        // all expected to show.
        AppPreferences.setCurrencyAndTax(app, "£", "1.00", "0.50");
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.admin_promo_list);
    }

    /** Waits until both requests of onResume are answered: the invite code and the promo list (or its empty text). */
    private static void loaded(Activity a) {
        waitFor(() -> a.findViewById(R.id.promo_token).getVisibility() == View.VISIBLE
                && (list(a).getAdapter() != null || a.findViewById(R.id.no_promo_tv).getVisibility() == View.VISIBLE));
    }

    /**
     * Returns as soon as apply is tapped, before the server's answer arrives, so callers must wait
     * for the resulting toast rather than assert at once.
     */
    private static void apply(Activity a, String code) {
        ((EditText) a.findViewById(R.id.invite_promocode_et)).setText(code);
        a.findViewById(R.id.applypromo_tv).performClick();
    }

    @Test
    public void anAddedCodeIsListedOnReturn() {
        ActivityController<PromosActivity> screen = Robolectric.buildActivity(PromosActivity.class).setup();
        PromosActivity a = screen.get();
        loaded(a);
        // The seeded passenger has no promos, so the empty text shows before anything is added.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_promo_tv).getVisibility());
        apply(a, "WELCOME5");
        waitFor(() -> "Promo code added".equals(ShadowToast.getTextOfLatestToast()));
        screen.pause().resume();                       // back from another screen: the list is asked again
        // Requires both a bound adapter and exactly one laid-out row, so the row is not read
        // before the answer to the new request is bound.
        waitFor(() -> list(a).getAdapter() != null && list(a).getChildCount() == 1);
        View row = list(a).getChildAt(0);
        // WELCOME5 is expected as one free ride worth up to £5; the trailing comma is part of the
        // price text itself.
        assertEquals("1 free ride.", ((TextView) row.findViewById(R.id.promoride_tv)).getText().toString());
        assertEquals("upto £5,", ((TextView) row.findViewById(R.id.promoprice_tv)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.no_promo_tv).getVisibility());
    }

    @Test
    public void aRefusedCodeShowsTheServersMessage() {
        PromosActivity a = Robolectric.buildActivity(PromosActivity.class).setup().get();
        loaded(a);
        apply(a, "OLDIE10");
        // Each refusal arrives as a toast carrying the server's wording; RILEY7 is the passenger's
        // own invite code, as theInviteTextCarriesThePassengersCode shows.
        waitFor(() -> "Promo code OLDIE10 has expired".equals(ShadowToast.getTextOfLatestToast()));
        apply(a, "RILEY7");
        waitFor(() -> "You can't use your own invite code".equals(ShadowToast.getTextOfLatestToast()));
        apply(a, "");
        // Checked with no wait, so a blank code is turned down on the field itself before any
        // request is sent.
        assertNotNull(((EditText) a.findViewById(R.id.invite_promocode_et)).getError());
        // None of the three codes was stored on the passenger's server record.
        assertTrue(SERVER.users.get(0).promos.isEmpty());
    }

    @Test
    public void aPromoOpensItsDescription() {
        // Added on the server before the screen starts, so the very first load already lists it.
        SERVER.users.get(0).promos.add("SPRING3");
        PromosActivity a = Robolectric.buildActivity(PromosActivity.class).setup().get();
        loaded(a);
        waitFor(() -> list(a).getChildCount() == 1);
        list(a).getChildAt(0).performClick();
        // Robolectric records started activities instead of launching them, so the description
        // screen is built by hand from the recorded intent, with whatever extras the list put into
        // it.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(PromoDescription.class.getName(), details.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(PromoDescription.class, details).setup().get();
        assertEquals("valid until 2028-06-30", ((TextView) d.findViewById(R.id.expiry_tv)).getText().toString());
        assertEquals("2 free ride upto £3", ((TextView) d.findViewById(R.id.price_tv)).getText().toString());
    }

    @Test
    public void theInviteTextCarriesThePassengersCode() {
        PromosActivity a = Robolectric.buildActivity(PromosActivity.class).setup().get();
        loaded(a);
        assertEquals("RILEY7", ((TextView) a.findViewById(R.id.promo_token)).getText().toString());
        // The invite code must already be shown, since the share text is expected to carry it.
        a.findViewById(R.id.sms_share).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        // An sms: intent with the text in the sms_body extra; the £5 amount uses the currency set
        // in loggedIn.
        assertEquals("sms:", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        assertTrue(text, text.contains("use this promo code RILEY7 and get £5 amount discount"));
    }
}
