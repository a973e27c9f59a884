/*
 * Takes one high-accuracy fused location fix, shares it inside the app, posts it to the back
 * office and then stops itself. onCreate builds the HTTP client, the POST request and the Google
 * API client. onStartCommand creates the listener and connects, and onConnected registers that
 * listener, so the listener must exist before the connection completes. The first non-null fix is
 * saved to lat and lng, broadcast, stored in preferences and handed to an AsyncTask that sends it
 * as a form POST. stopSelf then leads to onDestroy, which removes the updates and disconnects.
 */
package com.obvenor.get2.passenger.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvenor.get2.passenger.activities.ActivityDriverAccept;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public LocationManager locationManager;
    public Location previousBestLocation = null;
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ACCURACY = "accuracy";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_BEARING = "bearing";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_TIME = "time";
    private MyLocationListener listener;
    /**
     * Two minutes in milliseconds (120000), the age gap past which isBetterLocation decides on
     * time alone.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Last fix written by the listener; the upload task reads these fields whenever no journey is
     * running.
     */
    private double lat, lng;
    private GoogleApiClient mGoogleApiClient;
    int counter = 0;
    public static final int ACTION_UPDATE = 1000020;
    /**
     * One client and one POST request exist per service instance and are reused by every upload
     * task, each task replacing the request body before it executes.
     */
    private HttpClient _clinetPass;
    private HttpPost _postPass;
    public static final String BROADCAST_ACTION = "Hello World";
    Intent intent;

    public void onCreate() {
        super.onCreate();
        this._clinetPass = new DefaultHttpClient();
        // The endpoint base comes from the get2.backoffice.url system property, with a built-in
        // default used when it is unset.
        this._postPass = new HttpPost(System.getProperty("get2.backoffice.url", "https://203.0.113.10/get2_backoffice_new") + "/webservices/update_passenger_location.php");
        // Registers this service for both kinds of connection callback; connect is called only
        // later, in onStartCommand.
        this.mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _sp.edit();
        // Created before connect so that onConnected always has a non-null listener to register.
        this.listener = new MyLocationListener();
        this.mGoogleApiClient.connect();
        // Restart behavior after the process is killed is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound and runs only when started.
        return null;
    }

    /**
     * Decides whether a new fix should replace the current best one. A missing best, a fix more
     * than two minutes newer or a more accurate fix wins, and a fix more than two minutes older
     * loses. Otherwise a newer fix wins if it is not less accurate, or if it is at most 200 less
     * accurate and comes from the same provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        boolean isSignificantlyNewer;
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > TWO_MINUTES) {
            isSignificantlyNewer = true;
        } else {
            isSignificantlyNewer = false;
        }
        boolean isSignificantlyOlder;
        if (timeDelta < -TWO_MINUTES) {
            isSignificantlyOlder = true;
        } else {
            isSignificantlyOlder = false;
        }
        boolean isNewer;
        if (timeDelta > 0) {
            isNewer = true;
        } else {
            isNewer = false;
        }
        // Example: a fix taken three minutes later gives a delta of 180000, which is above 120000,
        // so it wins whatever its accuracy.
        if (isSignificantlyNewer) {
            return true;
        }
        boolean isLessAccurate;
        boolean isMoreAccurate;
        boolean isSignificantlyLessAccurate;
        if (isSignificantlyOlder) {
            return false;
        }
        // Accuracy is a radius, so a positive delta means the new fix is worse; the float
        // difference is truncated to int. A fix 30 seconds newer with accuracy 350 against 100
        // gives 250, which is above 200, so every later check fails and false is returned.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        if (accuracyDelta > 0) {
            isLessAccurate = true;
        } else {
            isLessAccurate = false;
        }
        if (accuracyDelta < 0) {
            isMoreAccurate = true;
        } else {
            isMoreAccurate = false;
        }
        if (accuracyDelta > 200) {
            isSignificantlyLessAccurate = true;
        } else {
            isSignificantlyLessAccurate = false;
        }
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null providers count as the same, while a null against a non-null name does not.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        } else {
            return provider1.equals(provider2);
        }
    }

    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {

            // Null fixes are ignored, so the service keeps running until a non-null one arrives.
            if(loc != null){
                lat = loc.getLatitude();
                lng = loc.getLongitude();

                // Trip tracking gets the fix only while the boarded flag in preferences is set.
                if (AppPreferences.isDriverBoarded(getApplicationContext()))
                    Utils.locationChangedOnTrip(getApplicationContext(), loc);

                // The broadcast carries the ACTION_UPDATE tag plus lat and lng as doubles for
                // receivers inside the app.
                Intent intent = new Intent("com.update.location.upadting");
                intent.putExtra("tag", ACTION_UPDATE);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                Log.i("LocationBroadcast: ", "called.");
                sendBroadcast(intent);
                AppPreferences.setRecentLocation(getApplicationContext(), loc.getLatitude(), loc.getLongitude());
                // The upload runs off the main thread and reads lat and lng from the fields set
                // just above.
                new updatePassengerLocation().execute("");
                // Stopping after the first usable fix makes each start yield a single update;
                // onDestroy then withdraws the location request.
                stopSelf();
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Runs the given task on a new thread that starts at once, and returns the thread so the
     * caller can join or track it.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        Thread t = new Thread() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                }
            }
        };
        t.start();
        return t;
    }

    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that onConnected registered.
        LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this.listener);
        this.mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    public void onConnected(Bundle arg0) {
        // High accuracy with a 100 ms interval gets a fix quickly; the listener stops the service
        // after the first one anyway.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);
        LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, mLocationRequest, this.listener);
    }


    @Override
    public void onConnectionSuspended(int arg0) {

    }

    private class updatePassengerLocation extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            System.out.println("service location:on pre");
        }


        protected JSONObject doInBackground(String... args) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // During a journey the coordinates come from the static values held by
            // ActivityDriverAccept rather than from this service's own fix.
            if(ActivityDriverAccept.JOURNEY_STARTED){
                nameValuePairs.add(new BasicNameValuePair("txtb_latit", "" + ActivityDriverAccept.LATITUDE));
                nameValuePairs.add(new BasicNameValuePair("txtb_longi", "" + ActivityDriverAccept.LONGITUDE));
            }else {
                nameValuePairs.add(new BasicNameValuePair("txtb_latit", "" + lat));
                nameValuePairs.add(new BasicNameValuePair("txtb_longi", "" + lng));
            }

            // The user's email identifies the passenger to the endpoint, in the form field
            // txtb_email.
            nameValuePairs.add(new BasicNameValuePair("txtb_email", "" + Utils.getUserMail(LocationService.this)));
            Log.e("Passenger Email : ", "" + Utils.getUserMail(LocationService.this));

            try {
                // If encoding fails, the error is only printed and execution goes on to the send
                // step.
                _postPass.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            HttpResponse response = null;
            try {
                // On an IOException the response stays null; the status check below then throws,
                // the outer catch absorbs it and the task returns null.
                response = _clinetPass.execute(_postPass);
            } catch (IOException e1) {

                e1.printStackTrace();
            }
            try {
                // A JSONObject is returned only for status 200 with a non-blank body that parses
                // as JSON; every other outcome ends in null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity resEntity = response.getEntity();
                    String result = null;
                    try {
                        result = EntityUtils.toString(resEntity);
                    } catch (ParseException | IOException e1) {
                        e1.printStackTrace();
                    }

                    if (StringUtils.isNotBlank(result)) {
                        try {
                            return new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
                // something went wrong. connect and download failed(http failure)
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The server reply, or null, is only logged and is not used anywhere else.
            Log.e("Passenger Location", jsonObject + "");
        }
    }
}
