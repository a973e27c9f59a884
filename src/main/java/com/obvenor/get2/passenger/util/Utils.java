/*
 * Static helpers with no state of their own. The shared trip, job and login values they read and
 * write live in AppPreferences, which carries them between screens, location updates and the alarm
 * receiver. Card text is encrypted with AES-CBC under a key hashed from a constant and decrypted
 * back to JSON, from which the number is masked or typed. Images, requests and alarms are started
 * here; their results arrive in the callers' callbacks.
 */
package com.obvenor.get2.passenger.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.UpdateGCMKey;
import com.obvenor.get2.passenger.network.response.ResponseWithInt;
import com.obvenor.get2.passenger.receivers.JobAlarmReceiver;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import io.card.payment.CardType;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Helpers shared by the screens: logging, formatting, user and trip values, images, requests.
 */
public class Utils {

    private static final String TAG = "Passenger";
    private static final double METERS_IN_MILE = 1609.34;
    /**
     * Gallery request code; ActivityRegistrationForm checks picks against its own constant of the
     * same value, so the two must stay equal.
     */
    private static final int SELECT_PICTURE = 22;
    /**
     * Camera request code, so callers can tell a photo taken from a photo picked.
     */
    private static final int REQUEST_CAMERA = 23;
    /**
     * Hashed with SHA-256 in cardKey to form the AES key. Cards encrypted under one value would
     * not decrypt to their text under another.
     */
    private static final String CARD_KEY = "passenger-card-key";
    /**
     * Parallel to DRIVER_MARKERS: entry i of one pairs with entry i of the other, so both must
     * change together and keep equal length.
     */
    private static final String[] VEHICLES = {"Normal", "Estate", "MPV", "Minibus", "Executive", "Ferrari"};
    private static final int[] DRIVER_MARKERS = {R.drawable.marker_normal, R.drawable.marker_estate, R.drawable.marker_mpv,
            R.drawable.marker_minibus, R.drawable.marker_executive, R.drawable.marker_ferrari};

    public static void print(String msg) {
        // Prefixing "" turns a null message into the text "null" rather than passing null to Log.
        Log.d(TAG, "" + msg);
    }

    public static void printUrl(String tag, String url) {
        Log.d(tag, "" + url);
    }

    public static void infoLog(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void serverToast(Context context, String msg) {
        // A null context, such as one from a screen already gone, shows nothing.
        if (context != null)
            Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean hasEmail(String email) {
        // Surrounding spaces are ignored and null gives false; "rider.example.com" fails because
        // it has no "@".
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The signed-in passenger; every request identifies the user by this email.
     */
    public static void setUserValue(Context context, String email) {
        AppPreferences.setUserEmail(context, email);
        AppPreferences.setLoggedIn(context, true);
    }

    public static String getUserMail(Context context) {
        return AppPreferences.getUserEmail(context);
    }

    public static void updateGcmKey(final Context context, String regId) {
        // The application object must be MyApplication or the cast throws. The result is only
        // logged, and nothing is retried on failure.
        UpdateGCMKey updateGCMKey = ((MyApplication) context.getApplicationContext()).getRestAdapter().create(UpdateGCMKey.class);
        updateGCMKey.onResponse(getUserMail(context), regId, new Callback<ResponseWithInt>() {
            @Override
            public void success(ResponseWithInt responseWithInt, Response response) {
                infoLog("updateGcmKey", responseWithInt.getMessage());
            }

            @Override
            public void failure(RetrofitError error) {
                errorLog("updateGcmKey", error.getMessage());
            }
        });
    }

    /**
     * Reads the whole body into memory in 4 KB chunks and decodes it as UTF-8.
     */
    public static String getBodyString(Response response) throws IOException {
        InputStream in = response.getBody().in();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        in.close();
        return out.toString("UTF-8");
    }

    public static TypedString convertStringToTypeString(String value) {
        // Null becomes an empty part, so the multipart requests never send a null text.
        return new TypedString(value == null ? "" : value);
    }

    public static TypedFile convertFileToTypeFile(File file) {
        // The MIME type is guessed from the file name's extension, e.g. "RegisterImage.jpg" gives
        // image/jpeg; an unknown extension falls back to application/octet-stream.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        return new TypedFile(mimeType == null ? "application/octet-stream" : mimeType, file);
    }

    public static String formatAfterTwoDigit(double value) {
        // Locale.US keeps '.' as the decimal mark whatever the device language, e.g. 3.456 gives
        // "3.46" and 2 gives "2.00".
        return String.format(Locale.US, "%.2f", value);
    }

    public static String formatAmount(double value) {
        return formatAfterTwoDigit(value);
    }

    public static double convertMetersToMiles(double meters) {
        // E.g. 3218.68 metres gives 2.0 miles.
        return meters / METERS_IN_MILE;
    }

    public static String getCurrentDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    public static Calendar getDateFromString(String format, String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Whole minutes between two times in milliseconds, as PaymentDetailsActivity bills them.
     */
    public static double getElapsedTime(long start, long end) {
        // An unset start (0 or less) or an end before the start bills 0. Otherwise minutes round
        // up: 90,000 ms is 1.5 and becomes 2, 60,000 ms is exactly 1, and even 1 ms bills 1.
        if (start <= 0 || end < start)
            return 0;
        return Math.ceil((end - start) / 60000.0);
    }

    /**
     * An advance job is known by its job id, a normal one by its booking reference.
     */
    public static String getCurrentJobId(Context context, String referenceId) {
        // JobAlarmReceiver sets the type to ADVANCED when an advance job's alarm fires; the
        // comparison ignores case.
        if (AppPreferences.getJobType(context).equalsIgnoreCase(AppConstants.ADVANCED))
            return AppPreferences.getJobId(context);
        return referenceId;
    }

    /**
     * The icon size (0 to 5) the server's images are asked for, after the screen's density.
     */
    public static int getDisplay(Context context) {
        // Densities are bucketed upward, e.g. 320 dpi (xhigh) gives 3, 400 dpi gives 4 because it
        // is at most 480 (xxhigh), and 560 dpi gives 5.
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return 0;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return 1;
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return 2;
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return 3;
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return 4;
        return 5;
    }

    public static int getDriverMarker(String vehicleType) {
        // Matching ignores case; an unknown or null vehicle type falls through to the first
        // marker.
        for (int i = 0; i < VEHICLES.length; i++)
            if (VEHICLES[i].equalsIgnoreCase(vehicleType))
                return DRIVER_MARKERS[i];
        return DRIVER_MARKERS[0];
    }

    public static void setTopMargin(View view, int dp) {
        // The view's parent must give it MarginLayoutParams or the cast throws. The dp value is
        // converted to pixels, e.g. 10 dp at density 2.0 becomes 20 px.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
        view.setLayoutParams(params);
    }

    public static String getImage_120x120(String fbid) {
        // Only Facebook Graph picture addresses get the 120×120 size query; any other value, null
        // included, is returned unchanged.
        if (fbid != null && fbid.contains("graph.facebook.com"))
            return fbid + "?width=120&height=120";
        return fbid;
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // A null or blank URL leaves the ImageView as it is, without even the placeholder.
        if (url == null || url.trim().length() == 0)
            return;
        // Shows the placeholder while loading, then scales the image to 300×300 px, cropping from
        // the centre.
        Picasso.with(context).load(url).resize(300, 300).centerCrop().placeholder(R.drawable.driver_avater).into(imageView);
    }

    public static void cancelNoti(int id, Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void startCameraByIntent(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void startGalleryByIntent(Activity activity) {
        // The picked image arrives in the activity's onActivityResult under SELECT_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, SELECT_PICTURE);
    }

    /**
     * While the passenger is on board, each new position adds its distance from the last one to
     * the trip, and the miles covered follow the total.
     */
    public static void locationChangedOnTrip(Context context, Location location) {
        double lat = AppPreferences.getPreviousLat(context);
        double lon = AppPreferences.getPreviousLon(context);
        // A stored 0,0 means no previous point (resetTripValues writes it), so the first fix only
        // records a start. E.g. fixes A then B 500 m apart: A is stored, then B adds 500 m and the
        // miles become the new total divided by 1609.34.
        if (lat != 0.0 || lon != 0.0) {
            float[] results = new float[1];
            Location.distanceBetween(lat, lon, location.getLatitude(), location.getLongitude(), results);
            AppPreferences.addDistanceMeters(context, results[0]);
            // Miles are recomputed from the stored metre total rather than incremented, so
            // conversion rounding does not build up.
            AppPreferences.setTotalMilesCovered(context, convertMetersToMiles(AppPreferences.getTotalDistanceMeters(context)));
        }
        // Stored on every fix, so the next one measures from here.
        AppPreferences.setPreviousLatLon(context, location.getLatitude(), location.getLongitude());
    }

    /**
     * The trip is over: nothing is left to resume.
     */
    public static void boardingCompleted(Context context) {
        // Only the resume and start flags are cleared; distance, times and toll stay until
        // resetTripValues.
        AppPreferences.setResumeLastTrip(context, false);
        AppPreferences.setResumeLastTripEnd(context, false);
        AppPreferences.setResumeStartTrip(context, false);
        AppPreferences.setStartTrip(context, false);
    }

    /**
     * After payment the next trip starts from zero.
     */
    public static void resetTripValues(Context context) {
        AppPreferences.setDriverBoarding(context, false);
        AppPreferences.clearDistance(context);
        AppPreferences.setTotalMilesCovered(context, 0);
        AppPreferences.setStartTripTime(context, 0);
        AppPreferences.setEndTripTime(context, 0);
        AppPreferences.setTollAmount(context, 0);
        // Writing 0,0 makes the next trip's first fix record a start instead of adding the
        // distance from this trip's end.
        AppPreferences.setPreviousLatLon(context, 0.0, 0.0);
    }

    /**
     * Wakes the app at the advance job's start time with the job id and its toll fee.
     */
    public static void setJobAlarm(Context context, long timeInMillis, String jobId, float tollFee) {
        Intent intent = new Intent(context, JobAlarmReceiver.class);
        intent.putExtra(JobAlarmReceiver.EXTRA_JOB_ID, jobId);
        intent.putExtra(JobAlarmReceiver.EXTRA_TOLL_FEE, tollFee);
        // The request code comes from the job id's hash (0 for null), so each job gets its own
        // PendingIntent. With FLAG_UPDATE_CURRENT, setting the same job again updates its extras,
        // and the alarm is replaced. RTC_WAKEUP fires at wall-clock time and wakes the device.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, jobId == null ? 0 : jobId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }

    public static String encrypt256(String plain) {
        try {
            // A fresh random 16-byte IV is used on each call, so the same card encrypts to
            // different text each time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, cardKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
            // Output layout is the 16-byte IV followed by the ciphertext, Base64 without line
            // breaks; decrypt256 splits it the same way.
            byte[] all = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure returns null instead of text.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the text is not a card this app encrypted.
     */
    public static String decrypt256(String encrypted) {
        try {
            // Bad Base64, input shorter than the IV, a wrong key or bad padding all throw and end
            // in the null return.
            byte[] all = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, cardKey(), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec cardKey() throws Exception {
        // The 32-byte SHA-256 digest gives an AES-256 key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(CARD_KEY.getBytes("UTF-8")), "AES");
    }

    private static String cardNumber(String cardJson) {
        try {
            // The card JSON must hold "cardNum"; bad JSON, including null, or a missing field
            // gives "".
            return new JSONObject(cardJson).getString("cardNum");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows only the last four digits, e.g. "**** **** **** 1111".
     */
    public static String formatCardNo(String cardJson) {
        String number = cardNumber(cardJson);
        // A number of four digits or fewer, or "" from unreadable JSON, is appended whole, so ""
        // gives "**** **** **** " with nothing after it.
        return "**** **** **** " + (number.length() > 4 ? number.substring(number.length() - 4) : number);
    }

    public static Bitmap getImageCardNo(Context context, String cardJson) {
        // The card type is worked out from the number's digits; unreadable JSON passes an empty
        // number.
        return CardType.fromCardNumber(cardNumber(cardJson)).imageBitmap(context);
    }
}
