/*
 * Checks booking a ride for later and what follows once a driver takes it. The booking dialog's
 * date and time pickers set the start time the back office receives. A driver-found push stores
 * the advance job and schedules an alarm at its job time, firing that alarm opens the ride screen
 * for that job, and a boot broadcast schedules the alarm again. Each test starts from
 * TestSupport.reset with a signed-in rider and a fixed recent location, and alarms are read and
 * fired through Robolectric's shadow of AlarmManager.
 */
package com.obvenor.get2.passenger;

import static com.obvenor.get2.passenger.BookNowTest.lastBooking;
import static com.obvenor.get2.passenger.TestSupport.SERVER;
import static com.obvenor.get2.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obvenor.get2.passenger.activities.ActivityDriverAccept;
import com.obvenor.get2.passenger.activities.ActivityNearDriverMap;
import com.obvenor.get2.passenger.models.AdvanceJob;
import com.obvenor.get2.passenger.util.AppPreferences;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookLaterTest {

    private Application app;
    /**
     * Shadow of the app's AlarmManager, used to read the next scheduled alarm and to fire it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        AppPreferences.setRecentLocation(app, 51.5074, -0.1278);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** 6 May 2030, 12:30 here. */
    private static long jobTime() {
        Calendar at = Calendar.getInstance();
        // clear resets every field, milliseconds included, so the result can equal the alarm's
        // trigger time exactly; both sides use the default time zone.
        at.clear();
        at.set(2030, Calendar.MAY, 6, 12, 30, 0);
        return at.getTimeInMillis();
    }

    /** The push GCM brings when a driver takes the advance booking 31, with the home screen open. */
    private void driverFound() {
        // Only the activity having been set up matters here, so the controller is not kept.
        Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", "Driver found Successfully")
                .putExtra("driverEmail", "priya@drivers.example").putExtra("jobId", "31").putExtra("jobTime", "2030-05-06 12:30:00");
        // The intent is handed straight to the service, and the main looper is idled afterwards so
        // work it posted there runs before the asserts.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookingForLaterReachesTheServerWithItsTime() {
        ActivityNearDriverMap home = BookNowTest.homeWithTrip().get();
        BookNowTest.book(home, R.id.laterBtn, "Two bags");
        // book leaves the date picker as the newest dialog; the date chosen here and the time
        // picked next together form jobStartTime in the form yyyy-MM-dd HH:mm:ss, so 15:30 ends it
        // in 15:30:00.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.MAY, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date dialog's positive handler, which opens the time picker that
        // getLatestDialog returns next.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The booking is sent in the background, so the test waits for the server record to reach
        // scheduled before reading its fields.
        waitFor(() -> "scheduled".equals(lastBooking().status));
        assertEquals("2030-05-06 15:30:00", lastBooking().jobStartTime);
        assertEquals("Two bags", lastBooking().note);
        assertEquals("British Museum", lastBooking().endAddress);
        waitFor(() -> ("Your booking for 2030-05-06 15:30:00 is scheduled").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void driverFoundPushStoresTheJobAndSetsItsAlarm() {
        driverFound();
        assertEquals("priya@drivers.example", AdvanceJob.getAdvanceJobData(app, "31").getAsignedDriver());
        // The trigger time must equal the push's jobTime read in the default time zone.
        assertEquals(jobTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theAlarmOpensTheRideOfThatJob() {
        driverFound();
        // fireAlarm sends the alarm's pending intent, and idling runs what receives it: that
        // starts the ride activity and stores the job id and the advanced job type.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent ride = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDriverAccept.class.getName(), ride.getComponent().getClassName());
        assertEquals("31", AppPreferences.getJobId(app));
        assertEquals("advanced", AppPreferences.getJobType(app));
        // The ride screen is built from the very intent the alarm started, so it gets the same
        // extras.
        ActivityController<ActivityDriverAccept> screen = Robolectric.buildActivity(ActivityDriverAccept.class, ride).setup();
        // Setting up the ride screen asks the back office for the assigned driver; the wait
        // matches the call by path ending and by its txtb_did field.
        waitFor(() -> SERVER.calls.stream().anyMatch(c -> c.path.endsWith("/get_driver.php") && c.fields.get("txtb_did").equals("priya@drivers.example")));
        // The driver cancels the job, then the passenger turns the phone: the screen finds the job gone and says so.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", "Driver End Ride Cancelled")).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        assertEquals(app.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterARebootTheAlarmIsSetAgain() {
        driverFound();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        assertNull(alarms.peekNextScheduledAlarm());
        // The boot broadcast is delivered on the main looper, so it is idled before the alarm is
        // checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(jobTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
