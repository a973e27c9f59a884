/*
 * Shows one chat conversation: it loads the history through a Retrofit request, adds messages that
 * arrive as a local broadcast while the screen is in front, and sends text or recorded voice
 * messages. The send button does two jobs: with text typed it sends, and with an empty box a press
 * and hold records audio into a file, which the OK button then uploads. chatMessagesList is the
 * adapter's backing list, and every path that changes it then calls notifyDataSetChanged and
 * scrollDown. The static reciverIds and isChatRunning are shared with other screens, and
 * isChatRunning is also copied into the default SharedPreferences. Voice playback uses a single
 * MediaPlayer at a time, guarded by isMsgPlaying.
 */
package com.obvenor.get2.passenger.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.RequestChatHistory;
import com.obvenor.get2.passenger.network.request.RequestSendMessage;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.MyApplication;
import com.obvenor.get2.passenger.util.Utils;
import com.obvenor.get2.passenger.widgets.FontButton;
import com.obvenor.get2.passenger.widgets.FontTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity registers itself as the MediaPlayer prepared listener, so a voice row starts
 * playing only once prepareAsync has finished in onPrepared.
 */
public class ChatActivity11 extends Activity implements
        MediaPlayer.OnPreparedListener {
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";

    /**
     * Set true at the end of startRecording whether or not prepare and start succeeded;
     * stopRecording reads it to choose between stopping the recorder and only releasing it.
     */
    private boolean isRecording = false;
    private MediaRecorder recorder = null;
    private Chronometer counter;
    private ImageView btnRecord;
    /**
     * Index into both output_formats and file_exts, which are kept in the same order so one index
     * pairs a container with its extension: 0 gives MPEG_4 with ".mp4", 1 gives THREE_GPP with
     * ".3gp".
     */
    private int currentFormat = 0;
    private MediaPlayer mPlayer;
    private TextView txtMessageVoice;
    /**
     * Makes a click on a voice row either start playback (false) or stop the current player
     * (true); it is cleared when playback is stopped or completes.
     */
    private boolean isMsgPlaying = false;
    private FontButton oK, cancel;
    private RelativeLayout voiceDialog;

    /**
     * Written by getFilename each time a recording starts and read by the OK button to upload and
     * show the file, so it always names the most recent recording.
     */
    private String filePath;

    private ListView messagesContainer;
    private Button sendButton;
    private EditText messageEditText;
    private ChatAdapter adapter;
    /**
     * Static, so it outlives this activity; read by the history request and every send, and
     * replaced by the RECIVER_IDS extra, by onActivityResult and by the txtb_rid field of each
     * send response.
     */
    public static String reciverIds = null;
    /**
     * isChatRunning is true from onCreate/onResume until onPause; isFromInbox is read once by
     * initViews and reset there.
     */
    public static boolean isChatRunning = false, isFromInbox = false;
    private static boolean isFromMap = false;
    public static boolean isFromHistory = false, isFromCalling = false,
            isFromGroup = false;
    private ChatServiceReceiver chatReceiver;
    /**
     * One editor is kept for the whole activity; the put in onCreate is only written out by the
     * commit in onResume, which always follows onCreate.
     */
    private SharedPreferences.Editor _ed;
    private SharedPreferences _sp;

    @SuppressLint("InlinedApi")
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP };
    private String[] file_exts = { AUDIO_RECORDER_FILE_EXT_MP4,
            AUDIO_RECORDER_FILE_EXT_3GP };

    private boolean isGreen = false, groupAdd = false;
    /**
     * The adapter is built on this exact list, so it is only cleared and appended to, never
     * replaced; each change must be followed by notifyDataSetChanged for the ListView to redraw.
     */
    private ArrayList<ChatMessage> chatMessagesList = new ArrayList<ChatMessage>();

    /**
     * Copies every entry of the bundle into the intent; this activity later reads RECIVER_IDS,
     * name, sender, message, time, message_type and sender_img from it.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChatActivity11.class);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // The default preferences give the user's "name" and "Image" for outgoing rows, "EMAIL"
        // for logging, and hold the copied isChatRunning flag.
        _sp = PreferenceManager.getDefaultSharedPreferences(this);
        _ed = _sp.edit();

        // reciverIds is replaced only when the intent carries extras; otherwise the static keeps
        // the value left by an earlier chat.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Log.i("chat reference id: ",
                        getIntent().getStringExtra("RECIVER_IDS"));
                reciverIds = getIntent().getStringExtra("RECIVER_IDS");
            }
        }

        isChatRunning = true;

        initViews();

        // Not committed here; the commit in onResume writes this value out.
        _ed.putBoolean("isChatRunning", true);

        ImageView tvBack = (ImageView) findViewById(R.id.back);

        tvBack.setVisibility(View.VISIBLE);

        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, where a new receiver is made each time, so
        // broadcasts are received only while the activity is in front; messages arriving while
        // paused are not added to this list.
        unregisterReceiver(chatReceiver);
        isChatRunning = false;
        _ed.putBoolean("isChatRunning", false);
        _ed.commit();
    }

    @Override
    protected void onResume() {
        // Removes the posted notification with that id through Utils before the chat is shown
        // again.
        Utils.cancelNoti(1010, ChatActivity11.this);
        isChatRunning = true;

        _ed.putBoolean("isChatRunning", true);
        _ed.commit();
        IntentFilter chatFilter = new IntentFilter(
                "com.sgtaxi.get2.get2.passenger.GCMIntentService.action.CHAT_UPDATE");

        chatReceiver = new ChatServiceReceiver();

        // RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from this
        // app; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatReceiver, chatFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatReceiver, chatFilter);
        }
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open voice panel instead of leaving. Cancel becomes visible only
        // after the finger is lifted, and stopRecording has already run by then, so this second
        // call finds recorder null and only resets the fields.
        if (voiceDialog.getVisibility() == View.VISIBLE) {
            if (cancel.getVisibility() == View.VISIBLE)
                try {
                    stopRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            dismissVoiceDialog();
        }

        else
            super.onBackPressed();
    }

    /**
     * Each CHAT_UPDATE broadcast adds one incoming row built from the extras name, message, time,
     * message_type and sender_img.
     */
    public class ChatServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("name");
            String message = intent.getStringExtra("message");
            String time = intent.getStringExtra("time");
            String type = intent.getStringExtra("message_type");
            String img = intent.getStringExtra("sender_img");
            try {
                String date = "";
                // The time extra holds the date as its first space-separated token and the clock
                // time after it: "A B C" gives date "A" and time " B C", with a leading space. A
                // null time throws here and the empty catch drops the message.
                String[] tokens = time.split(" ");
                time = "";
                for (int x = 0; x < tokens.length; x++) {
                    if (x == 0)
                        date = tokens[x];
                    else
                        time += " " + tokens[x];
                }
                // The true flag marks the row as incoming for the adapter.
                chatMessagesList.add(new ChatMessage(sender, message, type,
                        time, true, img, date));
                adapter.notifyDataSetChanged();
                scrollDown();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs after prepareAsync completes; playback begins only here, and the icon is set to its
     * playing state again for the row stored in txtMessageVoice.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        adapter.setPlayIcon(txtMessageVoice, true, isGreen);
    }

    private void initViews() {
        FontTextView title = (FontTextView) findViewById(R.id.action_bar_tv);
        // The title uses the "name" extra unless it is missing or empty, else the generic chat
        // string.
        if (getIntent() != null
                && getIntent().getStringExtra("name") != null
                && getIntent().getStringExtra("name").compareTo("") != 0)
            title.setText(getIntent().getStringExtra("name"));
        else
            title.setText(getString(R.string.chat));
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);

        messageEditText = (EditText) findViewById(R.id.messageEdit);

        sendButton = (Button) findViewById(R.id.chatSendButton);

        TextView meLabel = (TextView) findViewById(R.id.meLabel);
        TextView companionLabel = (TextView) findViewById(R.id.companionLabel);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        FrameLayout layout = (FrameLayout) findViewById(R.id.group);
        FrameLayout btnInbox = (FrameLayout) findViewById(R.id.inbox);

        chatMessagesList.clear();
        adapter = new ChatAdapter(ChatActivity11.this, chatMessagesList);
        messagesContainer.setAdapter(adapter);

        oK = (FontButton) findViewById(R.id.ok);
        cancel = (FontButton) findViewById(R.id.cancel);

        voiceDialog = (RelativeLayout) findViewById(R.id.main_audio);

        FontTextView voiceDialogCounter = (FontTextView) findViewById(R.id.voice_dialog_counter);
        counter = (Chronometer) findViewById(R.id.chronometer);

        // Both labels are taken out of the layout, so neither is shown on this screen.
        container.removeView(meLabel);
        container.removeView(companionLabel);

        Dialogs loader = new Dialogs(ChatActivity11.this);
        // From the inbox only the history is requested; the map path clears the list first; the
        // default path also adds the message carried in the intent. Because getChatHistory is
        // asynchronous, the refresh and scroll here run before history arrives, and history rows
        // are appended later after the intent's message.
        if (isFromInbox) {
            isFromInbox = false;
            getChatHistory(reciverIds);
        } else if (isFromMap) {
            isFromMap = false;
            chatMessagesList.clear();
            getChatHistory(reciverIds);
            adapter.notifyDataSetChanged();
            scrollDown();
        } else {
            getChatHistory(reciverIds);
            loadMessage();
            adapter.notifyDataSetChanged();
            scrollDown();
        }

        // Only rows of type "voice" react. A click while nothing plays starts that row; a click on
        // any voice row while something plays stops the current player, whichever row was tapped.
        adapter.setListener(new ChatAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(View view, int position) {
                if (chatMessagesList.get(position).getType()
                        .equals("voice")) {
                    // View type TYPE_IN sets isGreen. It is kept so that the play icon can later be
                    // reset in the same style.
                    isGreen = adapter.getItemViewType(position) == ChatAdapter.TYPE_IN ? true
                            : false;

                    if (!isMsgPlaying) {
                        isMsgPlaying = true;
                        txtMessageVoice = (TextView) view;
                        adapter.setPlayIcon(txtMessageVoice, true, isGreen);
                        // A new player is made for each playback and released on stop or
                        // completion, so at most one exists at a time.
                        mPlayer = new MediaPlayer();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            // For voice rows the message text is the audio location; rows added by
                            // the OK button hold the local recording path.
                            String url = chatMessagesList.get(position).getMessage();

                            mPlayer.setDataSource(url);
                        } catch (IllegalArgumentException | IOException
                                | IllegalStateException | SecurityException e) {
                            e.printStackTrace();
                        }

                        try {
                            mPlayer.setOnPreparedListener(ChatActivity11.this);
                            mPlayer.prepareAsync();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mPlayer.setOnCompletionListener(onCompletionListener);

                    } else {
                        if (mPlayer != null) {
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer = null;
                            isMsgPlaying = false;
                            adapter.setPlayIcon(txtMessageVoice, false,
                                    isGreen);
                        }

                    }
                }
            }
        });

        messageEditText.addTextChangedListener(watcher);

        // An outgoing row with the local time and date is added at once; it does not wait for the
        // server's reply, which only shows a toast.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lastMsg = messageEditText.getText().toString();

                if (!TextUtils.isEmpty(lastMsg)) {
                    messageEditText.setText("");
                    Log.d("Sent msg : " , "text : " + reciverIds + " " + lastMsg);
                    sendchat("text", reciverIds, lastMsg);

                    String time = getTimeText();
                    String date = getDateText();
                    chatMessagesList.add(new ChatMessage(_sp.getString("name",
                            ""), lastMsg, "text", time, false, _sp.getString(
                            "Image", ""), date));

                    adapter.notifyDataSetChanged();

                    scrollDown();
                }

            }
        });

        // The handler returns true and so consumes every touch; the click listener above runs only
        // through performClick on ACTION_UP when text is present.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        /*If text length is zero, record a message*/
                        if (messageEditText.getText().length() == 0) {
                            try {
                                showVoiceDialog();
                                startRecording();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        /*If text length is not zero, send message to others*/
                        if (messageEditText.getText().length() != 0) {
                            // Typed text turns the release into a normal click, which sends it.
                            v.performClick();
                        } else {
                            /*Visible Ok and cancle in voice dialog*/
                            visibleDialogButtons();
                            /*Stop recording; the dialog buttons then send or discard it*/
                            try {
                                // The OK button shown just before uploads the file this stop
                                // completed; Cancel only hides the panel and leaves the file in
                                // place.
                                stopRecording();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

                return true;
            }
        });

        // If the inbox screen is already active, finishing returns to it; otherwise it is started
        // first so the user lands there.
        btnInbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Inbox.isActive) {
                    finish();
                } else {
                    Intent i = new Intent(ChatActivity11.this,
                            Inbox.class);
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    /**
     * Adds the single message carried by the launching intent as an incoming row. A null time
     * throws at split and the catch drops it; after splitting time is never null, so the check
     * below in effect tests sender, message and type.
     */
    private void loadMessage() {
        try {
            String sender = getIntent().getStringExtra("sender");
            String message = getIntent().getStringExtra("message");
            String time = getIntent().getStringExtra("time");
            String type = getIntent().getStringExtra("message_type");
            String img = getIntent().getStringExtra("sender_img");
            String date = "";
            String[] tokens = time.split(" ");
            time = "";
            for (int x = 0; x < tokens.length; x++) {
                if (x == 0)
                    date = tokens[x];
                else
                    time += " " + tokens[x];
            }
            if (sender != null && message != null && time != null
                    && type != null) {
                chatMessagesList.add(new ChatMessage(sender, message, type,
                        time, true, img, date));
            }
            adapter.notifyDataSetChanged();

            scrollDown();
        } catch (Exception e) {

        }

    }

    /**
     * A result with new receivers replaces reciverIds and empties the list; no history request is
     * made for the new receivers here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            reciverIds = data.getStringExtra("RECIVER_IDS");
            chatMessagesList.clear();
            adapter.notifyDataSetChanged();
            scrollDown();
        }
    }

    /**
     * With an empty box the button shows only the mic drawable on top, marking it as the record
     * control.
     */
    private void showMic() {
        sendButton.setText("");
        sendButton.setCompoundDrawablesWithIntrinsicBounds(null, // left
                getResources().getDrawable(R.drawable.ic_mic_send_bar), // top
                null, // right
                null); // bottom
    }

    /**
     * Clearing every drawable leaves only the send text.
     */
    private void showSendText() {
        sendButton.setText(getString(R.string.send));
        sendButton.setCompoundDrawablesWithIntrinsicBounds(null, // left
                null, // top
                null, // right
                null); // bottom
    }

    /**
     * Same teardown as the stop branch of the click handler: release the player, allow the next
     * playback, and reset the icon of the row that was playing.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                isMsgPlaying = false;
                adapter.setPlayIcon(txtMessageVoice, false, isGreen);
            }
        }
    };

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {

        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

        }
    };

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Uses the length after the change: zero shows the mic, anything else shows the send
            // label.
            if (s.length() == 0) {
                showMic();
            } else {
                showSendText();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Ends any recording and leaves recorder null and isRecording false. MediaRecorder.stop can
     * throw a RuntimeException after a very short press with no audio captured; the recorder is
     * released all the same, and the touch handler catches Exception around this call.
     */
    private void stopRecording() throws IllegalStateException {

        if (isRecording) {
            counter.stop();
            try {
                recorder.stop();
            } finally {
                recorder.release();

                recorder = null;

                isRecording = false;
            }
        } else {
            // A recorder can exist while isRecording is false when startRecording threw during
            // setup before its last line; this branch releases it.
            if (null != recorder) {
                recorder.release();
            }
            recorder = null;

            isRecording = false;
        }
    }

    /**
     * The buttons stay hidden while recording so the panel only shows the running counter until
     * the finger is lifted.
     */
    private void showVoiceDialog() {
        oK.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        voiceDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Listeners are reassigned on every release and replace the earlier ones; OK uploads and shows
     * the file named by filePath, which getFilename set at the last press.
     */
    private void visibleDialogButtons() {
        oK.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);

        oK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVoiceDialog();
                sendchat("voice",reciverIds,filePath);
                chatMessagesList.add(new ChatMessage(_sp.getString("name", ""),
                        filePath, "voice", getTimeText(), false, _sp.getString(
                        "Image", ""), getDateText()));
                adapter.notifyDataSetChanged();
                scrollDown();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVoiceDialog();
            }
        });
    }

    private void dismissVoiceDialog() {
        oK.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        voiceDialog.setVisibility(View.GONE);
    }

    /**
     * MediaRecorder needs this order: source, output format, encoder and output file, then prepare
     * and start; setting the encoder before the format throws IllegalStateException. The
     * chronometer base is set to now so it counts from the press.
     */
    @SuppressLint("InlinedApi")
    private void startRecording() {

        counter.setBase(SystemClock.elapsedRealtime());

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(output_formats[currentFormat]);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(getFilename());

        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);
        try {
            recorder.prepare();
            recorder.start();
            counter.start();
        } catch (IllegalStateException e) {
            // Failures are only shown or logged; isRecording is still set true below.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        isRecording = true;
    }

    /**
     * Builds the path under the AudioRecorder folder of external storage, creating the folder if
     * missing, from the current millisecond count and the extension for currentFormat: 123456 with
     * format 0 gives ".../AudioRecorder/123456.mp4". It also stores the result in filePath.
     */
    private String getFilename() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);

        if (!file.exists()) {
            file.mkdirs();
        }

        filePath = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat]);

        return filePath;
    }

    private void scrollDown() {
        // Selecting the last index shows the newest row at the bottom.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }
    // main handler for get Chat History of a user
    // or group.

    private void getChatHistory(String receiverIds) {
        Dialogs loader = new Dialogs(ChatActivity11.this);
        // Only page 1 with a page size of "50" is ever requested, so at most that many history
        // messages are loaded.
        int pageNo = 1;

        Log.i("chat history", _sp.getString("EMAIL", "") + " , " + receiverIds
                + " Page no: " + pageNo);

        // The loader is dismissed in both callbacks, on success before parsing and on failure
        // before the toast.
        loader.showLoader();
        Log.i("chat history", _sp.getString("EMAIL", "") + " , "
                + receiverIds);

        final RequestChatHistory chatHistory = (
                (MyApplication) getApplication()
        ).getRestAdapter().create(RequestChatHistory.class);

        chatHistory.request(AppPreferences.getUserEmail(this),
                            "" + pageNo,
                            "50",
                            receiverIds,
                            new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (loader != null && loader.isShowing())
                    loader.dialogDismiss();
                try {
                    Log.i("Chat response: ", Utils.getBodyString(response));
                    if (response != null)
                        onResponseGetChatHistory(
                                new JSONObject(Utils
                                        .getBodyString(response)));
                } catch (JSONException | NullPointerException | IOException e) {
                    Toast.makeText(ChatActivity11.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (loader != null && loader.isShowing())
                    loader.dialogDismiss();
                Toast.makeText(ChatActivity11.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The array is walked from the end, so rows are appended in reverse of the server order:
     * element 0 is added last and sits at the bottom.
     */
    private void onResponseGetChatHistory(JSONObject json) {
        if (json != null) {
            JSONArray msgs = new JSONArray();
            try {
                msgs = json.getJSONArray("messages");
                String sender = null, message = null, type = null, time = null, direction = null, img = null;
                for (int i = msgs.length() - 1; i >= 0; i--) {
                    sender = msgs.getJSONObject(i).getString("txtb_sid");
                    message = msgs.getJSONObject(i).getString("txtb_msg");
                    type = msgs.getJSONObject(i).getString("chat_type");
                    time = msgs.getJSONObject(i).getString("txtb_time");
                    direction = msgs.getJSONObject(i).getString("direction");
                    img = msgs.getJSONObject(i).getString("txtb_sid_img");

                    boolean flag = false;
                    // For incoming messages the sender id is matched against each user's
                    // txtb_email to get txtb_name; with no match the raw txtb_sid is shown.
                    // Outgoing rows use the user's own name from preferences.
                    if (direction.equals("in")) {

                        flag = true;

                        JSONArray users = new JSONArray();
                        users = msgs.getJSONObject(i).getJSONArray("users");

                        for (int j = 0; j < users.length(); j++) {
                            String email = users.getJSONObject(j).getString(
                                    "txtb_email");
                            if (sender.equals(email)) {
                                sender = users.getJSONObject(j).getString(
                                        "txtb_name");
                                break;
                            }
                        }

                    } else {
                        sender = _sp.getString("name", "");
                    }
                    String date = "";
                    // Same split as the broadcast: the first token becomes the date and the rest,
                    // with a leading space, the time.
                    String[] tokens = time.split(" ");
                    time = "";
                    for (int x = 0; x < tokens.length; x++) {
                        if (x == 0)
                            date = tokens[x];
                        else
                            time += " " + tokens[x];
                    }
                    chatMessagesList.add(new ChatMessage(sender, message, type, time, flag, img, date));
                }
            } catch (JSONException e) {
                // A missing field stops the loop; rows added before it remain and the adapter is
                // still refreshed below.
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            scrollDown();
        }
    }

    /**
     * Only a type equal to "voice", ignoring case, is sent as a file upload; any other type goes
     * out as text with the type field fixed to "text".
     */
    private void sendchat(String msgType, String receiverIds, String msg){
        final RequestSendMessage sendMessage = ((MyApplication)
                getApplication()).getRestAdapter().create(RequestSendMessage.class);

        if (msgType.compareToIgnoreCase("voice")==0){
            sendChatVoiceMsg(sendMessage, receiverIds, msg);
        } else
            sendChatMsg(sendMessage, receiverIds, msg);
    }

    /**
     * The parameter filePath hides the field of the same name; the four parts are built by Utils
     * from the user's mail, the receivers, the type and the file at that path.
     */
    private void sendChatVoiceMsg(final RequestSendMessage sendMessage, String receiverIds, String filePath){
       sendMessage.requestForVoiceMsg(
               Utils.convertStringToTypeString(Utils.getUserMail(this)),
               Utils.convertStringToTypeString(receiverIds),
               Utils.convertStringToTypeString("voice"),
               Utils.convertFileToTypeFile(new File(filePath)),
               new Callback<Response>() {
                   @Override
                   public void success(Response response, Response response2) {
                       try {
                           onSendChatResponse(new JSONObject(Utils.getBodyString(response)));
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }

                   @Override
                   public void failure(RetrofitError error) {
                       Log.i("error", error.toString());
                       Toast.makeText(ChatActivity11.this,
                                      getString(R.string.error_occured),
                                      Toast.LENGTH_SHORT)
                            .show();

                   }
               });
    }

    private void sendChatMsg(final RequestSendMessage sendMessage,
                             String     receiverIds,
                             String     message) {
        // Sends sender mail, receivers, the fixed type "text" and the message body as string
        // parts.
        sendMessage.requestForMsg(
                Utils.convertStringToTypeString(Utils.getUserMail(this)),
                Utils.convertStringToTypeString(receiverIds),
                Utils.convertStringToTypeString("text"),
                Utils.convertStringToTypeString(message),
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        try {
                            onSendChatResponse(new JSONObject(Utils.getBodyString(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(ChatActivity11.this,
                                       getString(R.string.error_occured),
                                       Toast.LENGTH_SHORT)
                             .show();
                    }
                });
    }

    /**
     * Shared by both send paths. reciverIds is updated from txtb_rid before the status is checked,
     * so later sends and history use the ids the server returned; a missing field throws into the
     * catch and no toast is shown.
     */
    private void onSendChatResponse(JSONObject json) {
        sendButton.setClickable(true);
        if (json == null) {
            Toast.makeText(getApplicationContext(), "Check your internet",
                           Toast.LENGTH_SHORT).show();
        } else {
            try {
                Log.i("Message Sent Response", "" + json);
                String res = json.getString("Message");
                reciverIds = json.getString("txtb_rid");
                // Only this exact status string counts as success; any other value reports the
                // message as not sent.
                if (res.equals("Chat Message Sent"))
                    Toast.makeText(getApplicationContext(), "Message sent.",
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(),
                            "Message not sent.", Toast.LENGTH_SHORT)
                            .show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private String getTimeText() {
        Date d = new Date();
        // Twelve-hour clock with AM/PM, as shown on locally added rows.
        return DateFormat.format("hh:mm a", d).toString();
    }

    private String getDateText() {
        Date d = new Date();
        // Day, month and four-digit year, stored as the date of locally added rows.
        return DateFormat.format("dd/MM/yyyy", d).toString();
    }
}
