package com.obvenor.get2.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Utils;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.BackOffice;

/**
 * Shared by the tests: the stand-in back office, started once on the port that the build's URL
 * settings name, a way to point the app at another address, and a wait that runs the main looper.
 */
public final class TestSupport {

    /** On the port the build's settings point the app at (standin.port). */
    public static final BackOffice SERVER = BackOffice.start(Integer.getInteger("standin.port", 18765));

    private TestSupport() {
    }

    /** Puts the server back to its seed and the trip the app keeps across screens back to empty. */
    public static void reset() {
        SERVER.reset();
        Singleton trip = Singleton.getInstance();
        trip.set_FromName(AppConstants.CONST_TAP_TO_SELECT_PICKUP);
        trip.set_toNAme(AppConstants.CONST_TAP_TO_SELECT_DROPOFF);
        trip.setCheckFrom(false);
        trip.setCheckTo(false);
        trip.setFromlat(0);
        trip.setFromLong(0);
        trip.setToLat(0);
        trip.setToLong(0);
    }

    /** The seeded passenger, signed in as the login screen leaves it. */
    public static void signIn(Context context) {
        AppPreferences.setUserEmail(context, "rider@example.com");
        AppPreferences.setLoggedIn(context, true);
    }

    /** A card the seeded passenger saved earlier, held by the server as the cards screen stores it. */
    public static void savedCard(String id, String number, String isDefault) {
        BackOffice.Card card = new BackOffice.Card();
        card.cardID = id;
        card.userID = "7";
        card.email = "rider@example.com";
        card.isDefault = isDefault;
        card.txtb_card = Utils.encrypt256("{\"cardNum\":\"" + number + "\",\"expMn\":1,\"expYr\":2031,\"type\":\"Visa\"}");
        SERVER.cards.add(card);
    }

    /** From now on the app's calls go to this address instead of the stand-in (a lost or captive network). */
    public static void backOfficeAt(String url) {
        String standIn = System.getProperty("get2.backoffice.url");
        System.setProperty("get2.backoffice.url", url);
        RuntimeEnvironment.getApplication().onCreate();
        System.setProperty("get2.backoffice.url", standIn);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
