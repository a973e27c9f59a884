/*
 * Exercises the passenger home map under Robolectric: each test signs in, stores a recent location
 * and builds ActivityNearDriverMap. Drivers are checked as map markers, told apart by their icon
 * resource. Navigation is checked through the intents the activity records, which next() drains
 * after idling the main looper. Other checks cover the services it starts, the values it leaves in
 * preferences and Singleton, and the calls and user data held in SERVER.
 */
package com.obvenor.get2.passenger;

import static com.obvenor.get2.passenger.TestSupport.SERVER;
import static com.obvenor.get2.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obvenor.get2.passenger.activities.ActivityGoogleFourSquare;
import com.obvenor.get2.passenger.activities.ActivityLoginAndFacebook;
import com.obvenor.get2.passenger.activities.ActivityNearDriverMap;
import com.obvenor.get2.passenger.activities.ActivityPayWithCard;
import com.obvenor.get2.passenger.activities.Howitworks;
import com.obvenor.get2.passenger.activities.PassengerHistory;
import com.obvenor.get2.passenger.activities.PassengerProfile;
import com.obvenor.get2.passenger.activities.SocialMediaSharing;
import com.obvenor.get2.passenger.chat.Inbox;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.policies.DisabilityPolicy;
import com.obvenor.get2.passenger.policies.PrivacyPolicy;
import com.obvenor.get2.passenger.policies.TermsAndConditions;
import com.obvenor.get2.passenger.promos.PromosActivity;
import com.obvenor.get2.passenger.services.LocationService;
import com.obvenor.get2.passenger.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The test's application, which gives access to preferences, started services and system
     * managers.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        // The recent location is stored before any test builds the activity.
        AppPreferences.setRecentLocation(app, 51.5074, -0.1278);
    }

    /**
     * The map is read from the fragment synchronously, so callers can inspect markers and the
     * camera at any time.
     */
    private static GoogleMap map(ActivityNearDriverMap home) {
        return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_near_driver)).getMap();
    }

    /** The names on the map's markers with that icon. */
    private static List<String> markers(ActivityNearDriverMap home, int icon) {
        // Matches on the icon's resource id. A driver shown with another vehicle's icon is left
        // out, and with no matching markers the list is empty.
        List<String> out = new ArrayList<>();
        for (Marker m : map(home).getMarkers())
            if (m.getIcon().getResourceId() == icon)
                out.add(m.getTitle());
        return out;
    }

    private static Intent next(ActivityNearDriverMap home) {
        // Idling first runs work posted to the main thread that may start the activity. Each call
        // then consumes one recorded intent, or returns null if none is left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The service of that class the app started last. */
    private Intent started(Class<?> service) {
        // Every match overwrites found, so the last started intent wins. The result is null if the
        // service was never started.
        Intent found = null;
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (i.getComponent().getClassName().equals(service.getName()))
                found = i;
        return found;
    }

    private static void menu(ActivityNearDriverMap home, int item) {
        // Clicking the button opens a popup, and the item's click listener is called directly with
        // the item looked up by id.
        home.findViewById(R.id.menu_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void showsTheDriversOfTheChosenVehicleNearThePassenger() {
        ActivityNearDriverMap home = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        // Three drivers of the default vehicle appear near the passenger, one of them Dave Morgan.
        waitFor(() -> markers(home, R.drawable.marker_normal).size() == 3);
        assertTrue(markers(home, R.drawable.marker_normal).contains("Dave Morgan"));
        // The test waits for user id "7" to be stored in preferences before switching vehicle.
        waitFor(() -> "7".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", "")));
        home.findViewById(R.id.estate).performClick();
        waitFor(() -> markers(home, R.drawable.marker_estate).size() == 2);
        // Choosing estate replaces the normal markers with two estate ones and records "Estate" as
        // the selected vehicle.
        assertEquals(0, markers(home, R.drawable.marker_normal).size());
        assertEquals("Estate", AppPreferences.getVehicleSelected(app));
    }

    @Test
    public void thePassengersPositionMovesTheMap() {
        ActivityNearDriverMap home = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        assertTrue(started(LocationService.class) != null);
        // The activity's startService is only recorded, so the test creates and starts
        // LocationService itself. The 0, 0 arguments are the flags and start id.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5139);
        here.setLongitude(-0.0984);
        // The simulated fix is delivered on the main looper, and the idle that follows runs that
        // delivery.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is centred on the fix, and the passenger gets a single marker with the
        // ic_man_placed icon.
        assertEquals(51.5139, map(home).getCameraPosition().target.latitude, 1e-9);
        assertEquals(1, markers(home, R.drawable.ic_man_placed).size());
        // The drivers lookup is repeated with the new latitude sent as "origins", compared as the
        // string "51.5139".
        waitFor(() -> SERVER.calls.stream().anyMatch(c -> c.path.endsWith("near_by_drivers.php") && "51.5139".equals(c.fields.get("origins"))));
    }

    @Test
    public void registersWithGcmAndSendsTheIdOn() {
        Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
        // The intent the activity used to start GCMIntentService is replayed here, so the
        // registration runs on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, started(GCMIntentService.class)).create().handleIntent();
        // Success is the first user in SERVER getting a regId with the prefix the test expects.
        waitFor(() -> SERVER.users.get(0).regId.startsWith("standin-"));
    }

    @Test
    public void pickupAndDropOffOpenThePlacesAndShowTheChoice() {
        ActivityController<ActivityNearDriverMap> controller = Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
        ActivityNearDriverMap home = controller.get();
        // Tapping drop-off marks the "to" side in Singleton rather than "from", and opens the
        // places search.
        home.findViewById(R.id.dropoff_tv).performClick();
        assertTrue(Singleton.getInstance().getCheckTo());
        assertFalse(Singleton.getInstance().getCheckFrom());
        assertEquals(ActivityGoogleFourSquare.class.getName(), next(home).getComponent().getClassName());
        Singleton.getInstance().set_toNAme("British Museum");
        // The chosen name is put into Singleton directly. Pausing and resuming makes the screen
        // read it back into the drop-off text.
        controller.pause().resume();
        assertEquals("British Museum", ((TextView) home.findViewById(R.id.dropoff_tv)).getText().toString());
    }

    @Test
    public void theMenuAndTheLegalDialogReachEveryScreen() {
        ActivityNearDriverMap home = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        // items and screens are parallel arrays, so entry i of one must match entry i of the
        // other.
        int[] items = {R.id.menu_profile, R.id.menu_inbox, R.id.menu_history, R.id.menu_promos, R.id.menu_cards, R.id.menu_how, R.id.menu_share};
        Class<?>[] screens = {PassengerProfile.class, Inbox.class, PassengerHistory.class, PromosActivity.class, ActivityPayWithCard.class,
                Howitworks.class, SocialMediaSharing.class};
        for (int i = 0; i < items.length; i++) {
            menu(home, items[i]);
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
        int[] buttons = {R.id.terms_btn, R.id.privacy_btn, R.id.disability_btn};
        Class<?>[] pages = {TermsAndConditions.class, PrivacyPolicy.class, DisabilityPolicy.class};
        for (int i = 0; i < buttons.length; i++) {
            // The legal menu is opened again on each pass because a button click dismisses the
            // dialog.
            menu(home, R.id.menu_legal);
            Dialog legal = ShadowDialog.getLatestDialog();
            legal.findViewById(buttons[i]).performClick();
            assertFalse(legal.isShowing());
            assertEquals(pages[i].getName(), next(home).getComponent().getClassName());
        }
    }

    @Test
    public void logOutReturnsToLogin() {
        // The login activity is built first, before home is created.
        Robolectric.buildActivity(ActivityLoginAndFacebook.class).setup();
        ActivityNearDriverMap home = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        // The server-side flag is set so the test can see logout clear it.
        SERVER.users.get(0).loggedIn = true;
        menu(home, R.id.menu_logout);
        // Logout clears both the server flag and the stored login, finishes home and starts the
        // login screen.
        waitFor(home::isFinishing);
        assertFalse(SERVER.users.get(0).loggedIn);
        assertFalse(AppPreferences.isLoggedIn(app));
        assertEquals(ActivityLoginAndFacebook.class.getName(), next(home).getComponent().getClassName());
    }
}
