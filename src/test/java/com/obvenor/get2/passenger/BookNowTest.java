/*
 * Drives an immediate booking end to end against the BackOffice held in TestSupport.SERVER.
 * homeWithTrip fills the shared Singleton trip and opens the home screen until its estimate shows;
 * book walks the booking dialogs; offer feeds a driver-respond push through GCMIntentService and
 * returns the activity the home starts. The tests then accept, refuse or let offers run out. The
 * server keeps each booking in its bookings list with a status the tests wait on, such as
 * estimated, calling, accepted or scheduled, plus the driver being called and those already
 * passed. The helpers are static so BookLaterTest can reuse them.
 */
package com.obvenor.get2.passenger;

import static com.obvenor.get2.passenger.TestSupport.SERVER;
import static com.obvenor.get2.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obvenor.get2.passenger.activities.AcceptNormalBooking;
import com.obvenor.get2.passenger.activities.ActivityDriverAccept;
import com.obvenor.get2.passenger.activities.ActivityNearDriverMap;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class BookNowTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        AppPreferences.setRecentLocation(app, 51.5074, -0.1278);
    }

    /** The home screen with a pickup and a drop-off chosen, once its estimate shows. */
    static ActivityController<ActivityNearDriverMap> homeWithTrip() {
        // Singleton holds the trip for the whole process, so both ends are set before the activity
        // is built and the home starts with a chosen route.
        Singleton trip = Singleton.getInstance();
        trip.set_FromName("Trafalgar Square");
        trip.setFromlat(51.5080);
        trip.setFromLong(-0.1281);
        trip.set_toNAme("British Museum");
        trip.setToLat(51.5194);
        trip.setToLong(-0.1270);
        ActivityController<ActivityNearDriverMap> home = Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
        // The estimate appears only after the back office answers; by then the server holds the
        // booking the estimate came from, which the tests read as lastBooking.
        waitFor(() -> ((TextView) home.get().findViewById(R.id.estimate_tv)).getText().length() > 0);
        return home;
    }

    /** Book, "now" or "later", with a note. */
    static void book(ActivityNearDriverMap home, int when, String note) {
        home.findViewById(R.id.book_btn).performClick();
        // when is a button id in the booking-type dialog, R.id.nowBtn or R.id.laterBtn; its click
        // opens the notes dialog, which is then the latest.
        ShadowDialog.getLatestDialog().findViewById(when).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.note)).setText(note);
        notes.findViewById(R.id.submit).performClick();
    }

    static BackOffice.Booking lastBooking() {
        // The newest booking is last; this throws IndexOutOfBoundsException while the server holds
        // none.
        return SERVER.bookings.get(SERVER.bookings.size() - 1);
    }

    /** The booking whose drivers are being called. */
    static BackOffice.Booking calling() {
        // Returns the first booking in calling status; get throws NoSuchElementException if none
        // is calling, so callers wait for the timer first.
        return SERVER.bookings.stream().filter(b -> b.status.equals("calling")).findFirst().get();
    }

    static boolean timerShows() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The waiting dialog is recognised by its timer view; a dismissed dialog counts as not
        // shown even while it is still the latest.
        return d.isShowing() && d.findViewById(R.id.timer) != null;
    }

    /** The push GCM brings when the called driver answers; returns the offer screen the home opens. */
    static Intent offer(ActivityNearDriverMap home, String driverId) {
        // refference_id ties the push to the booking being called, and txtb_did names the
        // answering driver by id; travel_time is plain text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", "Driver Respond For Call")
                .putExtra("txtb_did", driverId).putExtra("refference_id", calling().id).putExtra("travel_time", "4 min");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The home activity starts the offer screen, so its started intent is read from the home's
        // shadow.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void bookingReachesTheServerWithNotesAndPassengers() {
        ActivityNearDriverMap home = homeWithTrip().get();
        // The estimate text begins with the server's price and two spaces, and the home keeps the
        // booking id and a two-decimal mile distance; for example miles 1.234 is stored as 1.23
        // mile, with Locale.US fixing the decimal point.
        assertTrue(((TextView) home.findViewById(R.id.estimate_tv)).getText().toString().startsWith(lastBooking().price + "  "));
        assertEquals(lastBooking().id, Singleton.getInstance().getDistanceAndDriversJson().optString("refference_id"));
        assertEquals(String.format(java.util.Locale.US, "%.2f mile", lastBooking().miles), AppPreferences.getRoadDistance(RuntimeEnvironment.getApplication()));
        ((EditText) home.findViewById(R.id.passengers_et)).setText("2");
        book(home, R.id.nowBtn, "Blue door");
        waitFor(() -> "calling".equals(lastBooking().status));
        assertEquals("Blue door", lastBooking().note);
        assertEquals("2", lastBooking().passcount);
        // The first driver the server calls is recorded as current on the booking.
        assertEquals("dave@drivers.example", lastBooking().current);
        waitFor(BookNowTest::timerShows);
    }

    @Test
    public void theOfferPushOpensTheOfferScreenAndAcceptOpensTheRide() {
        ActivityNearDriverMap home = homeWithTrip().get();
        book(home, R.id.nowBtn, "");
        waitFor(BookNowTest::timerShows);
        // Driver 101 is the one first called, so its answer opens an offer screen that then shows
        // that driver's name from the back office.
        Intent offer = offer(home, "101");
        assertEquals(AcceptNormalBooking.class.getName(), offer.getComponent().getClassName());
        AcceptNormalBooking screen = Robolectric.buildActivity(AcceptNormalBooking.class, offer).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_name_acceptance)).getText().toString().equals("Dave Morgan"));
        screen.findViewById(R.id.rel_accept_acceptance).performClick();
        waitFor(() -> "accepted".equals(lastBooking().status));
        assertEquals("dave@drivers.example", lastBooking().driver);
        // Accepting finishes the offer screen and starts the ride screen, after the server marks
        // the booking accepted with the called driver.
        waitFor(() -> screen.isFinishing());
        assertEquals(ActivityDriverAccept.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOfferThatCannotBeAnsweredClosesItsScreen() throws Exception {
        // An offer screen built without an offer intent must end up finishing after setup and
        // destroy.
        assertTrue(Robolectric.buildActivity(AcceptNormalBooking.class).setup().destroy().get().isFinishing());
        ActivityNearDriverMap home = homeWithTrip().get();
        book(home, R.id.nowBtn, "");
        waitFor(BookNowTest::timerShows);
        // Two offer screens are open at once so that each can meet a different failure below.
        AcceptNormalBooking first = Robolectric.buildActivity(AcceptNormalBooking.class, offer(home, "101")).setup().get();
        AcceptNormalBooking second = Robolectric.buildActivity(AcceptNormalBooking.class, offer(home, "102")).setup().get();
        // Nothing normally listens on loopback port 1, so the accept request fails to connect; the
        // screen must still finish.
        TestSupport.backOfficeAt("http://127.0.0.1:1");
        first.findViewById(R.id.rel_accept_acceptance).performClick();
        waitFor(first::isFinishing);
        // Port 0 takes any free port; the handler answers every path with 200, length 0 meaning a
        // chunked body, and an HTML page in place of the expected reply, so refusing meets an
        // unusable answer and must still finish.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("<html>Sign in to the Wi-Fi</html>".getBytes());
            x.close();
        });
        portal.start();
        TestSupport.backOfficeAt("http://127.0.0.1:" + portal.getAddress().getPort());
        second.findViewById(R.id.refuse).performClick();
        waitFor(second::isFinishing);
        // stop(0) closes the portal server at once, freeing its port.
        portal.stop(0);
    }

    @Test
    public void refusingForwardsTheCallToTheNextDriver() {
        ActivityController<ActivityNearDriverMap> controller = homeWithTrip();
        ActivityNearDriverMap home = controller.get();
        book(home, R.id.nowBtn, "");
        waitFor(BookNowTest::timerShows);
        // Each pair is the driver id that answers and the driver who must be called after that
        // refusal.
        for (String[] driver : new String[][]{{"101", "priya@drivers.example"}, {"102", "tom@drivers.example"}}) {
            ActivityController<AcceptNormalBooking> screen = Robolectric.buildActivity(AcceptNormalBooking.class, offer(home, driver[0]));
            // The home is paused while the offer screen is in front and resumed after that screen
            // is torn down, so the timer dialog shows again before the next offer.
            controller.pause();
            screen.setup().get().findViewById(R.id.refuse).performClick();
            waitFor(() -> driver[1].equals(calling().current));
            screen.pause().stop().destroy();
            controller.resume();
            waitFor(BookNowTest::timerShows);
        }
        // passed lists the refused drivers in order, while the last driver reached stays current
        // and is not in it.
        assertEquals(Arrays.asList("dave@drivers.example", "priya@drivers.example"), calling().passed);
    }

    /** Picks a vehicle slot and waits for its estimate. */
    static void vehicle(ActivityNearDriverMap home, int slot) {
        // The old text is kept so the wait ends when the chosen vehicle's estimate replaces it;
        // the new estimate text must differ from the old one.
        TextView estimate = home.findViewById(R.id.estimate_tv);
        String before = estimate.getText().toString();
        home.findViewById(slot).performClick();
        waitFor(() -> !estimate.getText().toString().equals(before));
    }

    @Test
    public void noDriverFound() {
        ActivityNearDriverMap home = homeWithTrip().get();
        // With the ferrari slot the server has no driver to call, so booking shows a message
        // dialog instead of the timer.
        vehicle(home, R.id.ferrari);
        book(home, R.id.nowBtn, "");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertEquals("No driver left to call", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());

        vehicle(home, R.id.normal);
        book(home, R.id.nowBtn, "");
        waitFor(BookNowTest::timerShows);
        // The main looper clock moves on 26 seconds with no driver answering, which brings up the
        // No driver found dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("No driver found", ((TextView) none.findViewById(R.id.title)).getText().toString());
        int bookings = SERVER.bookings.size();
        // Submitting that dialog asks for a fresh estimate, so the wait needs a new booking on the
        // server in estimated status.
        none.findViewById(R.id.submit).performClick();
        waitFor(() -> SERVER.bookings.size() > bookings && "estimated".equals(lastBooking().status));
    }

    @Test
    public void whenTheLastDriversOfferRunsOutTheHomeIsReset() {
        ActivityNearDriverMap home = homeWithTrip().get();
        // After the mpv slot is chosen, driver 106 is the one whose answer is fed in below.
        vehicle(home, R.id.mpv);
        book(home, R.id.nowBtn, "");
        waitFor(BookNowTest::timerShows);
        AcceptNormalBooking screen = Robolectric.buildActivity(AcceptNormalBooking.class, offer(home, "106")).setup().get();
        // Lena is 1.3 km from the passenger.
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_distaceAway_acceptance)).getText().toString().equals("0.83 mile Away"));
        assertEquals("2 min", ((TextView) screen.findViewById(R.id.tv_timetoreach_acceptance)).getText().toString());
        // The offer runs out after 21 seconds without an answer; with no driver left the offer
        // screen finishes and the home clears its pickup and estimate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(screen::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("lena@drivers.example"), lastBooking().passed);
        assertEquals(AppConstants.CONST_TAP_TO_SELECT_PICKUP, ((TextView) home.findViewById(R.id.pickup_tv)).getText().toString());
        assertEquals("", ((TextView) home.findViewById(R.id.estimate_tv)).getText().toString());
    }
}
