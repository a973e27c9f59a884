/*
 * Checks how the places screen sets the pickup or drop-off shown on the home map screen, through
 * its Google list, Foursquare nearby and search, saved places and map tabs. Each test starts the
 * home screen at a simulated GPS fix and taps a field to get the places intent. It then pauses
 * home, builds the places screen from that intent, picks a row, and resumes home to read the
 * field. Chosen coordinates are read from Singleton, and chosen places land in the table
 * SQLiteAdapter reads. AnyGeocoder replaces Geocoder so each test can set the map tab's address
 * lookup.
 */
package com.obvenor.get2.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenor.get2.passenger.activities.ActivityGoogleFourSquare;
import com.obvenor.get2.passenger.activities.ActivityNearDriverMap;
import com.obvenor.get2.passenger.database.SQLiteAdapter;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private Context app;
    private ActivityController<ActivityNearDriverMap> home;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        // The stored recent location and the simulated fix are the same point, so the map centre
        // is 51.5074, -0.1278.
        AppPreferences.setRecentLocation(app, 51.5074, -0.1278);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5074);
        here.setLongitude(-0.1278);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The home screen is set up after the fix is in place, so it starts with a location.
        home = Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
    }

    /** Taps the home's pickup or drop-off and opens the places screen it starts, on the page it opens first. */
    private ActivityGoogleFourSquare openPlaces(int field) {
        home.get().findViewById(field).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // Pausing home matches leaving it for the places screen. backHome resumes it, and the home
        // field shows the chosen place once home is resumed.
        home.pause();
        return Robolectric.buildActivity(ActivityGoogleFourSquare.class, next).setup().get();
    }

    private static void choose(ListView list, int position) {
        // A row view is built from the adapter because performItemClick needs one; the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private String backHome(Activity places, int field) {
        // Choosing a place must finish the places screen.
        assertTrue(places.isFinishing());
        home.resume();
        return ((TextView) home.get().findViewById(field)).getText().toString();
    }

    private Cursor saved() {
        // A fresh adapter on each call reads every saved row, so the count shows how many places
        // were stored.
        return new SQLiteAdapter(app).openToRead().queueAll();
    }

    @Test
    public void googleTabSetsThePickup() {
        ActivityGoogleFourSquare places = openPlaces(R.id.pickup_tv);
        ListView list = places.findViewById(R.id.google_list);
        // The Google results load in the background, so a row is chosen only once the adapter
        // holds at least one.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        choose(list, 0);
        assertEquals("Trafalgar Square", backHome(places, R.id.pickup_tv));
        assertEquals(51.508, Singleton.getInstance().getFromlat(), 1e-9);
        assertEquals(1, saved().getCount());
    }

    @Test
    public void foursquareSearchSetsTheDropOff() {
        ActivityGoogleFourSquare places = openPlaces(R.id.dropoff_tv);
        places.findViewById(R.id.four_sqr_bg).performClick();
        AutoCompleteTextView search = places.findViewById(R.id.etSearchVenues);
        for (String query : new String[]{"gallery", "london eye"}) {
            // Clearing the adapter first makes the wait below see this query's results and not the
            // previous query's.
            search.setAdapter(null);
            search.setText(query);
            places.findViewById(R.id.bt_searchvenues).performClick();
            TestSupport.waitFor(() -> search.getAdapter() != null);
        }
        // After the second search only its single match is offered.
        assertEquals(1, search.getAdapter().getCount());
        search.setListSelection(0);
        search.performCompletion();
        assertEquals("London Eye", backHome(places, R.id.dropoff_tv));
        assertEquals(51.5033, Singleton.getInstance().getToLat(), 1e-9);
    }

    @Test
    public void placeChosenTwiceIsSavedOnceAndTheSavedTabSetsIt() {
        for (int field : new int[]{R.id.pickup_tv, R.id.dropoff_tv}) {
            ActivityGoogleFourSquare places = openPlaces(field);
            places.findViewById(R.id.four_sqr_bg).performClick();
            ListView nearby = places.findViewById(R.id.fourlist);
            TestSupport.waitFor(() -> nearby.getAdapter() != null);
            choose(nearby, 0);
            assertEquals("Trafalgar Square", backHome(places, field));
        }
        // Picking the same place for pickup and then for drop-off stores one row, not two.
        assertEquals(1, saved().getCount());
        ActivityGoogleFourSquare places = openPlaces(R.id.dropoff_tv);
        places.findViewById(R.id.frequent_bg).performClick();
        ListView savedList = places.findViewById(R.id.freqent_list);
        assertEquals(1, savedList.getAdapter().getCount());
        // Zeroing the drop-off latitude first means the 51.508 read afterwards can only come from
        // the saved row.
        Singleton.getInstance().setToLat(0);
        choose(savedList, 0);
        assertEquals("Trafalgar Square", backHome(places, R.id.dropoff_tv));
        assertEquals(51.508, Singleton.getInstance().getToLat(), 1e-9);
    }

    /** Robolectric's own Geocoder shadow keeps its answer per instance; the app makes a new Geocoder each time. */
    @Implements(Geocoder.class)
    public static class AnyGeocoder {
        /**
         * The list is static, so every Geocoder the app creates returns what a test sets here.
         * Each test that uses this shadow sets it before opening the places screen.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    @Test
    @Config(shadows = AnyGeocoder.class)
    public void mapTabTurnsTheCentreIntoThePickup() {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "10 Downing Street");
        address.setSubAdminArea("Westminster");
        AnyGeocoder.found = Collections.singletonList(address);
        ActivityGoogleFourSquare places = openPlaces(R.id.pickup_tv);
        places.findViewById(R.id.map_bg).performClick();
        TextView info = places.findViewById(R.id.tv_info);
        TestSupport.waitFor(() -> info.getText().length() > 0);
        // The address line and the sub-admin area are joined with a comma and no space.
        assertEquals("10 Downing Street,Westminster", info.getText().toString());
        places.findViewById(R.id.tv_select_popular).performClick();
        assertEquals("10 Downing Street,Westminster", backHome(places, R.id.pickup_tv));
        // The pickup takes the map centre, which is the simulated fix.
        assertEquals(51.5074, Singleton.getInstance().getFromlat(), 1e-9);
        assertEquals(1, saved().getCount());
    }

    @Test
    @Config(shadows = AnyGeocoder.class)
    public void mapCentreWithoutAddressCannotBeChosen() {
        AnyGeocoder.found = new ArrayList<>();
        ActivityGoogleFourSquare places = openPlaces(R.id.pickup_tv);
        places.findViewById(R.id.map_bg).performClick();
        TextView info = places.findViewById(R.id.tv_info);
        TestSupport.waitFor(() -> info.getText().length() > 0);
        // An empty lookup shows this text. Selecting it leaves the screen open, with the pickup
        // flag in Singleton still set.
        assertEquals("No Location Found", info.getText().toString());
        places.findViewById(R.id.tv_select_popular).performClick();
        assertFalse(places.isFinishing());
        assertTrue(Singleton.getInstance().getCheckFrom());
    }

    @Test
    public void foursquareSearchWithoutMatchSaysSo() {
        ActivityGoogleFourSquare places = openPlaces(R.id.pickup_tv);
        places.findViewById(R.id.four_sqr_bg).performClick();
        AutoCompleteTextView search = places.findViewById(R.id.etSearchVenues);
        search.setText("zoo");
        places.findViewById(R.id.bt_searchvenues).performClick();
        TestSupport.waitFor(() -> search.getAdapter() != null);
        // With no match the screen shows a toast and stays open.
        assertEquals("No Location found", ShadowToast.getTextOfLatestToast());
        assertFalse(places.isFinishing());
    }

    @Test
    public void savedTabFilterKeepsTheChosenRowsCoordinates() {
        SQLiteAdapter db = new SQLiteAdapter(app).openToWrite();
        // Two rows are written straight into the table before the screen opens.
        db.insert("Trafalgar Square", "51.508", "-0.1281");
        db.insert("National Gallery", "51.5089", "-0.1283");
        ActivityGoogleFourSquare places = openPlaces(R.id.pickup_tv);
        places.findViewById(R.id.frequent_bg).performClick();
        ListView list = places.findViewById(R.id.freqent_list);
        ((TextView) places.findViewById(R.id.et_frequent)).setText("gall");
        // The filter does not apply at once, so the wait is for a single row to remain.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        choose(list, 0);
        assertEquals("National Gallery", backHome(places, R.id.pickup_tv));
        // Row 0 of the filtered list must give the gallery's latitude, not that of row 0 in the
        // unfiltered list.
        assertEquals(51.5089, Singleton.getInstance().getFromlat(), 1e-9);
    }
}
