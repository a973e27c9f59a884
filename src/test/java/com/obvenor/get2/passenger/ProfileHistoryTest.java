/*
 * Tests the passenger profile screen's load, edit, photo and save flow, and the paged journey
 * history list, each against SERVER after a reset and sign-in. Profile tests wait for the profile
 * to load and press edit. They then change fields or pick a photo through the action sheet, save,
 * and read the first server user. Gallery answers the photo orientation query, while the photo's
 * bytes come from a stream registered on the shadow content resolver. History tests select the
 * list's last row to make the screen ask for the next page, and cut the network or break a booking
 * to reach its error paths.
 */
package com.obvenor.get2.passenger;

import static com.obvenor.get2.passenger.TestSupport.SERVER;
import static com.obvenor.get2.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenor.get2.passenger.activities.PassengerHistory;
import com.obvenor.get2.passenger.activities.PassengerProfile;
import com.obvenor.get2.passenger.util.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class ProfileHistoryTest {

    /**
     * Stands in for the phone's media store: it answers the orientation query (the picture was taken turned by 90
     * degrees); the picture's bytes are registered as the Uri's stream, since closing a provider's file descriptor
     * fails under JDK 17 without --add-opens java.base/java.io.
     */
    public static class Gallery extends ContentProvider {
        /**
         * The Uri that the gallery result hands back. Its authority must match the one the
         * provider is registered under.
         */
        static final Uri PHOTO = Uri.parse("content://test.gallery/images/1");

        @Override public boolean onCreate() { return true; }
        /**
         * Answers any query with one row holding 90 as the orientation. MatrixCursor rejects a row
         * whose length differs from the column count, so this expects a query for exactly one
         * column.
         */
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[]{90});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are ignored, since the screen only reads from the provider.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private BackOffice.User rider;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The first server user is the one whose fields the tests check after saving; the server
        // changes this object in place.
        rider = SERVER.users.get(0);
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static PassengerProfile openProfileForEditing() {
        PassengerProfile p = Robolectric.buildActivity(PassengerProfile.class).setup().get();
        // The name is filled once the profile request returns; pressing edit before that would
        // race the load.
        waitFor(() -> text(p, R.id.txt_passenger_name).length() > 0);
        // Edit enables the fields and shows the save button.
        p.findViewById(R.id.edit_profile).performClick();
        return p;
    }

    private static void save(PassengerProfile p) {
        p.findViewById(R.id.save_profile_btn).performClick();
        // Saving is asynchronous, and the success toast marks that the server has taken the
        // update.
        waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the action sheet's camera or gallery button and returns the picture request. */
    private static ShadowActivity.IntentForResult pickPhoto(PassengerProfile p, int button) {
        p.findViewById(R.id.edit_passenger_image).performClick();
        // The camera and gallery buttons live in the action sheet dialog, not on the activity.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(p).getNextStartedActivityForResult();
    }

    @Test
    public void savedEditIsHeldByServerAndShownNextTime() {
        PassengerProfile p = openProfileForEditing();
        assertEquals("Riley Rider", text(p, R.id.txt_passenger_name));
        assertEquals("5550100", text(p, R.id.txt_passenger_phone));
        type(p, R.id.txt_passenger_name, "Riley Ryder");
        type(p, R.id.txt_passenger_phone, "5550999");
        type(p, R.id.txt_passenger_disability, "Wheelchair");
        type(p, R.id.txt_passenger_pass, "newpass1");
        type(p, R.id.txt_passenger_con_pass, "newpass1");
        save(p);

        // After saving, the fields are locked again and the save button is hidden.
        assertFalse(p.findViewById(R.id.txt_passenger_name).isEnabled());
        assertEquals(View.GONE, p.findViewById(R.id.save_profile_btn).getVisibility());
        assertEquals("Riley Ryder|5550999|Wheelchair|newpass1", rider.name + "|" + rider.phone + "|" + rider.disability + "|" + rider.password);
        // No photo was picked, so the last request carries no file.
        assertTrue(SERVER.calls.get(SERVER.calls.size() - 1).files.isEmpty());
        // A new screen instance loads from the server, which shows the edit was stored there and
        // not only on screen.
        PassengerProfile again = Robolectric.buildActivity(PassengerProfile.class).setup().get();
        waitFor(() -> text(again, R.id.txt_passenger_name).equals("Riley Ryder"));
        assertEquals("Wheelchair", text(again, R.id.txt_passenger_disability));
    }

    @Test
    public void galleryPhotoIsShownAndUploaded() {
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The stream reads the app's own drawable, with a path relative to the module directory
        // the tests run in.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Gallery.PHOTO, () -> {
            try {
                return new FileInputStream("src/main/res/drawable/avatar_user.png");
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        PassengerProfile p = openProfileForEditing();
        ShadowActivity.IntentForResult pick = pickPhoto(p, R.id.profile_from_file);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The screen asks for the gallery pick with request code 22, and the result below is
        // delivered against that same request.
        assertEquals(22, pick.requestCode);
        ImageView photo = p.findViewById(R.id.passenger_image);
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.PHOTO));
        // Picasso hands its results over in batches after a short delay, so the clock has to move.
        waitFor(() -> {
            // Each poll moves the main looper clock 100 ms so delayed image results are delivered.
            // The wait ends once the shown bitmap is 300 pixels wide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 300;
        });
        save(p);

        // The uploaded photo is stored under a name ending in _ProfileImage.jpg. The screen also
        // keeps its own copy as ProfileImage.jpg in its files directory.
        assertTrue(rider.photo.endsWith("_ProfileImage.jpg"));
        assertTrue(new File(p.getFilesDir(), "ProfileImage.jpg").length() > 0);
    }

    @Test
    public void cameraPhotoIsShownAndUploaded() {
        PassengerProfile p = openProfileForEditing();
        ShadowActivity.IntentForResult take = pickPhoto(p, R.id.profile_take_picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        // The camera returns a bitmap in the "data" extra, and the screen shows that same object.
        Bitmap shot = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        shadowOf(p).receiveResult(take.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertEquals(shot, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.passenger_image)).getDrawable()).getBitmap());
        save(p);

        assertTrue(rider.photo.endsWith("_ProfileImage.jpg"));
    }

    @Test
    public void eachCheckStopsTheSaveAtItsField() {
        PassengerProfile p = openProfileForEditing();
        type(p, R.id.txt_passenger_name, "");
        p.findViewById(R.id.save_profile_btn).performClick();
        // Checks run in order and stop at the first failing field, so each step fixes the previous
        // field before breaking the next one.
        assertEquals(p.getString(R.string.error_field_must_not_be_empty), ((TextView) p.findViewById(R.id.txt_passenger_name)).getError());

        type(p, R.id.txt_passenger_name, "Riley");
        type(p, R.id.txt_passenger_phone, "1234");
        p.findViewById(R.id.save_profile_btn).performClick();
        assertEquals(p.getString(R.string.phone_must_have_10), ((TextView) p.findViewById(R.id.txt_passenger_phone)).getError());

        // A five-digit number gets past the phone check here, so the save reaches the email check.
        type(p, R.id.txt_passenger_phone, "12345");
        type(p, R.id.txt_passenger_email, "rider@");
        p.findViewById(R.id.save_profile_btn).performClick();
        assertEquals(p.getString(R.string.error_invalid_mail), ((TextView) p.findViewById(R.id.txt_passenger_email)).getError());

        type(p, R.id.txt_passenger_email, "rider@example.com");
        type(p, R.id.txt_passenger_pass, "newpass1");
        type(p, R.id.txt_passenger_con_pass, "newpass2");
        p.findViewById(R.id.save_profile_btn).performClick();
        TextView confirm = p.findViewById(R.id.txt_passenger_con_pass);
        assertEquals(p.getString(R.string.error_pass_match), confirm.getError());
        // A mismatch also clears the confirmation field.
        assertEquals("", confirm.getText().toString());

        waitFor(() -> true);
        // None of the four attempts sent an update, and the stored name is unchanged.
        assertTrue(SERVER.calls.stream().noneMatch(c -> c.tag.equals("update_user_info")));
        assertEquals("Riley Rider", rider.name);
    }

    @Test
    public void historyShowsJourneysAndLoadsTheNextPageOnScroll() {
        AppPreferences.setCurrencyAndTax(RuntimeEnvironment.getApplication(), "£", "1.00", "0.50");
        // Clearing this booking's amount gives a row with no total, used below to check row
        // recycling.
        SERVER.bookings.get(10).amount = "";
        PassengerHistory h = Robolectric.buildActivity(PassengerHistory.class).setup().get();
        ListView list = h.findViewById(R.id.history_list);
        // The first page holds ten journeys, newest first, so row 0 is trip 12.
        waitFor(() -> list.getCount() == 10);
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("Grace Hall", ((TextView) latest.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("Trip ID: 12", ((TextView) latest.findViewById(R.id.tripId_tv)).getText().toString());
        assertEquals("From:  London Eye", ((TextView) latest.findViewById(R.id.start_loc_tv)).getText().toString());
        // The total shows the amount followed by the currency symbol.
        assertEquals("Total:  6.90£", ((TextView) latest.findViewById(R.id.total_amount_tv)).getText().toString());
        // Recycled for trip 11, which has no amount on record, the row no longer shows trip 12's.
        assertEquals("", ((TextView) list.getAdapter().getView(1, latest, list).findViewById(R.id.total_amount_tv)).getText().toString());

        // Selecting the last loaded row makes the screen ask for the next page.
        list.setSelection(9);
        waitFor(() -> list.getCount() == 12);
        // There are twelve journeys in all, so the second page adds two and ends at trip 1.
        assertEquals("Trip ID: 1", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tripId_tv)).getText().toString());
        list.setSelection(11);
        waitFor(() -> h.getString(R.string.no_more_history).equals(ShadowToast.getTextOfLatestToast()));
        // Only two history requests are made. Reaching the end after the last page shows the
        // no-more toast without a third request.
        assertEquals(2, SERVER.calls.stream().filter(c -> c.path.endsWith("journey_history.php")).count());
    }

    @Test
    public void historyPageLostOfflineOrToAServerErrorLoadsOnTheNextScroll() {
        PassengerHistory h = Robolectric.buildActivity(PassengerHistory.class).setup().get();
        ListView list = h.findViewById(R.id.history_list);
        waitFor(() -> list.getCount() == 10);
        ConnectivityManager net = (ConnectivityManager) h.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network, the page request stops with the internet error.
        shadowOf(net).setActiveNetworkInfo(null);
        list.setSelection(9);
        waitFor(() -> h.getString(R.string.error_internet).equals(ShadowToast.getTextOfLatestToast()));
        // A trip without a start time makes the server fail the next page.
        BackOffice.Booking first = SERVER.bookings.get(0);
        String start = first.startTime;
        first.startTime = null;
        shadowOf(net).setActiveNetworkInfo(online);
        // Row 8 is selected this time, a change from row 9, and this also makes the screen retry
        // the next page.
        list.setSelection(8);
        waitFor(() -> h.getString(R.string.error_occured).equals(ShadowToast.getTextOfLatestToast()));
        // With the start time restored, the page loads on the next scroll, so a failed page is
        // retried rather than skipped.
        first.startTime = start;
        list.setSelection(9);
        waitFor(() -> list.getCount() == 12);
    }

    @Test
    public void historyWithoutJourneysShowsTheEmptyPicture() {
        // With no bookings the first page comes back empty.
        SERVER.bookings.clear();
        PassengerHistory h = Robolectric.buildActivity(PassengerHistory.class).setup().get();
        // The empty picture appears only once that empty answer has arrived.
        waitFor(() -> h.findViewById(R.id.noTrip).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) h.findViewById(R.id.history_list)).getCount());
    }
}
