/*
 * Receives push messages, routes each one by its "Message" extra to preference updates, tagged
 * broadcasts and status-bar notifications, and records the device registration id. onMessage
 * compares the Message text and, for each match, writes trip state through AppPreferences or the
 * shared-preferences editor, then broadcasts an Intent whose "tag" extra tells listeners which
 * event happened. A Chat message starts an asynchronous fetch whose callback, onResponseGetChat,
 * stores the message and then either plays a sound and broadcasts CHAT_UPDATE or posts a
 * notification. The editor field _ed is created in onMessage and reused by that callback, so
 * onMessage must have run first on the same instance.
 */
package com.obvenor.get2.passenger;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.obvenor.get2.passenger.activities.ActivityDriverAccept;
import com.obvenor.get2.passenger.activities.AdminNotification;
import com.obvenor.get2.passenger.activities.PaymentDetailsActivity;
import com.obvenor.get2.passenger.chat.ChatActivity11;
import com.obvenor.get2.passenger.network.request.RequestChatHistory;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.MyApplication;
import com.obvenor.get2.passenger.util.Utils;
import com.google.android.gcm.GCMBaseIntentService;
import com.ubertesters.common.utils.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The GCM base service calls the on* hooks below for registration, incoming messages and errors.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Sender id passed to the base constructor; registration is made against this value.
     */
    public static final String GCM_KEY = "YOUR_GCM_SENDER_ID";
    /**
     * Broadcast action for trip-progress events (arrived, boarding, end, cancel, tripped); the
     * event kind travels in the "tag" extra.
     */
    public static final String TRACKING_RECEIVER = "com.get2.get2.passenger.tracking_receiver";
    /**
     * Broadcast action that tells an open chat screen to append a message; it is sent only when
     * that screen shows the same receiver ids as the incoming message.
     */
    public static final String CHAT_UPDATE = "com.sgtaxi.get2.get2.passenger.GCMIntentService.action.CHAT_UPDATE";

    /**
     * Values put in the "tag" extra of broadcasts so receivers can tell events apart; receivers
     * compare them as plain ints.
     */
    public static final int ACTION_CALL_ACCEPTED = 22561;
    public static final int ACTION_DRIVER_ARRIVED = 12579;
    public static final int ACTION_START_BOARDING = 22571;
    public static final int ACTION_END_BOARDING = 22573;
    public static final int ACTION_FORWARD_CALL = 92431;

    public static final int ACTION_TREEPED_CALL = 22577;
    public static final int ACTION_CANCEL_BOARDING = 22575;

    /**
     * Player for the in-chat alert sound; it is set back to null once playback completes and the
     * player is released.
     */
    private MediaPlayer mPlayer;
    public static final int ACTION_HOME_RESET = 59731;

    public static final int ACTION_JOB_SCHEDULE = 83738;

    public static String recieverID;

    /**
     * Editor on the default shared preferences, opened anew in each onMessage call;
     * onResponseGetChat later writes through it, so it must already be set when that callback
     * runs.
     */
    private SharedPreferences.Editor _ed;
    private String driver_email;

    // Use your PROJECT ID from Google API into GCM_KEY
    public GCMIntentService() {
        super(GCM_KEY);
    }


    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // The empty-string prefix turns a null id into the text "null" instead of passing null on.
        Singleton.getInstance().setRegId("" + registrationId);
        Utils.updateGcmKey(context, registrationId);
    }

    /**
     * Nothing is done on unregistration, so the singleton and the stored key keep the old id.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Messages without a "Message" extra are ignored entirely, because every branch below keys
        // off that one string.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("Message") != null) {
            SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The editor is kept in a field so the asynchronous chat callback can commit through
            // it.
            _ed = _sp.edit();
            Log.i("Notification Message: ", intent.getExtras().toString());

            // compareTo(...) == 0 is an exact, case-sensitive match; only the admin branch at the
            // end ignores case.
            if (intent.getExtras().getString("Message").compareTo("Driver Respond For Call") == 0) {
                // Call accepted: the job is marked Normal and the whole extras bundle is
                // forwarded, so the listener reads the driver details from it.
                AppPreferences.setJobType(context, "Normal");
                Intent i1 = new Intent("com.update.location.upadting");
                i1.putExtra("tag", ACTION_CALL_ACCEPTED);
                i1.putExtra("data", intent.getExtras());
                sendBroadcast(i1);

                Log.i("travel_time", intent.getExtras().getString("travel_time", "0").replace(" min", ""));
                Log.i("Refference ID: ", intent.getExtras().getString("refference_id", "0"));

                // Strips the unit, so "12 min" is saved as "12"; a missing value is saved as "0".
                _ed.putString("travel_time", intent.getExtras().getString("travel_time", "0").replace(" min", ""));
                _ed.commit();

                System.out.println("Call accepted :yes " + intent.getExtras());
            }

            else if (intent.getExtras().getString("Message").compareTo("Driver found Successfully") == 0){
                // A schedule broadcast goes out only when driver email, job id and job time are
                // all non-empty; otherwise the three values are only logged.
                if (!StringUtils.isNullOrEmpty(intent.getExtras().getString("driverEmail")) && !StringUtils.isNullOrEmpty(intent.getExtras().getString("jobId")) && !StringUtils.isNullOrEmpty(intent.getExtras().getString("jobTime"))) {
                    Intent i1 = new Intent("com.update.location.upadting");
                    i1.putExtra("tag", ACTION_JOB_SCHEDULE);
                    i1.putExtra("driverEmail", intent.getExtras().getString("driverEmail"));
                    i1.putExtra("jobId", intent.getExtras().getString("jobId"));
                    i1.putExtra("jobTime", intent.getExtras().getString("jobTime"));
                    Utils.infoLog("AdvanceBookingSchedule: ","driverEmail:"+intent.getExtras().getString("driverEmail") + " JobId: " + intent.getExtras().getString("jobId") + " JobTime: " + intent.getExtras().getString("jobTime"));
                    sendBroadcast(i1);
                } else {
                    Utils.infoLog("AdvanceBookingScheduleElse: ","driverEmail:"+intent.getExtras().getString("driverEmail") + " jobId: " + intent.getExtras().getString("jobId") + " jobTime: " + intent.getExtras().getString("jobTime"));
                }
            }

            else if (intent.getExtras().getString("Message").compareTo("Driver Arrived") == 0) {
                // The job type comes from the push's "type" extra, so it can overwrite the Normal
                // value set when the call was accepted.
                AppPreferences.setJobType(context, intent.getStringExtra("type"));
                // A notification is posted only while ActivityDriverAccept reports it is not
                // showing; when it is showing, the broadcast alone updates that screen.
                if(!ActivityDriverAccept.activityDriverAcceptStatus) {
                    createNotification(getString(R.string.app_name), intent.getExtras().getString("Message"));
                }

                AppPreferences.setStartTrip(context, true);

                Intent i1 = new Intent(TRACKING_RECEIVER);
                i1.putExtra("tag", ACTION_DRIVER_ARRIVED);
                sendBroadcast(i1);
            }

            else if (intent.getExtras().getString("Message").compareTo("Driver Boarding") == 0) {
                AppPreferences.setJobType(context, intent.getStringExtra("type"));
                // Records the trip start in milliseconds; together with the end time saved on
                // Driver End Ride, the two bracket the trip.
                AppPreferences.setStartTripTime(getApplicationContext(), System.currentTimeMillis());
                if(!ActivityDriverAccept.activityDriverAcceptStatus) {
                    // This fixed text makes createNotification use id 1050 instead of 1090, so the
                    // start and arrival alerts do not replace each other.
                    createNotification(getString(R.string.app_name), "Driver Start Trip");

                }
                AppPreferences.setDriverBoarding(getApplicationContext(), true);

                Intent i1 = new Intent(TRACKING_RECEIVER);
                i1.putExtra("tag", ACTION_START_BOARDING);
                sendBroadcast(i1);
            }

            else if (intent.getExtras().getString("Message").compareTo("Chat") == 0) {
                Log.i("Chat Message", intent.getExtras().getString("Message"));
                String chat_id = intent.getExtras().getString("chat_id");
                String type = intent.getExtras().getString("Type");
                // The payload carries only a chat id; the message itself is fetched from the
                // server and handled in onResponseGetChat.
                getChatWithRetrofit(chat_id);
            }

            else if (intent.getExtras().getString("Message").compareTo("Driver End Ride") == 0) {
                // Clears the boarding flag that Driver Boarding set, then stamps the end time.
                AppPreferences.setDriverBoarding(context, false);
                AppPreferences.setEndTripTime(context, System.currentTimeMillis());

                Utils.print("TotalDistance: " + AppPreferences.getTotalDistanceMeters(context));
                if(!ActivityDriverAccept.activityDriverAcceptStatus) {
                    // The end-of-ride notification opens PaymentDetailsActivity rather than the
                    // driver screen.
                    createNotForEndRide(getString(R.string.app_name), intent.getExtras().getString("Message"));
                }
                Intent i1 = new Intent(TRACKING_RECEIVER);
                i1.putExtra("tag", ACTION_END_BOARDING);
                sendBroadcast(i1);
            }
            else if (intent.getExtras().getString("Message").compareTo("Driver End Ride Cancelled") == 0) {
                // This flag is written to the default preferences directly under a literal key,
                // not through AppPreferences.
                _ed.putBoolean("driver_end_ride_cancelled",true);
                _ed.commit();

                Intent i1 = new Intent(TRACKING_RECEIVER);
                i1.putExtra("tag", ACTION_CANCEL_BOARDING);
                sendBroadcast(i1);
            }

            else if (intent.getExtras().getString("Message").compareTo("Driver Tripped Call") == 0) {
                // The message id is both stored under DriverTrippedCallMessage and sent with the
                // broadcast.
                String msgId = intent.getExtras().getString("Msg_id");
                String driverID = intent.getExtras().getString("txtb_did");
                _ed.putBoolean("DriverTripedCall",true);
                _ed.putString("DriverTrippedCallMessage",msgId);
                _ed.commit();

                // Both resume-last-trip flags are cleared along with setting the tripped flag.
                AppPreferences.setResumeLastTrip(context,false);
                AppPreferences.setResumeLastTripEnd(context,false);

                Intent i1 = new Intent(TRACKING_RECEIVER);
                i1.putExtra("tag", ACTION_TREEPED_CALL);
                i1.putExtra("DriverTrippedCallMessage", msgId);
                sendBroadcast(i1);
           }

            else if (intent.getExtras().getString("Message").compareTo("Driver_Confirm_booking") == 0) {
                // Any status other than exactly "Confirmed" counts as a cancellation; each outcome
                // sets its own key, and neither branch clears the other key.
                String Status = intent.getExtras().getString("Call_status");
                if (Status.compareTo("Confirmed")==0) {
                    _ed.putBoolean("Driver_Confirm_booking", true);
                    _ed.commit();
                }
                else{
                    _ed.putBoolean("Driver_Cancel_booking", true);
                    _ed.commit();
                }
            }

            else if (intent.getExtras().getString("Message").compareToIgnoreCase("west Message")==0){
                NotificationManager nManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The sound is addressed as a raw resource id inside this package's resources.
                Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131099648");
                NotificationCompat.Builder b=new NotificationCompat.Builder(this.getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("" + intent.getExtras().getString("data"))
                        .setSound(soundUri)
                        .setAutoCancel(true);
                Intent dialogIntent = new Intent(getApplicationContext(), AdminNotification.class);
                dialogIntent.putExtra("title", "Get2 Admin");
                dialogIntent.putExtra("msg", "" + intent.getExtras().getString("data"));
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target
                // activity, so a newer admin message replaces the extras of an older pending tap.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                b.setContentIntent(contentIntent);
                // The fixed id 42001 means each admin message replaces the previous one in the
                // status bar.
                nManager.notify(42001, b.build());
            }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Keeps the base class's decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }
    private void getChatWithRetrofit(String chatId) {
        // Builds the request interface from the application's shared RestAdapter; the call is
        // asynchronous, so this method returns before the response arrives.
        RequestChatHistory requestChatHistory = ((MyApplication) getApplication()).getRestAdapter().create(RequestChatHistory.class);
        requestChatHistory.requestGetChat(chatId, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    // The body is read as text and parsed; malformed JSON or a read failure is
                    // only printed, and no chat update follows.
                    onResponseGetChat(new JSONObject(Utils.getBodyString(response)));
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }

            // A network failure is dropped, with no retry and no notice.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void onResponseGetChat(JSONObject response) {

        // Every field starts as null, so a parse failure partway through leaves the later fields
        // null.
        String sender = null,message = null,type = null,time=null,imgUrl=null,reciversIds=null,UserType = null;

        if (response != null) {
            try {
                Log.i("Recived Message",""+response);
                // sender and message are read first, so if a later key is missing they stay set
                // and the display step below still runs with the remaining fields null, while
                // nothing is saved.
                sender = response.getString("txtb_name") ;
                message = response.getString("txtb_msg");
                UserType = response.getString("user_type");
                // Exactly "p" maps to Passenger; any other value, including an empty one, maps to
                // Driver.
                if (UserType.equals("p")){
                    UserType = "Passenger";
                }
                else {
                    UserType = "Driver";
                }
                time = response.getString("txtb_time");
                type = response.getString("chat_type");
                imgUrl = ""+response.getString("txtb_image");
                reciversIds = response.getString("txtb_rid");
                // The latest message overwrites the previous one in the default preferences;
                // commit writes synchronously.
                _ed.putString("sender",sender);
                _ed.putString("message",message);
                _ed.putString("userType",UserType);
                _ed.putString("chatType",type);
                _ed.putString("imgUrl",imgUrl);
                _ed.putString("receiverId",reciversIds);
                _ed.putString("time", time);
                _ed.commit();

            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            if (sender != null && message != null)

            {
                // Three outcomes: chat open on the same conversation gives a sound plus a
                // CHAT_UPDATE broadcast; chat open on another conversation, or chat closed, gives
                // notification 1010.
                if (isRunning()) {
                    // equals is called on ChatActivity11's static receiver ids, so that field must
                    // be non-null whenever the chat is marked running.
                    if (ChatActivity11.reciverIds.equals(reciversIds)) {
                        // A new player is created for each message, and the completion listener
                        // releases it so players do not pile up.
                        mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.chat_alert_sound);
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                                mp.release();
                                mPlayer = null;
                            }
                        });
                        mPlayer.start();

                        Intent updateChatIntent = new Intent(CHAT_UPDATE);
                        updateChatIntent.putExtra("name", sender);
                        updateChatIntent.putExtra("message", message);
                        updateChatIntent.putExtra("message_type", type);
                        updateChatIntent.putExtra("time",time);
                        updateChatIntent.putExtra("sender_img",imgUrl);
                        sendBroadcast(updateChatIntent);
                    }
                    else {
                        // Same notification as in the closed-chat case below, so a tap opens
                        // ChatActivity11 on the sender's conversation.
                        NotificationManager nManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131099648");
                        NotificationCompat.Builder b=new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle("Message from "+ UserType)
                                .setContentText(""+sender)
                                .setSound(soundUri)
                                .setAutoCancel(true);

                        Intent targetIntent = new Intent(getApplicationContext(), ChatActivity11.class);
                        targetIntent.putExtra("RECIVER_IDS",reciversIds);
                        targetIntent.putExtra("name", sender);
                        targetIntent.putExtra("message", message);
                        targetIntent.putExtra("message_type", type);
                        targetIntent.putExtra("time",time);
                        targetIntent.putExtra("sender_img",imgUrl);
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        b.setContentIntent(contentIntent);
                        // Every chat notification shares id 1010, so only the newest one stays
                        // visible.
                        nManager.notify(1010, b.build());

                    }
                }
                else {
                    Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131099648");
                    NotificationCompat.Builder b=new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("Message from "+ UserType)
                            .setContentText(""+sender)
                            .setSound(soundUri)
                            .setAutoCancel(true);

                    // The extras repeat those of the CHAT_UPDATE broadcast, plus RECIVER_IDS,
                    // which is handed to ChatActivity11.
                    Intent targetIntent = new Intent(getApplicationContext(), ChatActivity11.class);
                    targetIntent.putExtra("RECIVER_IDS",reciversIds);
                    targetIntent.putExtra("name", sender);
                    targetIntent.putExtra("message", message);
                    targetIntent.putExtra("message_type", type);
                    targetIntent.putExtra("time",time);
                    targetIntent.putExtra("sender_img",imgUrl);
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    b.setContentIntent(contentIntent);


                    NotificationManager nManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Same shared id 1010 as in the open-chat case.
                    nManager.notify(1010, b.build());

                }

            }
        } else {
            // Reached only for a null response; the one caller in this class always passes a
            // freshly parsed object.
            Toast.makeText(getApplicationContext(), "Check your internet",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whether the chat screen is open, as held in the static flag on ChatActivity11.
     */
    public boolean isRunning(){
        return ChatActivity11.isChatRunning;
    }

    /**
     * Builds a dialog on the service context; the system-alert window type lets it appear without
     * an activity, which Android permits only with the overlay permission.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog d = new AlertDialog.Builder(GCMIntentService.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // The window type is set between create() and show() so it applies before the window is
        // added.
        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();
    }

    /**
     * Same dialog as showAlertDialog, but built on the context the caller supplies.
     */
    public void showEndofRideDialog(String title, String message,Context context) {
        AlertDialog d = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();
    }

    /**
     * The title argument goes only into the launch extras for ActivityDriverAccept; the visible
     * title is always the app name.
     */
    private void createNotification(String tittle, String msgText) {
        NotificationManager nManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131099648");
        NotificationCompat.Builder b=new NotificationCompat.Builder(this.getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("" + msgText)
                .setSound(soundUri)
                .setAutoCancel(true);

        Intent dialogIntent = new Intent(getApplicationContext(), ActivityDriverAccept.class);
        dialogIntent.putExtra("title", tittle);
        dialogIntent.putExtra("msg", "" + msgText);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(contentIntent);
        // Example: "Driver Start Trip" posts under 1050 and "Driver Arrived" under 1090; each
        // replaces any earlier notification with the same id.
        if(msgText.equalsIgnoreCase("Driver Start Trip")) {
            nManager.notify(1050, b.build());
        } else
        {
            nManager.notify(1090, b.build());
        }
    }

    /**
     * Posts under id 1060, so a new end-of-ride notice replaces the last one; a tap opens
     * PaymentDetailsActivity with the title and message as extras.
     */
    private void createNotForEndRide(String tittle, String msgText) {
            NotificationManager nManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131099648");
            NotificationCompat.Builder b=new NotificationCompat.Builder(this.getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("" + msgText)
                    .setSound(soundUri)
                    .setAutoCancel(true);

        Intent dialogIntent = new Intent(getApplicationContext(), PaymentDetailsActivity.class);
        dialogIntent.putExtra("title", tittle);
        dialogIntent.putExtra("msg", "" + msgText);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(contentIntent);
        nManager.notify(1060, b.build());
    }
}
