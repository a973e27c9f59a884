/*
 * Runs the passenger's screen for a ride a driver has accepted, from the driver's approach through
 * boarding to the hand-off to payment. onCreate binds the views and the map, then checkTripStatus
 * reads resume flags from AppPreferences to choose between a fresh ETA countdown, an in-progress
 * trip or an arrived driver. Pushes arrive through the broadcast receiver, and its integer "tag"
 * drives the arrived, cancelled, started, driver-message and ended transitions. Retrofit requests
 * start, cancel and end boarding and fetch the driver's details, while a 30-second timer polls the
 * driver's route and animates the camera along it. Shared preferences and the isBoarding field
 * carry trip state between these paths, and location changes add up the miles travelled while
 * boarding.
 */
package com.obvenor.get2.passenger.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.GCMIntentService;
import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.chat.ChatActivity11;
import com.obvenor.get2.passenger.models.AdvanceJob;
import com.obvenor.get2.passenger.network.request.CancelBoarding;
import com.obvenor.get2.passenger.network.request.EndBoarding;
import com.obvenor.get2.passenger.network.request.RequestBoarding;
import com.obvenor.get2.passenger.network.request.RequestDriverLocation;
import com.obvenor.get2.passenger.network.request.UpdateDriverLocation;
import com.obvenor.get2.passenger.network.response.DriverLocation;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for the accept, deny and end-of-ride buttons, and as the map's
 * my-location listener, which feeds the passenger marker and the mileage count.
 */
public class ActivityDriverAccept extends BaseActivity implements View.OnClickListener, GoogleMap.OnMyLocationChangeListener {

    /**
     * Extras are looked up by exact string, so these values, spelling included, are the keys any
     * reader of the payment extras has to use.
     */
    private static final String DATA_KEY = "dataKey";
    private static final String CHARGES_KEY = "chaergeKey";
    private static final String MILE_KEY = "mileKey";

    /**
     * True between onCreate/onResume and onStop/onDestroy, which lets other classes tell whether
     * this screen is showing.
     */
    public static boolean activityDriverAcceptStatus = false;

    /**
     * Set to true only when the chat screen is opened from this activity.
     */
    private static boolean isDriverAcceptActivity = false;

    /**
     * Raised in onCreate and cleared in onDestroy, so it is true for as long as an instance of
     * this screen exists.
     */
    public static boolean JOURNEY_STARTED = false;
    private Dialogs mDialogs;
    private TextView timerDriverAccept;
    private SharedPreferences _sp;
    private GoogleMap _gMap;
    private CircularImageView _ivDriverPic;
    private TextView _tvName;
    private Button _bBoardingAccept;
    private ImageView _bBoardingDeny;
    private Button _bEndOfRide;
    private TextView carBrand, plateNo;
    private TextView circleHeading;
    /**
     * Holds the fee and tax object from the driver response, which is passed on to the payment
     * screen as a string.
     */
    private JSONObject otherCharges;
    /**
     * Holds the vehicle data from the same response; if the response never arrived, "" + null
     * forwards the text "null".
     */
    private JSONObject vehicalData;
    private String callNumber;
    private String chatID;
    private String d_name;
    private String d_img;
    /**
     * Becomes true once the trip has started, or is found in progress on resume. It selects the
     * passenger marker icon, turns on mileage counting and changes how onDriverResponse frames the
     * camera.
     */
    private boolean isBoarding = false;
    private Marker current;
    private Marker markerDriver = null;
    private Marker markerDest = null;
    /**
     * Ensures the ETA countdown in checkTripStatus is created at most once per instance.
     */
    private boolean flagFirstTimeTimer = false;
    private SharedPreferences.Editor _ed;
    /**
     * ETA countdown; it is cancelled when the driver arrives, when the trip starts and in
     * onDestroy.
     */
    private CountDownTimer cdt = null;
    /**
     * minutes and sec hold the countdown's displayed remaining time, and each onTick of cdt steps
     * them down.
     */
    private int minutes;
    private int sec;
    private LatLng currentLocation;
    /**
     * Index of the route point the camera animation is moving toward; startAnimation resets it to
     * -1 so the first pre-increment lands on 0.
     */
    int currentPt;
    /**
     * Repeating 30-second poll for the driver's route, restarted from its own onFinish.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Route points parsed from the server; the same list is cleared and refilled on each poll.
     */
    private List<LatLng> mLocationsArray;
    private String mDriverEmail;
    private ActivityDriverAccept mCurrentActivity;
    /**
     * Miles travelled while boarding, summed from distances between consecutive location fixes.
     */
    private double mileCounter = 0;
    /**
     * Latest device fix, kept statically so other classes can read it.
     */
    public static double LATITUDE, LONGITUDE;
    /**
     * Previous fix, used as the start point of the next distance increment.
     */
    private Location lastLoc;
    private double mAnimationDuration = 3000;
    private ProgressBar pbar;

    /**
     * Dispatches on the "tag" extra; a missing tag defaults to -1, which matches no case and is
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int tag = intent.getIntExtra("tag", -1);

            System.out.println("accept tag:" + tag);
            switch (tag) {
                // driver arrived
                case GCMIntentService.ACTION_DRIVER_ARRIVED:
                    // Enables the accept button and, when start_trip is unset or true, announces
                    // the arrival; the ETA countdown is then stopped because it no longer applies.
                    driverArrived();
                    if (cdt != null) {
                        cdt.cancel();
                    }

                    break;

                // cancelled by driver
                case GCMIntentService.ACTION_CANCEL_BOARDING:
                    // Drops the stored advanced job for the current job id before telling the
                    // passenger the driver cancelled; the dialog only dismisses and the screen
                    // stays open.
                    AdvanceJob.removeAdvancedJob(mCurrentActivity, AppPreferences.getJobId(mCurrentActivity));
                    cancelBookingDialoge();

                    break;

                // trip started
                case GCMIntentService.ACTION_START_BOARDING:
                    // Order matters: cancelStartTripResume clears the resume flag and sets
                    // start-trip, resumeEndBoarding sets resume-last-trip back to true with end
                    // false, and only then does onStartTrip switch the buttons to end-of-ride.
                    cancelStartTripResume();
                    resumeEndBoarding();
                    onStartTrip();

                    break;
                // driver message
                case GCMIntentService.ACTION_TREEPED_CALL:
                    showDriverTripeedCallDialog(intent.getStringExtra("DriverTrippedCallMessage"));

                    break;
                // end of ride
                case GCMIntentService.ACTION_END_BOARDING:
                    AdvanceJob.removeAdvancedJob(mCurrentActivity, AppPreferences.getJobId(mCurrentActivity));
                    // Saves the accumulated miles before the payment screen opens, so the value
                    // exists when that screen starts.
                    AppPreferences.setTotalMilesCovered(mCurrentActivity, mileCounter);
                    Intent i = new Intent(ActivityDriverAccept.this, PaymentDetailsActivity.class);
                    // String concatenation turns a never-loaded object into the text "null" rather
                    // than throwing.
                    i.putExtra(DATA_KEY, "" + vehicalData);
                    i.putExtra(CHARGES_KEY, "" + otherCharges);

                    Utils.boardingCompleted(ActivityDriverAccept.this);
                    startActivity(i);
                    // Finishing removes this screen so back from payment does not return to a
                    // completed ride.
                    finish();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before checkTripStatus and resumeStartTrip run, because both touch
        // the buttons and the timer text. The receiver is registered last and unregistered in
        // onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_accept);

        // initialize current activity
        mCurrentActivity = this;
        JOURNEY_STARTED = true;
        activityDriverAcceptStatus = true;
        mDialogs = new Dialogs(this);

        TextView _call = (TextView) findViewById(R.id.bt_call_driverAccept);
        TextView _chat = (TextView) findViewById(R.id.bt_chat_driverAccept);
        pbar= (ProgressBar) findViewById(R.id.pb_driverAccept);
        // Keeps the display awake while the passenger is waiting for or riding with the driver.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _ed = _sp.edit();

        // Registers this activity as the my-location listener, so onMyLocationChange can start
        // placing markers from here on.
        InitializeMap();

        ImageView mapPin = (ImageView) findViewById(R.id.map_pin);
        carBrand = (TextView) findViewById(R.id.tvCarBrand);
        plateNo = (TextView) findViewById(R.id.plate_no);
        TextView _tvDistance = (TextView) findViewById(R.id.tvDistanceDriverAccept);
        _tvName = (TextView) findViewById(R.id.tvName);
        _ivDriverPic = (CircularImageView) findViewById(R.id.ivPicDriverAccept);
        _bBoardingAccept = (Button) findViewById(R.id.bBoardingAccept);
        _bBoardingDeny = (ImageView) findViewById(R.id.bBoardingDeny);
        _bEndOfRide = (Button) findViewById(R.id.bEndOfRide);
        timerDriverAccept = (TextView) findViewById(R.id.timer_driverAccept);
        circleHeading = (TextView) findViewById(R.id.heading);

        _bBoardingAccept.setOnClickListener(this);
        _bBoardingDeny.setOnClickListener(this);
        _bEndOfRide.setOnClickListener(this);

        System.out.println("0 con");
        // Runs before resumeStartTrip, which rewrites the resume and start-trip flags that
        // checkTripStatus branches on.
        checkTripStatus();

        // Saves the resume snapshot and marks the trip as resumable, so a recreated screen takes a
        // resume branch.
        resumeStartTrip();

        try {
            Log.i("tvDistance: ", _sp.getString("road_distance_singleton", ""));
            // The stored distance has its " mile" suffix stripped and is then parsed. For example,
            // "3.456 mile" becomes 3.456 and displays as "3.46" plus the unit string, and a
            // missing value uses "0" and shows "0.00". Any other text throws
            // NumberFormatException, which is caught and leaves the view unchanged.
            double _distance = Double.parseDouble(_sp.getString("road_distance_singleton", "0").replace(" mile", ""));
            _tvDistance.setText(String.format("%.2f", _distance) + getString(R.string.unit));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }

        if (Utils.hasInternet(this)) {
            // The driver details load only when online; offline, the name, car and marker stay
            // empty until a later response.
            getDriver();
        }
        _call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // callNumber is filled only by onDriverResponse, so calling before that response
                // shows the toast.
                if (callNumber != null && !callNumber.equalsIgnoreCase("")) {
                    try {
                        // ACTION_CALL dials immediately rather than opening the dialer; a
                        // SecurityException, for example when the call permission is missing, is
                        // caught by the catch below.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + callNumber));
                        startActivity(callIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ActivityDriverAccept.this, "Phone number is not available", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mapPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("currentLocation:  ", "" + currentLocation);
                // Does nothing until the first location fix has set currentLocation; after that it
                // recenters at zoom 16.
                if (_gMap != null && currentLocation != null) {
                    _gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(currentLocation.latitude,
                                    currentLocation.longitude), 16));
                }
            }
        });

        _chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.hasInternet(mCurrentActivity)) {
                    // chatID comes from the driver response's "txtb_id"; offline taps do nothing
                    // at all, with no toast.
                    if (chatID != null && !chatID.equalsIgnoreCase("")) {
                        Log.i("chatId:", chatID);
                        isDriverAcceptActivity = true;
                        Intent ii = new Intent(ActivityDriverAccept.this, ChatActivity11.class);
                        // The receiver list is the passenger's stored user id and the driver's
                        // chat id joined by a comma.
                        ii.putExtra("RECIVER_IDS", _sp.getString("user_id", "") + "," + chatID);
                        ii.putExtra("name", d_name);
                        startActivity(ii);
                    } else {
                        Toast.makeText(ActivityDriverAccept.this, "Chat id is not available", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        registerReceiver(receiver, new IntentFilter("com.get2.get2.passenger.tracking_receiver"));
        // Only starts polling if start_trip is false at this point.
        getDriverLocation();

    }

    /**
     * Chooses one of three states from stored flags. A resumed trip that was not flagged as a
     * resumed start is treated as arrived if start-trip was set. A resumed trip that has not ended
     * shows only the end-of-ride button. Anything else starts a fresh ETA countdown.
     */
    private void checkTripStatus() {
        if (AppPreferences.isResumeLastTrip(mCurrentActivity) && !AppPreferences.isResumeStartTrip(mCurrentActivity)) {
            if (AppPreferences.isStartTrip(mCurrentActivity)) {
                // Clears start-trip first, so a later recreation does not repeat the arrival
                // handling.
                AppPreferences.setStartTrip(mCurrentActivity, false);
                driverArrived();
            }
        } else if (AppPreferences.isResumeLastTrip(mCurrentActivity) && !AppPreferences.isResumeLastTripEnd(mCurrentActivity)) {
            System.out.println("second con");
            // Skips the countdown entirely; the timer text view is later reused by
            // onMyLocationChange to show miles.
            _bBoardingAccept.setVisibility(View.GONE);
            _bBoardingDeny.setVisibility(View.GONE);
            _bEndOfRide.setVisibility(View.VISIBLE);
            isBoarding = true;

        } else {
            System.out.println("first con");
            isBoarding = false;
            if (!flagFirstTimeTimer) {
                flagFirstTimeTimer = true;
                // The stored ETA in minutes is split into a minute part and 59 seconds. For
                // example, a stored 5 gives minutes 4, sec 59 and a 300000 ms timer ticking each
                // second. A stored 0 gives minutes -1 and a zero-length timer, so nothing is ever
                // displayed.
                minutes = _sp.getInt("timer_driver_accept", 0) - 1;
                sec = 59;
                cdt = new CountDownTimer((minutes + 1) * 60 * 1000, 1000) {

                    @Override
                    public void onTick(long arg0) {
                        Utils.print("estimated time min&sec: " + minutes + ":" + sec);
                        // Once minutes goes below zero, ticks change nothing, so the last shown
                        // value stays on screen.
                        if (minutes >= 0) {
                            // Each minute takes 60 ticks: 59 ticks display and decrement sec (4:59
                            // down to 4:01), then one tick rolls over to 3:59 without displaying
                            // anything. A ":00" value is therefore never shown.
                            if (sec > 0) {
                                DecimalFormat df = new DecimalFormat("00");
                                timerDriverAccept.setText(minutes + ":" + df.format(sec));

                                sec = sec - 1;
                            } else {
                                minutes = minutes - 1;
                                sec = 59;
                                // The new minute count is persisted, so a recreated screen resumes
                                // the countdown from roughly the remaining minutes.
                                _ed.putInt("timer_driver_accept", minutes);
                                _ed.commit();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();

            }

        }


    }


    private void disableAcceptAndDeny() {
        _bBoardingAccept.setEnabled(false);
        _bBoardingDeny.setEnabled(false);
    }

    private void enableAcceptAndDeny() {
        _bBoardingAccept.setEnabled(true);
        _bBoardingDeny.setEnabled(true);
    }

    /**
     * Maps the driver's reason id "1", "2" or "3" to text; any other id shows the dialog with an
     * empty message. A null id throws NullPointerException from the string switch.
     */
    private void showDriverTripeedCallDialog(String msgId) {
        if (!isFinishing()) {
            String driverMSG = "";
            Utils.infoLog("cancel ride message id: ", "" + msgId);

            switch (msgId) {
                case "1":
                    driverMSG = "Passanger not seen";
                    break;

                case "2":
                    driverMSG = "Traffic jam";
                    break;

                case "3":
                    driverMSG = "Sorry, Urgent work";
                    break;

                default:
                    break;
            }

            showStrepDriverDialog(driverMSG);
        }
    }

    private void showStrepDriverDialog(String msg) {
        // Confirming resets the singleton's pickup and drop-off labels to their placeholder texts
        // and returns to the near-driver map, because the ride is over.
        mDialogs.showActionDialog(this, getString(R.string.boarding_cancel), msg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Singleton.getInstance().set_FromName(AppConstants.CONST_TAP_TO_SELECT_PICKUP);
                        Singleton.getInstance().set_toNAme(AppConstants.CONST_TAP_TO_SELECT_DROPOFF);
                        Intent intent = new Intent(getApplicationContext(), ActivityNearDriverMap.class);
                        // With CLEAR_TOP, an existing ActivityNearDriverMap in the task is brought
                        // forward and the activities above it are closed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Shows a confirmation whose only action dismisses it.
     */
    private void showBoardingDialog() {
        if (!isFinishing() && mDialogs != null) {
            mDialogs.showActionDialog(this, getString(R.string.confirm), getString(R.string.confirm_boarding), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialogs != null) {
                        mDialogs.dialogDismiss();
                    }
                }
            });
        }
    }

    /**
     * Informs the passenger that the driver cancelled; its action only dismisses, and this screen
     * stays open.
     */
    private void cancelBookingDialoge() {
        if (!isFinishing() && mDialogs != null) {
            mDialogs.showActionDialog(this, getString(R.string.confirm), getString(R.string.cancel_boarding_msg), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialogs != null) {
                        mDialogs.dialogDismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Cancels the notifications with ids 1090 and 1050, since this screen is now showing their
        // content.
        activityDriverAcceptStatus = true;
        Utils.cancelNoti(1090, this);
        Utils.cancelNoti(1050, this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps a dialog from staying attached to a window that may be destroyed
        // after the pause.
        if (mDialogs != null) {
            mDialogs.dialogDismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        activityDriverAcceptStatus = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so that their callbacks stop updating views and sending
        // requests after destruction. The receiver unregistration pairs with the registration in
        // onCreate.
        if (cdt != null) {
            cdt.cancel();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        JOURNEY_STARTED = false;
        activityDriverAcceptStatus = false;
        unregisterReceiver(receiver);
    }

    private void startBoarding() {
        // Sends the passenger's mail, the stored driver email, the job id from
        // Utils.getCurrentJobId (given the stored ref_id) and the job type. The buttons change
        // later, through the ACTION_START_BOARDING broadcast, not through this callback.
        RequestBoarding requestBoarding = getRestAdapter().create(RequestBoarding.class);
        requestBoarding.onResponse(Utils.getUserMail(this), _sp
                        .getString("driver_email", ""),
                Utils.getCurrentJobId(mCurrentActivity, _sp.getString("ref_id", "")), AppPreferences.getJobType(mCurrentActivity), new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        try {
                            // A body that cannot be read or parsed as JSON ends in the error
                            // toast.
                            onResponseStartBoarding(new JSONObject(Utils.getBodyString(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorToast();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Utils.print("s boarding:" + error.getMessage());
                        showErrorToast();
                    }
                });
    }

    private void onResponseStartBoarding(JSONObject result) {
        Utils.print("s boarding res:" + result);
        try {
            // Success means "type" equals "1" exactly; any other value, or a missing key
            // (JSONException), shows the error toast. On success nothing changes here.
            if (result.getString("type").compareTo("1") != 0)
                showErrorToast();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    private void showErrorToast() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

    }

    private void onStartTrip() {
        _bBoardingAccept.setVisibility(View.GONE);
        _bBoardingDeny.setVisibility(View.GONE);
        _bEndOfRide.setVisibility(View.VISIBLE);
        isBoarding = true;
        if (cdt != null)
            cdt.cancel();

        setHeadingMiles();
        if (markerDriver != null) {
            markerDriver.remove();
        }

    }

    private void setHeadingMiles() {
        circleHeading.setText(getString(R.string.miles));
    }

    private void requestCancelBoarding() {
        CancelBoarding cancelBoarding = getRestAdapter().create(CancelBoarding.class);
        // Sends the same passenger, driver, job id and job type fields as startBoarding.
        cancelBoarding.onResponse(Utils.getUserMail(this), _sp.getString("driver_email", ""),
                Utils.getCurrentJobId(mCurrentActivity, _sp.getString("ref_id", "")), AppPreferences.getJobType(mCurrentActivity), new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        try {
                            // The ride is marked completed as soon as any response arrives, before
                            // the message is checked, so an unexpected message still leaves it
                            // completed while the screen stays open.
                            Utils.boardingCompleted(ActivityDriverAccept.this);
                            onCancelBoarding(new JSONObject(Utils.getBodyString(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        showErrorToast();
                    }
                });
    }

    private void onCancelBoarding(JSONObject result) {
        try {
            // Only this exact message text hides the buttons and navigates back to the map; any
            // other text leaves the screen as it is.
            if (result.getString("Message").compareTo("Boarding Cancelled Successfully") == 0) {
                _bBoardingAccept.setVisibility(View.GONE);
                _bBoardingDeny.setVisibility(View.GONE);
                _bEndOfRide.setVisibility(View.GONE);
                Utils.boardingCompleted(this);
                startActivity(new Intent(this, ActivityNearDriverMap.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getDriver() {
        // Uses its own Dialogs instance as a loader, so it does not clash with mDialogs. Every
        // exit path below dismisses it.
        final Dialogs loader = new Dialogs(this);
        loader.showLoader();
        RequestDriverLocation driverLocation = getRestAdapter().create(RequestDriverLocation.class);
        String did;
        // For advanced jobs the driver id is the assigned driver of the stored job, and a missing
        // job gives ""; for other jobs it is the stored driver_email.
        if (AppPreferences.getJobType(mCurrentActivity).equalsIgnoreCase("advanced")) {
            AdvanceJob job = AdvanceJob.getAdvanceJobData(mCurrentActivity, AppPreferences.getJobId(mCurrentActivity));
            did = job == null ? "" : job.getAsignedDriver();
        } else {
            did = _sp.getString("driver_email", "");
        }
        // Without a driver id no request is made; the loader is closed and an error toast appears.
        if (did.equalsIgnoreCase("")) {
            if (loader.isShowing()) {
                loader.dialogDismiss();
            }
            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        } else {
            // The second request argument is sent as an empty string.
            driverLocation.onResponse(did, "", new retrofit.Callback<Response>() {
                @Override
                public void success(Response response, Response rawResponse) {
                    try {
                        onDriverResponse(new JSONObject(Utils.getBodyString(response)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (loader.isShowing()) {
                            loader.dialogDismiss();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The dismissal is posted to the UI thread, and any exception from it is
                    // swallowed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loader.isShowing()) {
                                    loader.dialogDismiss();
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * The response is handled in three independent try blocks, so a missing key stops only its own
     * section. For example, a missing "curr_fee_tax" skips the marker and camera work but still
     * saves the contact details and shows the name.
     */
    private void onDriverResponse(JSONObject result) {
        Log.e("get Driver Response : ", "" + result);
        // Hides the progress bar as soon as any response is handled.
        pbar.setVisibility(View.GONE);
        if (result != null) {
            try {
                String flat = result.getString("txtb_latit");
                String flongi = result.getString("txtb_longi");

                JSONObject vehicleDetail = result.getJSONObject("vehicleDetails");
                carBrand.setText(vehicleDetail.getString("txtb_brand") + " "
                        + vehicleDetail.getString("txtb_year"));
                otherCharges = result.getJSONObject("curr_fee_tax");
                vehicalData = result.getJSONObject("vehicleData");
                MarkerOptions markerOptions = new MarkerOptions();

                LatLng latLnge = new LatLng(Double.parseDouble(flat),
                        Double.parseDouble(flongi));
                markerOptions.position(latLnge);
                // Utils.getDriverMarker picks the marker drawable from the vehicle type string.
                markerOptions.icon(BitmapDescriptorFactory.fromResource(Utils.getDriverMarker(vehicleDetail.getString("txtb_vtype"))));

                // Replaces rather than adds, so at most one driver marker from this method is on
                // the map.
                if (markerDriver != null) {
                    markerDriver.remove();
                }
                markerDriver = _gMap.addMarker(markerOptions);

                LatLng latlng = new LatLng(AppPreferences.getRecentLat(mCurrentActivity), AppPreferences.getRecentLng(mCurrentActivity));
                // Both branches below start another camera animation right after this one.
                _gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
                // Before boarding the camera centers on the driver at zoom 16; during boarding it
                // frames the driver and the destination flag together.
                if (!isBoarding) {
                    _gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLnge, 16));
                } else {
                    try {
                        if (current != null)
                            current.remove();
                        _gMap.setMyLocationEnabled(true);
                        MarkerOptions markerPick = new MarkerOptions();
                        // The destination coordinates are read from the Singleton's drop-off
                        // values.
                        LatLng latLn = new LatLng(Singleton.getInstance().getToLat(), Singleton.getInstance().getToLong());
                        markerPick.position(latLn);
                        markerPick.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_destination_flag));

                        if (markerDest != null)
                            markerDest.remove();
                        markerDest = _gMap.addMarker(markerPick);


                        // The bounds have a guaranteed minimum size, so two points very close
                        // together do not force an extreme zoom; 50 is the padding in pixels.
                        CameraUpdate cam = CameraUpdateFactory.newLatLngBounds(createBoundsWithMinDiagonal(markerOptions, markerPick), 50);
                        _gMap.animateCamera(cam);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // Needed only as a presence check: if "txtb_locations" is missing, JSONException
                // skips saving all of the driver fields below.
                result.getString("txtb_locations");
                _ed.putString("driver_name", "" + result.getString("txtb_name"));
                _ed.putString("driver_contact", result
                        .getString("txtb_contactno"));
                // Overwrites the stored driver_email, which startBoarding, requestCancelBoarding
                // and endBoardingByPassenger send later.
                _ed.putString("driver_email", result.getString("txtb_email"));
                _ed.putString("driver_photo", result.getString("fbid"));
                _ed.putString("driver_address", result
                        .getString("txtb_address"));
                _ed.commit();

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                plateNo.setText(result.getString("plateNo"));
                _tvName.setText(""
                        + result.getString("txtb_name"));
                // callNumber and chatID are what the call and chat buttons check before acting.
                callNumber = result.getString("txtb_contactno");
                chatID = result.getString("txtb_id");
                d_name = result.getString("txtb_name");
                d_img = result.getString("fbid");
                result.getString("txtb_latit");
                result.getString("txtb_longi");

                // The photo loads only when "fbid" is non-blank, using the 120x120 image URL built
                // by Utils.
                if (StringUtils.isNotBlank(d_img)) {
                    Utils.loadImage(_ivDriverPic.getContext(),
                            Utils.getImage_120x120(result.getString("fbid")), _ivDriverPic);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

    }

    private void InitializeMap() {
        // Fetches the map synchronously from the fragment. The built-in my-location button is
        // hidden, because the map_pin view does the recentering instead.
        _gMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.frGoogleMapDriverAccept)).getMap();

        _gMap.setOnMyLocationChangeListener(this);
        _gMap.setMyLocationEnabled(true);

        // get zoom controls
        UiSettings zoomcontrols = _gMap.getUiSettings();
        zoomcontrols.setMyLocationButtonEnabled(false);
    }

    private void hideAcceptDenyView() {
        _bBoardingAccept.setVisibility(View.GONE);
        _bBoardingDeny.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the accept, deny and end-of-ride buttons, the three views registered in
        // onCreate.
        switch (v.getId()) {
            case R.id.bBoardingAccept:
                if (Utils.hasInternet(mCurrentActivity)) {
                    startBoarding();
                } else {
                    showInternetDialogue();
                }
                break;
            case R.id.bBoardingDeny:
                // Five minutes is 300000 ms, measured from the stored accepted time. The log
                // divides with integer division, so 7 minutes elapsed logs 1.
                long FiveMins = 5 * 60 * 1000;
                Utils.infoLog("fiveMinCheck:", (System.currentTimeMillis() - AppPreferences.getAcceptedTime(mCurrentActivity)) / FiveMins + " mins");
                // After five minutes, every choice leads to the fee confirmation in
                // showCancelPrompt. Before that, every choice cancels directly. For example, 3
                // minutes (180000 ms) cancels directly, while 6 minutes, or a stored accepted time
                // of 0, goes through the fee prompt.
                if (System.currentTimeMillis() - AppPreferences.getAcceptedTime(mCurrentActivity) >= FiveMins) {
                    final Dialogs cancelBoarding = new Dialogs(this);
                    // All three option listeners do the same thing: dismiss, then show the fee
                    // prompt.
                    cancelBoarding.showCancelBoarding(this,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (cancelBoarding != null) {
                                        cancelBoarding.dialogDismiss();
                                    }
                                    showCancelPrompt();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (cancelBoarding != null) {
                                        cancelBoarding.dialogDismiss();
                                    }
                                    showCancelPrompt();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (cancelBoarding != null) {
                                        cancelBoarding.dialogDismiss();
                                    }
                                    showCancelPrompt();
                                }
                            });

                } else {
                    final Dialogs cancelBoarding = new Dialogs(this);
                    // All three option listeners dismiss the dialog and, only when online, send
                    // the cancellation; offline, the dialog just closes.
                    cancelBoarding.showCancelBoarding(this,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (cancelBoarding != null) {
                                        cancelBoarding.dialogDismiss();
                                    }
                                    //call api
                                    if (Utils.hasInternet(mCurrentActivity)) {
                                        requestCancelBoarding();
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (cancelBoarding != null) {
                                        cancelBoarding.dialogDismiss();
                                    }
                                    //call api
                                    if (Utils.hasInternet(mCurrentActivity)) {
                                        requestCancelBoarding();
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (cancelBoarding != null) {
                                        cancelBoarding.dialogDismiss();
                                    }
                                    //call api
                                    if (Utils.hasInternet(mCurrentActivity)) {
                                        requestCancelBoarding();
                                    }
                                }
                            });
                }

                break;
            case R.id.bEndOfRide:
                if (Utils.hasInternet(this)) {
                    // The button is disabled after the request is queued, to block repeat taps; it
                    // is re-enabled only by the failure callback. On success the screen waits for
                    // the end-of-ride broadcast.
                    endBoardingByPassenger();
                    _bEndOfRide.setEnabled(false);
                } else {
                    showInternetDialogue();
                }
                break;
        }
    }

    /**
     * Confirming sends the cancellation and resets the accepted time to 0, so a later deny tap
     * would again see more than five minutes elapsed. Declining or cancelling the dialog only
     * dismisses it.
     */
    private void showCancelPrompt() {
        Dialogs dialogs = new Dialogs(mCurrentActivity);
        dialogs.showActionDialog(mCurrentActivity, "Confirm Cancellation", "5$ cancellation price charged. Do you want to cancel ride?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //call cancellation api call
                requestCancelBoarding();
                AppPreferences.setAcceptedTime(mCurrentActivity, 0L);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dialogDismiss();
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialogs.dialogDismiss();
            }
        }, true);
    }

    private void showCancelBoardingDialog() {
        // Anchors a popup on the deny button, and both menu items send the cancellation when
        // online. The button is then made unclickable, so the request cannot be repeated from it.
        PopupMenu cancelPopup = new PopupMenu(this, _bBoardingDeny);
        cancelPopup.getMenuInflater().inflate(R.menu.cancel_boarding, cancelPopup.getMenu());
        cancelPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.not_what:
                        if (Utils.hasInternet(ActivityDriverAccept.this)) {
                            if (Utils.hasInternet(mCurrentActivity)) {
                                requestCancelBoarding();
                            }
                            _bBoardingDeny.setClickable(false);
                        } else {
                            showInternetDialogue();
                        }
                        break;
                    case R.id.chose_another:
                        if (Utils.hasInternet(ActivityDriverAccept.this)) {
                            if (Utils.hasInternet(mCurrentActivity)) {
                                requestCancelBoarding();
                            }
                            _bBoardingDeny.setClickable(false);
                        } else {
                            showInternetDialogue();
                        }
                        break;
                    default:
                        break;
                }


                return true;
            }
        });
        cancelPopup.show();
    }

    /**
     * Clears start-trip, saves the resume snapshot and marks the trip as resumable, in that order.
     * start-trip ends up false whatever it was before.
     */
    private void resumeStartTrip() {
        if (AppPreferences.isStartTrip(mCurrentActivity)) {
            AppPreferences.setStartTrip(mCurrentActivity, false);
        }
        ResumelasttripValues();
        AppPreferences.setResumeLastTrip(mCurrentActivity, true);
        AppPreferences.setStartTrip(mCurrentActivity, false);
    }

    /**
     * Called when the trip starts: it clears the resume flag and sets start-trip before
     * resumeEndBoarding re-marks the trip as resumable.
     */
    private void cancelStartTripResume() {
        AppPreferences.setResumeLastTrip(mCurrentActivity, false);
        AppPreferences.setStartTrip(mCurrentActivity, true);
    }

    /**
     * Marks the current trip as resumable until it has been ended.
     */
    private void resumeEndBoarding() {
        // Saves a fresh snapshot first, so the resume values match the trip that is now in
        // progress.
        ResumelasttripValues();
        AppPreferences.setResumeLastTrip(mCurrentActivity, true);
        AppPreferences.setResumeLastTripEnd(mCurrentActivity, false);
    }

    /**
     * Copies the driver id, the current ref_id and the passenger mail into resume keys and commits
     * them synchronously. These values are copied at the moment of the call and are not updated
     * later.
     */
    private void ResumelasttripValues() {
        mDriverEmail = AppPreferences.getDriverId(mCurrentActivity);
        _ed.putString("resume_last_trip_driver_email", mDriverEmail);
        _ed.putString("resume_last_trip_refference_id",
                _sp.getString("ref_id", ""));
        _ed.putString("resume_last_trip_passenger_email",
                Utils.getUserMail(this));
        _ed.commit();
    }

    private void endBoardingByPassenger() {
        EndBoarding endBoarding = getRestAdapter().create(EndBoarding.class);
        // Sends the same passenger, driver, job id and job type fields as startBoarding.
        Utils.print("broading detail: p" + Utils.getUserMail(this) + " d: " + _sp.getString("driver_email", "") + " r: " + _sp.getString("ref_id", ""));
        endBoarding.onResponse(Utils.getUserMail(this),
                _sp.getString("driver_email", ""),
                Utils.getCurrentJobId(mCurrentActivity, _sp.getString("ref_id", "")), AppPreferences.getJobType(mCurrentActivity), new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        try {
                            // Marks the ride completed on success; moving to payment is left to
                            // the end-of-ride broadcast.
                            Utils.boardingCompleted(ActivityDriverAccept.this);
                            System.out.println("end b r:" + Utils.getBodyString(response));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Utils.print("end board error:" + error.getMessage());
                        showErrorToast();
                        // Restores the button disabled in onClick, so the passenger can retry.
                        _bEndOfRide.setEnabled(true);
                    }
                });
    }

    private void showInternetDialogue() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Drives the route animation one point at a time. Each finish moves to the next point, heading
     * from the current camera target toward it with tilt 90, or 0 on the last point, and chains
     * itself until the last step hands over to FinalCancelableCallback. The chain stops once
     * start_trip becomes true or unset. It relies on markerDriver having been added by
     * onDriverResponse.
     */
    GoogleMap.CancelableCallback MyCancelableCallback =
            new GoogleMap.CancelableCallback() {

                public void onFinish() {
                    // An empty list stops at once, since 0 < 0 is false, so the division below is
                    // never reached with a size of zero.
                    if (++currentPt < mLocationsArray.size() && !_sp.getBoolean("start_trip", true)) {

                        float targetBearing = bearingBetweenLatLngs(_gMap.getCameraPosition().target,
                                mLocationsArray.get(currentPt));

                        LatLng targetLatLng = mLocationsArray.get(currentPt);
                        System.out.println(" ------- " + currentPt + " - " + mLocationsArray.size() + " - " + targetBearing + " - " + targetLatLng);
                        CameraPosition cameraPosition =
                                new CameraPosition.Builder()
                                        .target(targetLatLng)
                                        .tilt(currentPt < mLocationsArray.size() - 1 ? 90 : 0)
                                        .bearing(targetBearing)
                                        .zoom(_gMap.getCameraPosition().zoom)
                                        .build();

                        // Each step lasts 30000 / size ms, so the whole route fits in about the
                        // 30-second poll interval. For example, 10 points give 3000 ms per step,
                        // and 40 points give 750 ms.
                        _gMap.animateCamera(
                                CameraUpdateFactory.newCameraPosition(cameraPosition),
                                30000 / mLocationsArray.size(),
                                currentPt == mLocationsArray.size() - 1 ? FinalCancelableCallback : MyCancelableCallback);

                        // The marker jumps to the step's target when the step begins, ahead of the
                        // camera animation.
                        markerDriver.setPosition(cameraPosition.target);
                    }
                }

                // A cancelled step, for example one interrupted by another camera move, ends the
                // chain; nothing restarts it until the next poll.
                public void onCancel() {
                    System.out.println("********** oncancel");
                }
            };

    GoogleMap.CancelableCallback FinalCancelableCallback =
            new GoogleMap.CancelableCallback() {

                // Settles the camera on the final route point at zoom 16, untilted, and leaves the
                // driver marker there.
                public void onFinish() {
                    _gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            mLocationsArray.get(mLocationsArray.size() - 1),
                            16));

                    markerDriver.setPosition(mLocationsArray.get(mLocationsArray.size() - 1));
                }

                public void onCancel() {
                }
            };

    /**
     * Back presses are ignored, so the passenger leaves this screen only through the cancel, end
     * or payment flows.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onMyLocationChange(Location location) {
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
        MarkerOptions markerCurrent = new MarkerOptions();
        LatLng latLn = new LatLng(LATITUDE, LONGITUDE);
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        markerCurrent.position(latLn);
        if (!isBoarding)
            markerCurrent.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_man_placed));
        else
            markerCurrent.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cab_man));
        if (current != null)
            current.remove();

        current = _gMap.addMarker(markerCurrent);
        if (isBoarding && lastLoc != null) {
            // location.distanceTo gives meters, which Utils converts to miles before they are
            // added.
            mileCounter += Utils.convertMetersToMiles(location.distanceTo(lastLoc));
            timerDriverAccept.setText(Utils.formatAmount(mileCounter));
        }
        lastLoc = location;
    }


    /**
     * Builds bounds around both markers, then also includes points 709 m north-east and south-west
     * of their center, which makes the box at least about 1418 m on each side (about 2005 m
     * diagonal). For example, markers 100 m apart are widened to that size, while markers 5 km
     * apart already contain the added points and are unchanged.
     */
    private LatLngBounds createBoundsWithMinDiagonal(MarkerOptions firstMarker, MarkerOptions secondMarker) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(firstMarker.getPosition());
        builder.include(secondMarker.getPosition());

        LatLngBounds tmpBounds = builder.build();
        LatLng center = tmpBounds.getCenter();
        LatLng northEast = move(center, 709, 709);
        LatLng southWest = move(center, -709, -709);

        builder.include(southWest);
        builder.include(northEast);

        return builder.build();
    }

    private void driverArrived() {
        // The accept button is enabled and restyled here, so the passenger can start boarding.
        _bBoardingAccept.setEnabled(true);
        _bBoardingAccept.setBackgroundResource(R.drawable.skyblue_button);
        // Announces the arrival only while start_trip is true or unset, so no arrival dialog
        // appears once the trip has started.
        if (_sp.getBoolean("start_trip", true))
            showMsgDialog(getString(R.string.driver_arrived));
    }

    private void showMsgDialog(String msg) {
        // Skips the message while another dialog is showing, so repeated arrival pushes do not
        // stack dialogs.
        if (mDialogs != null && !mDialogs.isShowing()) {
            mDialogs.showActionDialog(this, getString(R.string.asap), msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialogs.dialogDismiss();
                }
            });
        }
    }

    private void showEndTripDialog(String msg) {
        if (mDialogs != null) {
            // Dismissing opens the payment screen with the vehicle data, charges and miles, marks
            // the ride completed and finishes this screen.
            mDialogs.showActionDialog(this, getString(R.string.asap), msg,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialogs.dialogDismiss();
                            Intent intent = new Intent(ActivityDriverAccept.this, PaymentDetailsActivity.class);
                            intent.putExtra(DATA_KEY, vehicalData.toString());
                            intent.putExtra(CHARGES_KEY, otherCharges.toString());
                            intent.putExtra(MILE_KEY, mileCounter);
                            Utils.boardingCompleted(ActivityDriverAccept.this);
                            startActivity(intent);
                            finish();
                        }
                    });
        }
    }

    /**
     * Offsets a point by meters on a sphere, treating the small distances involved as flat. At 60°
     * latitude, where cos is 0.5, 709 m north adds about 0.006381° of latitude and 709 m east adds
     * about 0.012762° of longitude.
     */
    private static LatLng move(LatLng startLL, double toNorth, double toEast) {
        double lonDiff = meterToLongitude(toEast, startLL.latitude);
        double latDiff = meterToLatitude(toNorth);
        return new LatLng(startLL.latitude + latDiff, startLL.longitude
                + lonDiff);
    }

    private static double meterToLongitude(double meterToEast, double latitude) {
        // A circle of latitude has radius R·cos(latitude), so the same eastward distance spans
        // more degrees toward the poles, and the value grows without bound as the latitude nears
        // ±90°.
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * EARTHRADIUS;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }

    private static double meterToLatitude(double meterToNorth) {
        // Arc length divided by radius gives radians, which are then converted to degrees.
        double rad = meterToNorth / EARTHRADIUS;
        return Math.toDegrees(rad);
    }

    /**
     * Sphere radius in meters, shared by both conversions.
     */
    private static final double EARTHRADIUS = 6366198;

    // polls the driver's route every 30 seconds while the trip has not started
    void getDriverLocation() {
        // The real work happens in onFinish, which restarts the timer while start_trip is false,
        // giving a repeating 30-second cycle. With an interval equal to the whole length, onTick
        // has no work to do.
        mCountDownTimer = new CountDownTimer(30000, 30000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                UpdateDriverLocation updateDriverLocation = getRestAdapter().create(UpdateDriverLocation.class);
                // The driver email is re-read on every cycle; a blank value skips the request, but
                // the timer still restarts below.
                mDriverEmail = AppPreferences.getDriverEmail(mCurrentActivity);
                if (StringUtils.isNotBlank(mDriverEmail)) {
                    updateDriverLocation.getDriverLocation(mDriverEmail, "jr_loc", new retrofit.Callback<DriverLocation>() {

                        @Override
                        public void success(DriverLocation response, Response rawResponse) {
                            synchronized (this) {
                                // A route response also closes any dialog open in mDialogs.
                                if (mDialogs != null && mDialogs.isShowing()) {
                                    mDialogs.dialogDismiss();
                                }
                                // A null response or blank locations leaves the previous route and
                                // animation as they were.
                                if (response != null && StringUtils.isNotBlank(response.getTxtb_locations())) {
                                    parseLocations(response.getTxtb_locations());
                                    startAnimation();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            System.out.print("Got error from server");
                        }
                    });
                }
                // The restart depends only on start_trip at this moment, not on the request's
                // outcome, so slow responses can overlap later polls.
                if (!_sp.getBoolean("start_trip", true)) {
                    mCountDownTimer.start();
                }
            }
        };

        // A missing start_trip key counts as true, so when the key is absent at creation, no
        // polling starts.
        if (!_sp.getBoolean("start_trip", true)) {
            mCountDownTimer.start();
        }
    }

    /**
     * The route string is split on "AA" into "lat,lng" entries, and extra comma parts are ignored.
     * For example, "1.5,2.5AA3.0,4.0" yields two points. Blank entries are skipped, and entries
     * that fail to parse or lack a comma are dropped silently.
     */
    private void parseLocations(String locations) {
        String[] allLocations = locations.split("AA");
        if (mLocationsArray == null) {
            mLocationsArray = new ArrayList<LatLng>();
        } else {
            // Clearing replaces the previous route, so an animation step already running reads the
            // new points.
            mLocationsArray.clear();
        }
        for (String location : allLocations) {
            if (StringUtils.isNotBlank(location)) {
                try {
                    String[] parts = location.split(",");
                    LatLng latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    mLocationsArray.add(latLng);
                } catch (Exception e) {

                }
            }
        }
    }

    public void addMarkerToMap(LatLng latLng) {
        // Adds a marker with fixed "title" and "snippet" texts; addMarkersToMap does the same for
        // each point in the list.
        _gMap.addMarker(new MarkerOptions().position(latLng)
                .title("title")
                .snippet("snippet"));
    }

    public void addMarkersToMap(List<LatLng> latLngs) {
        for (LatLng latLng : latLngs) {
            _gMap.addMarker(new MarkerOptions().position(latLng)
                    .title("title")
                    .snippet("snippet"));
        }
    }

    public void startAnimation() {
        // First zooms in by half a level over 3000 ms; the step chain begins when that zoom
        // finishes.
        _gMap.animateCamera(CameraUpdateFactory.zoomTo(_gMap.getCameraPosition().zoom + 0.5f), 3000,
                MyCancelableCallback);
        // Set after animateCamera returns, but the callback fires later, so the first onFinish
        // still sees -1 and advances to index 0.
        currentPt = -1;
    }

    public void stopAnimation() {

    }

    private Location convertLatLngToLocation(LatLng latLng) {
        // The provider name is only a label; only latitude and longitude are set, which is all
        // that bearingTo needs.
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }

    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL = convertLatLngToLocation(begin);
        Location endL = convertLatLngToLocation(end);

        // Location.bearingTo gives the initial bearing in degrees east of true north, which the
        // animation uses as the camera bearing.
        return beginL.bearingTo(endL);
    }


}
