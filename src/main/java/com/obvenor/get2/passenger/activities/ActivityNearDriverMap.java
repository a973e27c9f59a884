/*
 * Shows the passenger's marker and the nearby drivers of the selected vehicle type on a map, and
 * runs booking through remote calls whose replies arrive as Retrofit callbacks. State is shared
 * through three things. The Singleton trip holds the pickup and drop-off names and coordinates,
 * written by the places screen and read back in onResume. The estimate field is set by getEstimate
 * and required before booking. offer is set when a pushed acceptance arrives. A receiver
 * registered in onCreate and removed in onDestroy routes location updates and push events by an
 * int "tag" extra. Booking now runs bookNow, then waitForDriver's timer, and forwardCall when a
 * driver is refused; booking later runs askDate, the time picker, then bookLater.
 */
package com.obvenor.get2.passenger.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.obvenor.get2.passenger.GCMIntentService;
import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.models.AdvanceJob;
import com.obvenor.get2.passenger.network.request.AdvanceBooking;
import com.obvenor.get2.passenger.network.request.GetDistance;
import com.obvenor.get2.passenger.network.request.GetDrivers;
import com.obvenor.get2.passenger.network.request.GetPassenger;
import com.obvenor.get2.passenger.network.request.GetVehicles;
import com.obvenor.get2.passenger.network.request.RequestLogOut;
import com.obvenor.get2.passenger.network.request.RequestNormalBooking;
import com.obvenor.get2.passenger.network.request.RequestRefuseCall;
import com.obvenor.get2.passenger.network.response.CommonResponse;
import com.obvenor.get2.passenger.network.response.DistanceAndDrivers;
import com.obvenor.get2.passenger.network.response.DriversOnly;
import com.obvenor.get2.passenger.network.response.NormalBooking;
import com.obvenor.get2.passenger.network.response.Passenger;
import com.obvenor.get2.passenger.network.response.RefuseCall;
import com.obvenor.get2.passenger.network.response.VehicleList;
import com.obvenor.get2.passenger.network.response.Vehicles;
import com.obvenor.get2.passenger.otherclasses.Driver;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.policies.DisabilityPolicy;
import com.obvenor.get2.passenger.policies.PrivacyPolicy;
import com.obvenor.get2.passenger.policies.TermsAndConditions;
import com.obvenor.get2.passenger.promos.PromosActivity;
import com.obvenor.get2.passenger.services.LocationService;
import com.obvenor.get2.passenger.util.ActivityStack;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;
import com.obvenor.get2.passenger.widgets.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Home screen: the passenger's position on the map with the nearby drivers of the chosen vehicle
 * type, the pickup and drop-off, the fare estimate, booking now or later, and the menu.
 */
public class ActivityNearDriverMap extends BaseActivity implements View.OnClickListener, CarsMenu.OnClickListener {

    /**
     * Position of the chosen vehicle type in the vehicle list; CarsMenu sets it.
     */
    public static int driverIcon = 0;

    /**
     * Passed as the circle argument to both getNearbyDrivers and getDistance, so the two requests
     * use the same value.
     */
    private static final String CIRCLE = "10";

    private GoogleMap map;
    private Marker passengerMarker;
    /**
     * Markers drawn for drivers. Each getDrivers success removes them all before adding the new
     * set, so markers never pile up.
     */
    private List<Marker> driverMarkers = new ArrayList<>();
    /**
     * Null until getVehicles succeeds. showPassenger and onResume ask for drivers or an estimate
     * only once it is non-null.
     */
    private List<Vehicles> vehicles;
    private FontTextView pickupTv, dropOffTv, estimateTv;
    private EditText passengersEt;
    /**
     * Null means there is no usable fare for the current trip and vehicle, and the book button
     * refuses. It is cleared on a vehicle change, on reset and on a parse failure.
     */
    private DistanceAndDrivers estimate;
    /** The pushed offer of the driver now called: its booking reference. */
    private Bundle offer;
    private Dialogs bookingDialogs;
    /**
     * Text from the notes dialog, sent with both booking types. It keeps its value until the next
     * notes entry overwrites it.
     */
    private String note = "";
    /**
     * Date and time of a later booking. askDate builds it in two steps before bookLater reads it.
     */
    private Calendar laterTime;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every event arrives on the same action with an int tag. A missing tag gives -1,
            // which matches no case, so the event is ignored.
            switch (intent.getIntExtra("tag", -1)) {
                case LocationService.ACTION_UPDATE:
                    // Missing extras default to 0, which would place the marker at 0,0.
                    showPassenger(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
                    break;
                case GCMIntentService.ACTION_CALL_ACCEPTED:
                    bookingDialogs.dialogDismiss();
                    // Kept so that forwardCall can send this offer's refference_id if the
                    // passenger refuses it.
                    offer = intent.getBundleExtra("data");
                    startActivity(new Intent(ActivityNearDriverMap.this, AcceptNormalBooking.class).putExtra("data", offer)
                            .putExtra("dddddddddd", estimate == null ? "0" : estimate.getTotal()));
                    break;
                case GCMIntentService.ACTION_FORWARD_CALL:
                    forwardCall(intent.getBundleExtra("data"));
                    break;
                case GCMIntentService.ACTION_HOME_RESET:
                    resetHome();
                    break;
                case GCMIntentService.ACTION_JOB_SCHEDULE:
                    scheduleJob(intent.getStringExtra("driverEmail"), intent.getStringExtra("jobId"), intent.getStringExtra("jobTime"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_driver_map);
        setToolbar();
        setTitle(getString(R.string.app_title));
        bookingDialogs = new Dialogs(this);
        // showPassenger uses map a few lines below, so it must be fetched before the first marker
        // is drawn.
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_near_driver)).getMap();
        pickupTv = (FontTextView) findViewById(R.id.pickup_tv);
        dropOffTv = (FontTextView) findViewById(R.id.dropoff_tv);
        estimateTv = (FontTextView) findViewById(R.id.estimate_tv);
        passengersEt = (EditText) findViewById(R.id.passengers_et);
        pickupTv.setOnClickListener(this);
        dropOffTv.setOnClickListener(this);
        findViewById(R.id.book_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn).setOnClickListener(this);

        // Registered before any request starts, so broadcasts arriving during the first calls are
        // caught; onDestroy unregisters it.
        registerReceiver(receiver, new IntentFilter("com.update.location.upadting"));
        // GCM registration runs only when no registration id is stored yet.
        if (GCMRegistrar.getRegistrationId(this).equals(""))
            GCMRegistrar.register(this, GCMIntentService.GCM_KEY);
        // Starts from the last stored position so the map has a marker before the first update.
        // vehicles is still null here, so no drivers are requested yet.
        showPassenger(AppPreferences.getRecentLat(this), AppPreferences.getRecentLng(this));
        // getVehicles and getPassenger run side by side, and their replies can arrive in either
        // order.
        getVehicles();
        getPassenger();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are started again on every resume, so ACTION_UPDATE broadcasts keep
        // moving the marker.
        ActivityStack.getInstance(this).startServiceGetLocations();
        // The places screen writes the chosen names into the Singleton; reading them here shows
        // that choice once this screen is back in front.
        pickupTv.setText(Singleton.getInstance().get_FromName());
        dropOffTv.setText(Singleton.getInstance().get_toNAme());
        // An estimate is fetched only when both ends are chosen and the vehicle list has arrived.
        if (isTripChosen() && vehicles != null)
            getEstimate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * A trip counts as chosen when neither name still holds its CONST_TAP_TO_SELECT_* prompt,
     * which resetHome writes back.
     */
    private boolean isTripChosen() {
        return !AppConstants.CONST_TAP_TO_SELECT_PICKUP.equals(Singleton.getInstance().get_FromName())
                && !AppConstants.CONST_TAP_TO_SELECT_DROPOFF.equals(Singleton.getInstance().get_toNAme());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pickup_tv:
            case R.id.dropoff_tv:
                // Exactly one flag is set, telling the places screen whether the next pick fills
                // the pickup or the drop-off.
                Singleton.getInstance().setCheckFrom(view.getId() == R.id.pickup_tv);
                Singleton.getInstance().setCheckTo(view.getId() == R.id.dropoff_tv);
                ActivityStack.getInstance(this).startFourSquareActivity();
                break;
            case R.id.book_btn:
                // Booking depends on the estimate: bookNow sends its driver id and reference, and
                // bookLater sends its price.
                if (estimate == null) {
                    Toast.makeText(this, getString(R.string.select_trip), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The first button leads to an immediate booking and the second to a scheduled
                // one; the third only closes the dialog.
                bookingDialogs.callDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askNotes(false);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askNotes(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bookingDialogs.dialogDismiss();
                    }
                }, false);
                break;
            case R.id.menu_btn:
                showMenu(view);
                break;
        }
    }

    /**
     * CarsMenu reports the chosen vehicle type; its drivers replace the ones on the map.
     */
    @Override
    public void onClick(CarsMenu.Item item) {
        // Clearing the estimate first stops a fare for the old vehicle type from being booked
        // while the new one loads.
        estimate = null;
        getDrivers();
        if (isTripChosen())
            getEstimate();
    }

    private void showPassenger(double lat, double lng) {
        // Removing the old marker keeps exactly one passenger marker on the map.
        if (passengerMarker != null)
            passengerMarker.remove();
        LatLng latLng = new LatLng(lat, lng);
        passengerMarker = map.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_man_placed)));
        // Every update recentres the camera at zoom 15.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        // Drivers are refreshed on each new position once vehicle types are known, because the
        // driver icon is looked up in vehicles. getDrivers reads the position from AppPreferences,
        // not from these arguments.
        if (vehicles != null)
            getDrivers();
    }

    /**
     * The passenger's own record: its id is the passenger's side of every chat.
     */
    private void getPassenger() {
        getRestAdapter().create(GetPassenger.class).getPassenger(Utils.getUserMail(this), new Callback<Passenger>() {
            @Override
            public void success(Passenger passenger, Response response) {
                // Only a reply flagged by isType is stored; otherwise the stored user data stays
                // as it was.
                if (passenger.isType())
                    AppPreferences.setUserData(ActivityNearDriverMap.this, passenger.getName(), passenger.getMail(), "" + passenger.getUserID(), passenger.getfBId());
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.errorLog("passenger", error.getMessage());
            }
        });
    }

    private void getVehicles() {
        GetVehicles getVehicles = getRestAdapter().create(GetVehicles.class);
        getVehicles.getVehiclesList("getVehicleTypes", new Callback<VehicleList>() {
            @Override
            public void success(VehicleList vehicleList, Response response) {
                // A reply is taken only when it is flagged and holds at least one vehicle.
                // Otherwise the server's message is shown and vehicles stays null.
                if (vehicleList.isType() && vehicleList.getData() != null && vehicleList.getData().size() > 0) {
                    vehicles = vehicleList.getData();
                    for (Vehicles v : vehicles)
                        AppPreferences.setTips(ActivityNearDriverMap.this, v.getName(), v.getTip1(), v.getTip2(), v.getTip3(), v.getTip4());
                    // CarsMenu gets this activity as its listener, so a choice there calls
                    // onClick(CarsMenu.Item).
                    new CarsMenu(ActivityNearDriverMap.this, findViewById(R.id.cars_menu), ActivityNearDriverMap.this, vehicles);
                } else
                    Toast.makeText(ActivityNearDriverMap.this, vehicleList.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(ActivityNearDriverMap.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getDrivers() {
        GetDrivers getDrivers = getRestAdapter().create(GetDrivers.class);
        // Uses the stored position and the selected vehicle type, not the live marker position.
        getDrivers.getNearbyDrivers(Utils.getUserMail(this), "" + AppPreferences.getRecentLat(this), "" + AppPreferences.getRecentLng(this),
                AppPreferences.getVehicleSelected(this), CIRCLE, new Callback<DriversOnly>() {
                    @Override
                    public void success(DriversOnly driversOnly, Response response) {
                        // Old markers are removed before the null check, so a reply without data
                        // leaves no drivers on the map.
                        for (Marker marker : driverMarkers)
                            marker.remove();
                        driverMarkers.clear();
                        if (driversOnly.getData() == null)
                            return;
                        // driverIcon picks the vehicle whose name chooses the marker drawable, and
                        // every driver in one reply shares it.
                        int icon = Utils.getDriverMarker(vehicles.get(driverIcon).getName());
                        for (Driver driver : driversOnly.getData())
                            driverMarkers.add(map.addMarker(new MarkerOptions().position(new LatLng(driver.getLat(), driver.getLng()))
                                    .title(driver.getName()).icon(BitmapDescriptorFactory.fromResource(icon))));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Utils.errorLog("near drivers", error.getMessage());
                    }
                });
    }

    /**
     * Fare, road distance, travel time and the drivers to call for the chosen trip.
     */
    private void getEstimate() {
        final Singleton trip = Singleton.getInstance();
        GetDistance getDistance = getRestAdapter().create(GetDistance.class);
        getDistance.getDistance(Utils.getUserMail(this), "" + trip.getFromlat(), "" + trip.getFromLong(), "" + trip.getToLat(), "" + trip.getToLong(),
                trip.get_FromName(), trip.get_toNAme(), CIRCLE, AppPreferences.getVehicleSelected(this), 0.0, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        try {
                            String body = Utils.getBodyString(response);
                            // The same body is parsed twice: Gson fills the estimate used here,
                            // and a JSONObject is kept in the Singleton trip.
                            estimate = new Gson().fromJson(body, DistanceAndDrivers.class);
                            trip.setDistanceAndDriversJson(new JSONObject(body));
                            AppPreferences.setRoadDistance(ActivityNearDriverMap.this, estimate.getRoadDistance());
                            estimateTv.setText(AppPreferences.getCurrency(ActivityNearDriverMap.this) + estimate.getPrice() + "  "
                                    + estimate.getRoadDistance() + "  " + estimate.getTravelTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure leaves estimate null, so the book button refuses
                            // rather than using a stale fare.
                            estimate = null;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the estimate keeps whatever value it held before.
                        Toast.makeText(ActivityNearDriverMap.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private int getPassengers() {
        try {
            // Blank, non-numeric or below-one input all give 1. For example, "0" gives max(1, 0) =
            // 1, while "3" gives 3.
            return Math.max(1, Integer.parseInt(passengersEt.getText().toString().trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private void askNotes(final boolean later) {
        bookingDialogs.dialogDismiss();
        bookingDialogs.showNotesDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notes dialog passes the note through the clicked view's tag, and the string
                // concatenation turns a null tag into "null".
                note = "" + v.getTag();
                // Stores whether more than one passenger rides, along with the count; for example,
                // 3 stores true and 3.
                AppPreferences.setPassCountCheck(ActivityNearDriverMap.this, getPassengers() > 1, getPassengers());
                bookingDialogs.dialogDismiss();
                if (later)
                    askDate();
                else
                    bookNow();
            }
        }, null);
    }

    private void bookNow() {
        RequestNormalBooking booking = getRestAdapter().create(RequestNormalBooking.class);
        // Sends the driver id and reference from the current estimate, the tag for an immediate
        // job, the note and the passenger count.
        booking.booking(Utils.getUserMail(this), estimate.getDid(), estimate.getRefID(), AppConstants.TAG_NORMAL_JOB, note, "" + getPassengers(),
                new Callback<NormalBooking>() {
                    @Override
                    public void success(NormalBooking normalBooking, Response response) {
                        // Type 1 means the request went out and a driver's answer is awaited; any
                        // other type shows the server's message.
                        if (normalBooking.getType() == 1)
                            waitForDriver();
                        else
                            showNoDriver(normalBooking.getMessage());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(ActivityNearDriverMap.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void waitForDriver() {
        // If the timer runs out before a push event dismisses the dialog, the passenger is told
        // that no driver answered.
        bookingDialogs.showTimerDialog(this, new Dialogs.TimerListener() {
            @Override
            public void onFinish() {
                showNoDriver(getString(R.string.no_driver_msg));
            }
        });
    }

    private void showNoDriver(String msg) {
        bookingDialogs.dialogDismiss();
        bookingDialogs.showBehaveDialog(this, getString(R.string.no_driver_title), msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookingDialogs.dialogDismiss();
                // Retry fetches a fresh estimate, which carries new driver and reference ids for
                // the next booking.
                getEstimate();
            }
        }, true, null);
    }

    /**
     * The passenger refused the offer or let it run out: the call goes on to the next driver,
     * the one the refusal's reply names.
     */
    private void forwardCall(Bundle data) {
        // Needs both the push data and a stored offer; with no earlier acceptance there is no
        // reference to refuse, so the event is dropped.
        if (data == null || offer == null)
            return;
        RequestRefuseCall refuseCall = getRestAdapter().create(RequestRefuseCall.class);
        // The reference comes from the stored offer and the driver e-mail from this event.
        refuseCall.onResponse(Utils.getUserMail(this), data.getString("driver_email"), offer.getString("refference_id"), new Callback<RefuseCall>() {
            @Override
            public void success(RefuseCall refuse, Response response) {
                // Type 1 means the call moved on to another driver, so the waiting timer starts
                // again.
                if (refuse.getType() == 1)
                    waitForDriver();
                else
                    showNoDriver(refuse.getMessage());
            }

            @Override
            public void failure(RetrofitError error) {
                showNoDriver(getString(R.string.error_occured));
            }
        });
    }

    private void resetHome() {
        bookingDialogs.dialogDismiss();
        // Clearing the estimate along with the names stops a finished or scheduled trip from being
        // booked again.
        estimate = null;
        estimateTv.setText("");
        Singleton.getInstance().set_FromName(AppConstants.CONST_TAP_TO_SELECT_PICKUP);
        Singleton.getInstance().set_toNAme(AppConstants.CONST_TAP_TO_SELECT_DROPOFF);
        pickupTv.setText(Singleton.getInstance().get_FromName());
        dropOffTv.setText(Singleton.getInstance().get_toNAme());
    }

    private void askDate() {
        final Calendar now = Calendar.getInstance();
        // Both pickers open at the current date and time.
        bookingDialogs.showDatePicker(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // A fresh Calendar carries the current time of day until onTimeSet overwrites
                // hour, minute and second.
                laterTime = Calendar.getInstance();
                laterTime.set(year, month, day);
                // The time picker opens only after a date is picked; false asks for a 12-hour
                // clock.
                new TimePickerDialog(ActivityNearDriverMap.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        laterTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        laterTime.set(Calendar.MINUTE, minute);
                        laterTime.set(Calendar.SECOND, 0);
                        bookLater();
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
    }

    private void bookLater() {
        Singleton trip = Singleton.getInstance();
        AdvanceBooking advanceBooking = getRestAdapter().create(AdvanceBooking.class);
        // Formatting uses ADVANCE_JOB_DATE_FORMAT in Locale.US, so the text does not follow the
        // device locale. scheduleJob parses pushed job times with the same pattern.
        advanceBooking.scheduleJob(Utils.getUserMail(this),
                new SimpleDateFormat(AppConstants.ADVANCE_JOB_DATE_FORMAT, Locale.US).format(laterTime.getTime()),
                "" + trip.getFromlat(), "" + trip.getFromLong(), "" + trip.getToLat(), "" + trip.getToLong(),
                note, AppConstants.TAG_ADVANCE_JOB, "" + getPassengers(), trip.get_FromName(), trip.get_toNAme(), estimate.getPrice(),
                new Callback<CommonResponse>() {
                    @Override
                    public void success(CommonResponse commonResponse, Response response) {
                        Toast.makeText(ActivityNearDriverMap.this, commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        // The server's message is shown either way, but only a flagged success
                        // clears the trip.
                        if (commonResponse.isType())
                            resetHome();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(ActivityNearDriverMap.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A driver took the advance booking: the job is kept with its driver, and its alarm is set.
     */
    private void scheduleJob(String driverEmail, String jobId, String jobTime) {
        AdvanceJob job = new AdvanceJob();
        job.setJobId(jobId);
        job.setStartJobTime(jobTime);
        job.setAsignedDriver(driverEmail);
        AdvanceJob.addAdvancedJob(this, job);
        // The alarm time comes from jobTime parsed with the pattern bookLater formats with, and
        // jobId ties the alarm to the stored job.
        Utils.setJobAlarm(this, Utils.getDateFromString(AppConstants.ADVANCE_JOB_DATE_FORMAT, jobTime).getTimeInMillis(), jobId, job.getTollFee());
    }

    private void showMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.home_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityStack stack = ActivityStack.getInstance(ActivityNearDriverMap.this);
                switch (item.getItemId()) {
                    case R.id.menu_profile:
                        stack.startPassengerProfile();
                        break;
                    case R.id.menu_inbox:
                        stack.startInboxActivity();
                        break;
                    case R.id.menu_history:
                        stack.startPassengerHistoryActivity();
                        break;
                    case R.id.menu_promos:
                        startActivity(new Intent(ActivityNearDriverMap.this, PromosActivity.class));
                        break;
                    case R.id.menu_cards:
                        stack.startActivityPayWithCard(ActivityPayWithCard.KEY_FROM_DRAWER);
                        break;
                    case R.id.menu_how:
                        stack.startHowitworksActivity();
                        break;
                    case R.id.menu_share:
                        stack.startSocialMediaSharingActivity();
                        break;
                    case R.id.menu_legal:
                        showLegal();
                        break;
                    case R.id.menu_logout:
                        logOut();
                        break;
                }
                // Returning true marks every item as handled, including ids that match no case.
                return true;
            }
        });
        menu.show();
    }

    private void showLegal() {
        // A separate Dialogs instance, so the legal dialog neither closes nor replaces a booking
        // dialog held by bookingDialogs.
        final Dialogs legal = new Dialogs(this);
        legal.showLegalDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                legal.dialogDismiss();
                startActivity(new Intent(ActivityNearDriverMap.this, TermsAndConditions.class));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                legal.dialogDismiss();
                startActivity(new Intent(ActivityNearDriverMap.this, PrivacyPolicy.class));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                legal.dialogDismiss();
                startActivity(new Intent(ActivityNearDriverMap.this, DisabilityPolicy.class));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                legal.dialogDismiss();
            }
        });
    }

    private void logOut() {
        RequestLogOut requestLogOut = getRestAdapter().create(RequestLogOut.class);
        requestLogOut.logOut(Utils.getUserMail(this), new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                // Local login state is cleared only after the server confirms; on failure the user
                // stays logged in.
                AppPreferences.setLoggedIn(ActivityNearDriverMap.this, false);
                AppPreferences.setFacebookLoggedIn(ActivityNearDriverMap.this, false);
                AppPreferences.setUserEmail(ActivityNearDriverMap.this, "");
                LoginManager.getInstance().logOut();
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to the map after logout.
                startActivity(new Intent(ActivityNearDriverMap.this, ActivityLoginAndFacebook.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(ActivityNearDriverMap.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
