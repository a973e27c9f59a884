/*
 * Drives the ride screen ActivityDriverAccept through one booked ride against the shared test back
 * office. setUp leaves booking 40 accepted on the server and stores the signed-in passenger, the
 * passenger's last position and the preferences the screen starts from. push() feeds a GCM message
 * straight into the app's GCMIntentService, and moveTo() feeds a GPS fix to the shadow
 * LocationManager. Each idles the main looper so that dialogs, button changes and the mileage are
 * in place before the asserts. Server-side effects are read from booking.status or SERVER.calls,
 * polled with TestSupport.waitFor, because the requests finish off the test thread.
 */
package com.obvenor.get2.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obvenor.get2.passenger.activities.ActivityDriverAccept;
import com.obvenor.get2.passenger.activities.ActivityNearDriverMap;
import com.obvenor.get2.passenger.activities.PaymentDetailsActivity;
import com.obvenor.get2.passenger.chat.ChatActivity11;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.services.LocationService;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import standin.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class RideTest {

    private Context app;
    /**
     * The server's own record of the ride; the app's requests change its status, which the tests
     * poll.
     */
    private BackOffice.Booking booking;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The passenger's record as the home stores it; the ride's chat reads the id.
        AppPreferences.setUserData(app, "Riley Rider", "rider@example.com", "7", "");
        AppPreferences.setLoggedIn(app, true);
        AppPreferences.setRecentLocation(app, 51.5074, -0.1278);
        booking = new BackOffice.Booking();
        // Matches the ref_id stored below, and its email and driver match the passenger and the
        // driver_email preference, tying the screen's stored ride to this server record.
        booking.id = "40";
        booking.email = "rider@example.com";
        booking.driver = "dave@drivers.example";
        booking.status = "accepted";
        TestSupport.SERVER.bookings.add(booking);
        // As the driver's offer screen leaves them when the passenger accepts.
        AppPreferences.setAcceptedTime(app, System.currentTimeMillis());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ref_id", "40")
                .putInt("timer_driver_accept", 3).putString("driver_email", "dave@drivers.example").commit();
        // A static flag, so without this reset a value set by an earlier test in the same run
        // would carry over.
        ActivityDriverAccept.activityDriverAcceptStatus = false;
    }

    private ActivityController<ActivityDriverAccept> ride() {
        ActivityController<ActivityDriverAccept> ride = Robolectric.buildActivity(ActivityDriverAccept.class).setup();
        TextView name = ride.get().findViewById(R.id.tvName);
        // The driver's name appears only once the server's answer with the driver's details is
        // bound, so each test starts with that data shown.
        TestSupport.waitFor(() -> name.getText().length() > 0);
        return ride;
    }

    private static void push(String message, String... extras) {
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException in
        // the loop below.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", message);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        // Runs the service's message handling synchronously on the test thread, without
        // GCMBroadcastReceiver; the action is RECEIVE and there is no deleted_messages type, so
        // the app's onMessage gets the intent.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(ActivityDriverAccept ride) {
        return ((SupportMapFragment) ride.getSupportFragmentManager().findFragmentById(R.id.frGoogleMapDriverAccept)).getMap();
    }

    private void moveTo(double lat, double lng) {
        // Stamped with the current time, so each fix delivered to the app's location listeners is
        // a new one.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rideScreenShowsTheDriverAndFollowsHimToThePassenger() {
        ActivityDriverAccept ride = ride().get();
        assertEquals("Dave Morgan", ((TextView) ride.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Toyota 2019", ((TextView) ride.findViewById(R.id.tvCarBrand)).getText().toString());
        assertEquals("LD19 ABC", ((TextView) ride.findViewById(R.id.plate_no)).getText().toString());
        // With timer_driver_accept stored as 3 in setUp, the countdown is expected to read 2:59
        // right after setup.
        assertEquals("2:59", ((TextView) ride.findViewById(R.id.timer_driverAccept)).getText().toString());
        Marker driver = map(ride).getMarkers().get(0);
        assertEquals(R.drawable.marker_normal, driver.getIcon().getResourceId());
        // The driver marker starts at 51.508, north of the passenger's stored position at 51.5074.
        assertEquals(51.508, driver.getPosition().latitude, 1e-9);
        // Moves the main looper's clock 30 seconds ahead so the screen's delayed work comes due;
        // the marker is then expected to reach the passenger's point from setUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> Math.abs(driver.getPosition().latitude - 51.5074) < 1e-9);
        assertEquals(-0.1278, driver.getPosition().longitude, 1e-9);
    }

    @Test
    public void arrivalBoardingPositionsAndEndOfRideLeadToPayment() {
        ActivityDriverAccept ride = ride().get();
        // The last fix before boarding; the mileage is expected to count only the legs after it.
        moveTo(51.5074, -0.1278);
        push("Driver Arrived", "type", "Normal");
        assertEquals(ride.getString(R.string.driver_arrived), text(ShadowDialog.getLatestDialog(), R.id.message));
        assertTrue(ride.findViewById(R.id.bBoardingAccept).isEnabled());
        push("Driver Boarding", "type", "Normal");
        assertEquals(View.VISIBLE, ride.findViewById(R.id.bEndOfRide).getVisibility());
        assertEquals(View.GONE, ride.findViewById(R.id.bBoardingAccept).getVisibility());
        // Each fix is 0.009 degrees of latitude further north, about 1.0 km or 0.62 miles, so the
        // two legs give the 1.24 read back from the timer field, which is expected to show the
        // trip's miles once boarded.
        moveTo(51.5164, -0.1278);
        moveTo(51.5254, -0.1278);
        assertEquals("1.24", ((TextView) ride.findViewById(R.id.timer_driverAccept)).getText().toString());
        push("Driver End Ride");
        // The end-ride push is expected to start payment and close the ride screen in one step.
        Intent next = shadowOf(ride).getNextStartedActivity();
        assertEquals(PaymentDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ride.isFinishing());
        PaymentDetailsActivity pay = Robolectric.buildActivity(PaymentDetailsActivity.class, next).setup().get();
        // The payment screen, built from the recorded intent, is expected to show the same 1.24
        // miles the ride screen counted.
        assertTrue(((TextView) pay.findViewById(R.id.totalMilesTv)).getText().toString().startsWith("1.24mile"));
    }

    @Test
    public void startAndEndBoardingReachTheServer() {
        ActivityDriverAccept ride = ride().get();
        push("Driver Arrived", "type", "Normal");
        ride.findViewById(R.id.bBoardingAccept).performClick();
        TestSupport.waitFor(() -> booking.status.equals("boarded"));
        push("Driver Boarding", "type", "Normal");
        // Points the app where no server answers, so the end-of-ride request fails; the button
        // must then be enabled again so the passenger can retry.
        TestSupport.backOfficeAt("http://127.0.0.1:1");
        ride.findViewById(R.id.bEndOfRide).performClick();
        TestSupport.waitFor(() -> ride.findViewById(R.id.bEndOfRide).isEnabled());
        // backOfficeAt restored the property, so this runs the application's onCreate again with
        // the test server's URL.
        TestSupport.backOfficeAt(System.getProperty("get2.backoffice.url"));
        ride.findViewById(R.id.bEndOfRide).performClick();
        TestSupport.waitFor(() -> booking.status.equals("ended"));
        // After a successful end, the button stays disabled.
        assertFalse(ride.findViewById(R.id.bEndOfRide).isEnabled());
    }

    @Test
    public void milesCountWhenTheTripStartsBeforeTheDriversDetailsArrive() {
        ActivityController<ActivityDriverAccept> ride;
        synchronized (TestSupport.SERVER) { // the stand-in answers the driver's details once the trip has started
            ride = Robolectric.buildActivity(ActivityDriverAccept.class).setup();
            push("Driver Boarding", "type", "Normal");
        }
        // Released from the lock, the driver's details can now arrive; the fixes start only after
        // they are shown, yet are still expected to add up to the same 1.24 miles.
        TestSupport.waitFor(() -> ((TextView) ride.get().findViewById(R.id.tvName)).getText().length() > 0);
        moveTo(51.5074, -0.1278);
        moveTo(51.5164, -0.1278);
        moveTo(51.5254, -0.1278);
        assertEquals("1.24", ((TextView) ride.get().findViewById(R.id.timer_driverAccept)).getText().toString());
    }

    @Test
    public void cancellingWithAReasonReachesTheServerAndGoesHome() throws InterruptedException {
        ActivityController<ActivityDriverAccept> controller = ride();
        ActivityDriverAccept ride = controller.get();
        ride.findViewById(R.id.bBoardingDeny).performClick();
        // Sends the reason from the dialog that the deny button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_reason_btn).performClick();
        TestSupport.waitFor(() -> booking.status.equals("cancelled"));
        TestSupport.waitFor(ride::isFinishing);
        assertEquals(ActivityNearDriverMap.class.getName(), shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        // Closed, the screen polls the driver's route no more.
        controller.pause().stop().destroy();
        // Background requests may still run on other threads, so the looper is advanced 30 seconds
        // and the test also sleeps in real time before the call count is compared.
        int calls = TestSupport.SERVER.calls.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertEquals(calls, TestSupport.SERVER.calls.size());
    }

    @Test
    public void cancellingAfterFiveMinutesAsksToConfirmTheCharge() {
        // Six minutes ago puts the cancellation past the five-minute mark.
        AppPreferences.setAcceptedTime(app, System.currentTimeMillis() - 6 * 60 * 1000);
        ActivityDriverAccept ride = ride().get();
        ride.findViewById(R.id.bBoardingDeny).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noNeed).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Confirm Cancellation", text(prompt, R.id.title));
        // Nothing reaches the server until the charge is confirmed.
        assertEquals("accepted", booking.status);
        prompt.findViewById(R.id.positive).performClick();
        TestSupport.waitFor(() -> booking.status.equals("cancelled"));
    }

    @Test
    public void callAndChatWithTheDriver() {
        ActivityDriverAccept ride = ride().get();
        ride.findViewById(R.id.bt_call_driverAccept).performClick();
        Intent call = shadowOf(ride).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550201", call.getDataString());
        ride.findViewById(R.id.bt_chat_driverAccept).performClick();
        Intent chat = shadowOf(ride).getNextStartedActivity();
        assertEquals(ChatActivity11.class.getName(), chat.getComponent().getClassName());
        // The passenger id 7 stored in setUp is joined by a comma to a second id, 101.
        assertEquals("7,101", chat.getStringExtra("RECIVER_IDS"));
        assertEquals("Dave Morgan", chat.getStringExtra("name"));
    }

    @Test
    public void driverCancelAndTrippedCallPushesShowTheirDialogs() {
        ActivityDriverAccept ride = ride().get();
        // Set here so the last assert can show that confirming the tripped call resets the pickup
        // name.
        Singleton.getInstance().set_FromName("Trafalgar Square");
        push("Driver End Ride Cancelled");
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertEquals(ride.getString(R.string.cancel_boarding_msg), text(cancelled, R.id.message));
        push("Driver Tripped Call", "Msg_id", "2", "txtb_did", "101");
        Dialog tripped = ShadowDialog.getLatestDialog();
        // The tripped-call dialog replaces the cancel dialog rather than stacking on it.
        assertFalse(cancelled.isShowing());
        assertEquals("Traffic jam", text(tripped, R.id.message));
        tripped.findViewById(R.id.positive).performClick();
        assertTrue(ride.isFinishing());
        assertEquals(ActivityNearDriverMap.class.getName(), shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppConstants.CONST_TAP_TO_SELECT_PICKUP, Singleton.getInstance().get_FromName());
    }

    private static String opens(ShadowNotificationManager notes, int id) {
        // Reads the target activity from the intent saved in the notification's PendingIntent; a
        // missing id throws a NullPointerException.
        return shadowOf(notes.getNotification(id).contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushesWhileTheRideIsNotShowingPostNotifications() {
        ActivityController<ActivityDriverAccept> ride = ride();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Paused and stopped, the screen is not showing, so the pushes are expected to post
        // notifications instead.
        ride.pause().stop();
        push("Driver Arrived", "type", "Normal");
        push("Driver Boarding", "type", "Normal");
        assertEquals(ActivityDriverAccept.class.getName(), opens(notes, 1090));
        assertEquals("Driver Start Trip", notes.getNotification(1050).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ride.restart().resume();
        // Coming back to the screen is expected to clear every notification posted while it was
        // hidden.
        assertEquals(0, notes.size());
        ride.pause().stop();
        push("Driver End Ride");
        assertEquals(PaymentDetailsActivity.class.getName(), opens(notes, 1060));
    }

    @Test
    public void locationServicePostsThePositionAndAddsUpTheTripWhileBoarded() {
        ActivityDriverAccept.JOURNEY_STARTED = false; // no ride screen open
        push("Driver Boarding", "type", "Normal");
        double[][] fixes = {{51.5100, -0.1278}, {51.5190, -0.1278}, {51.5280, -0.1278}};
        for (double[] fix : fixes) {
            // A fresh service for each fix; it is expected to stop itself after handling a single
            // position.
            ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            moveTo(fix[0], fix[1]);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
            // Exact equality holds because the posted latitude is expected to be the fix's own
            // value.
            TestSupport.waitFor(() -> TestSupport.SERVER.users.get(0).lat == fix[0]);
        }
        // Fixes 0.009 degrees apart give two legs of about 0.62 miles, 1.24 in all.
        assertEquals(1.24, AppPreferences.getTotalMilesCovered(app), 0.01);
        assertEquals(-0.1278, TestSupport.SERVER.users.get(0).lng, 1e-9);
    }
}
