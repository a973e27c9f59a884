/*
 * Drives the rider's chat screens under Robolectric against the accounts and chats held in SERVER.
 * Each test either opens Dave Morgan's conversation from the Inbox or delivers a chat push through
 * GCMIntentService. It then checks the message list, toasts, notification 1010 and what SERVER
 * stored. Loading is asynchronous, so each check waits with waitFor until a condition holds. The
 * inbox paging tests build extra conversations in SERVER and trigger the inbox fragment's refresh
 * listener directly.
 */
package com.obvenor.get2.passenger;

import static com.obvenor.get2.passenger.TestSupport.SERVER;
import static com.obvenor.get2.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenor.get2.passenger.chat.ChatActivity11;
import com.obvenor.get2.passenger.chat.ChatMessage;
import com.obvenor.get2.passenger.chat.Inbox;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.BackOffice;

/**
 * Every test starts from a reset SERVER and a signed-in rider, so conversation "7,101" with two
 * history messages is what the inbox lists first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        // Reset comes before signIn so the sign-in lands on fresh data rather than on what a
        // previous test left behind.
        TestSupport.reset();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // These two fields are static, so they outlive any activity. A chat opened by an earlier
        // test would otherwise make a push look as if it belongs to an open conversation, which
        // changes whether a notification is posted.
        ChatActivity11.isChatRunning = false;
        ChatActivity11.reciverIds = null;
    }

    /**
     * The messages list's adapter holds ChatMessage items, which message() casts back by position.
     */
    private static ListView messages(Activity chat) {
        return chat.findViewById(R.id.messagesContainer);
    }

    private static ChatMessage message(Activity chat, int i) {
        return (ChatMessage) messages(chat).getAdapter().getItem(i);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.action_bar_tv)).getText().toString();
    }

    /**
     * Opens the inbox, waits for its single conversation row and checks the row's name and date.
     * It then clicks the row and builds the chat from the intent the inbox started. Callers can
     * rely on exactly two history messages at positions 0 and 1, so any new message lands at
     * position 2.
     */
    private static ChatActivity11 openChatFromInbox() {
        Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
        ListView list = inbox.findViewById(R.id.conversation_list);
        waitFor(() -> list.getCount() == 1);
        // Passing a null convertView makes the adapter inflate a fresh row, whose text views are
        // read directly.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dave Morgan", ((TextView) row.findViewById(R.id.tv_name_conversation_list)).getText().toString());
        assertEquals("10:06 AM 19 Apr 2024", ((TextView) row.findViewById(R.id.tv_date_conversation_list)).getText().toString());
        shadowOf(list).performItemClick(0);
        // Robolectric records started activities instead of launching them, so the chat is built
        // by hand from the recorded intent.
        ChatActivity11 chat = Robolectric.buildActivity(ChatActivity11.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        waitFor(() -> messages(chat).getCount() == 2);
        return chat;
    }

    /**
     * Only the action differs between calls; times, coordinates and meta state are all 0, so the
     * event carries no position the button could test.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * handleIntent runs the service's work on the test thread, so the push is handled before this
     * returns. Its results may still arrive later through asynchronous loading.
     */
    private static void pushChat(String chatId) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", "Chat").putExtra("chat_id", chatId);
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
    }

    /**
     * The notification is polled for because the push may post it only after work that finishes
     * later.
     */
    private static Notification chatNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(1010) != null);
        return shadowOf(nm).getNotification(1010);
    }

    /**
     * Precondition: SERVER.chats is not empty, otherwise get(-1) throws IndexOutOfBoundsException.
     */
    private static BackOffice.Chat lastChat() {
        return SERVER.chats.get(SERVER.chats.size() - 1);
    }

    /**
     * The title and the sender of the second message both come from the other party's name.
     */
    @Test
    public void inboxOpensTheConversationWithItsHistory() {
        ChatActivity11 chat = openChatFromInbox();
        assertEquals("Dave Morgan", title(chat));
        assertEquals("I'm by the fountain.", message(chat, 0).getMessage());
        assertEquals("On my way, two minutes.", message(chat, 1).getMessage());
        assertEquals("Dave Morgan", message(chat, 1).getSender());
    }

    @Test
    public void sentTextIsStoredAndShown() {
        ChatActivity11 chat = openChatFromInbox();
        EditText input = chat.findViewById(R.id.messageEdit);
        input.setText("Running two minutes late");
        View send = chat.findViewById(R.id.chatSendButton);
        // With text in the box, a down followed by an up sends it as text. The voice test below
        // does the same press with an empty box and holds it.
        touch(send, MotionEvent.ACTION_DOWN);
        touch(send, MotionEvent.ACTION_UP);
        waitFor(() -> "Message sent.".equals(ShadowToast.getTextOfLatestToast()));

        // The three stored fields are joined into one string so a mismatch shows all of them at
        // once. The conversation id "7,101" is the one the inbox row opened.
        assertEquals("Running two minutes late|rider@example.com|7,101", lastChat().text + "|" + lastChat().from + "|" + lastChat().rid);
        assertEquals("Running two minutes late", message(chat, 2).getMessage());
        // After a successful send the input box is emptied.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void heldSendButtonRecordsAVoiceMessageThatIsUploaded() throws Exception {
        ChatActivity11 chat = openChatFromInbox();
        View send = chat.findViewById(R.id.chatSendButton);
        touch(send, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.main_audio).getVisibility());
        // The recorder is read from the activity's private field "recorder", so renaming that
        // field breaks this lookup.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(chat, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The microphone's part: the clip the recorder writes.
        Files.write(Paths.get(recorder.getOutputPath()), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Letting go stops the recording. The ok button then confirms the upload, and only after
        // that does the "Message sent." toast appear.
        touch(send, MotionEvent.ACTION_UP);
        chat.findViewById(R.id.ok).performClick();
        waitFor(() -> "Message sent.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("voice", lastChat().type);
        // The uploaded name ends with ".mp4", and the audio panel is hidden again once the upload
        // is done.
        assertTrue(lastChat().text.endsWith(".mp4"));
        assertEquals(View.GONE, chat.findViewById(R.id.main_audio).getVisibility());
        assertEquals("voice", message(chat, 2).getType());
    }

    /** The phone's recorder when the button is let go at once: nothing was captured, so stop fails. */
    @Implements(MediaRecorder.class)
    public static class NothingRecorded extends ShadowMediaRecorder {
        /**
         * Throwing from stop mimics a recorder that captured nothing. The test below then checks
         * that the activity still releases it.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * The recorder is taken from the field after the down event, the point at which recording has
     * started. After the failing stop it must still reach STATE_RELEASED.
     */
    @Test
    @Config(shadows = NothingRecorded.class)
    public void tooShortVoiceMessageStillReleasesTheMicrophone() {
        ChatActivity11 chat = openChatFromInbox();
        View send = chat.findViewById(R.id.chatSendButton);
        touch(send, MotionEvent.ACTION_DOWN);
        MediaRecorder recorder = ReflectionHelpers.getField(chat, "recorder");
        touch(send, MotionEvent.ACTION_UP);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void chatPushUpdatesTheOpenChat() {
        ChatActivity11 chat = openChatFromInbox();
        // The phone can play the app's chat alert sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + chat.getPackageName() + "/" + R.raw.chat_alert_sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // driverSays adds a message from the driver to conversation "7" and returns the chat id
        // the push carries.
        pushChat(SERVER.driverSays("dave@drivers.example", "7", "I'm outside."));
        waitFor(() -> messages(chat).getCount() == 3);

        // The new message lands at position 2, after the two history messages.
        assertEquals("I'm outside.", message(chat, 2).getMessage());
        assertEquals("Dave Morgan", message(chat, 2).getSender());
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the chat is open the push goes into the list, and notification 1010 is not posted.
        assertNull(shadowOf(nm).getNotification(1010));
    }

    @Test
    public void chatPushWithTheChatClosedPostsANotificationThatOpensIt() {
        // No chat activity is running here, so the push ends up as notification 1010.
        pushChat(SERVER.driverSays("dave@drivers.example", "7", "I'm outside."));
        Notification n = chatNotification();
        assertEquals("Message from Driver", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dave Morgan", n.extras.getString(Notification.EXTRA_TEXT));

        // The notification's content intent is replayed to build the chat, as a tap on it would.
        // The opened chat shows the history plus the pushed message.
        ChatActivity11 chat = Robolectric.buildActivity(ChatActivity11.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Dave Morgan", title(chat));
        waitFor(() -> messages(chat).getCount() == 3);
        assertEquals("I'm by the fountain.", message(chat, 0).getMessage());
        assertEquals("I'm outside.", message(chat, 2).getMessage());
        assertEquals("Dave Morgan", message(chat, 2).getSender());
        // Opening the chat from the notification stores the conversation id in the static
        // reciverIds.
        assertEquals("7,101", ChatActivity11.reciverIds);
    }

    @Test
    public void chatPushForAnotherConversationPostsANotificationInstead() {
        // The chat is marked as running but on conversation "7,102". A push for "7,101" therefore
        // still posts a notification, and its intent carries "7,101" under RECIVER_IDS.
        ChatActivity11.isChatRunning = true;
        ChatActivity11.reciverIds = "7,102";
        pushChat(SERVER.driverSays("dave@drivers.example", "7", "I'm outside."));
        assertEquals("7,101", shadowOf(chatNotification().contentIntent).getSavedIntent().getStringExtra("RECIVER_IDS"));
    }

    /** Sixteen conversations: the inbox shows fifteen, Dave's (7,101) comes on the next page. */
    private static Inbox inboxWithAPageToCome() {
        // The first loop adds messages from senders 102 to 108 to conversation "7". The second
        // loop has sender i write to "7,(i+1)": 101 writes to "7,102" and so on up to 107 writing
        // to "7,108", while 108 wraps round to "7,101". The wait below relies on the first page
        // holding 15 of them.
        for (int i = 102; i <= 108; i++)
            SERVER.driverSays("" + i, "7", "Hello");
        for (int i = 101; i <= 108; i++)
            SERVER.driverSays("" + i, "7," + (i == 108 ? 101 : i + 1), "Hello all");
        Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
        waitFor(() -> ((ListView) inbox.findViewById(R.id.conversation_list)).getCount() == 15);
        return inbox;
    }

    /**
     * The fragment in R.id.container is cast to the refresh listener, and calling onRefresh stands
     * in for the pull gesture. The cast throws ClassCastException if that fragment does not
     * implement it.
     */
    private static SwipeRefreshLayout.OnRefreshListener swipe(Inbox inbox) {
        return (SwipeRefreshLayout.OnRefreshListener) inbox.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void pullToRefreshLoadsTheNextPageUntilNoneIsLeft() {
        Inbox inbox = inboxWithAPageToCome();
        ListView list = inbox.findViewById(R.id.conversation_list);
        SwipeRefreshLayout.OnRefreshListener refresh = swipe(inbox);
        // The first refresh fetches the next page, which brings the count from 15 to 16.
        refresh.onRefresh();
        waitFor(() -> list.getCount() == 16);
        // The second refresh is checked with no wait. The no_more_Chat toast must already be up
        // when onRefresh returns, and the list keeps its 16 rows.
        refresh.onRefresh();
        assertEquals(inbox.getString(R.string.no_more_Chat), ShadowToast.getTextOfLatestToast());
        assertEquals(16, list.getCount());
    }

    @Test
    public void pullToRefreshStopsSpinningWhenThePageFailsOrComesBackEmpty() {
        Inbox inbox = inboxWithAPageToCome();
        SwipeRefreshLayout spinner = inbox.findViewById(R.id.swipe_container);
        // Dave's last message has a time the server can't read, so it fails the page.
        BackOffice.Chat last = SERVER.chats.get(1);
        // The time is saved so it can be put back before the second half. Otherwise the empty-page
        // case would fail for the same reason as the first.
        String at = last.at;
        last.at = null;
        swipe(inbox).onRefresh();
        waitFor(() -> inbox.getString(R.string.error_occured).equals(ShadowToast.getTextOfLatestToast()));
        // The spinner must be off again after the error toast.
        assertFalse(spinner.isRefreshing());
        last.at = at;
        // Dave's conversation is gone by the next swipe, so the page comes back empty.
        SERVER.chats.removeIf(c -> c.rid.equals("7,101"));
        swipe(inbox).onRefresh();
        waitFor(() -> inbox.findViewById(R.id.no_msgs).getVisibility() == View.VISIBLE);
        // An empty page shows the no_msgs view and also stops the spinner.
        assertFalse(spinner.isRefreshing());
    }
}
