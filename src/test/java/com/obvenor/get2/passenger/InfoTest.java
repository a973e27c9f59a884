/*
 * Covers the informational screens: the how-it-works pager, the share buttons with the intents
 * they build, the Facebook share, and the toast for an app that is not installed. It also covers
 * the later and back buttons, the policy pages loaded from assets, and the admin push. Each test
 * builds its activity alone, with no sign-in, and checks recorded intents, views, toasts or
 * notifications.
 */
package com.obvenor.get2.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvenor.get2.passenger.activities.ActivityNearDriverMap;
import com.obvenor.get2.passenger.activities.AdminNotification;
import com.obvenor.get2.passenger.activities.Howitworks;
import com.obvenor.get2.passenger.activities.SocialMediaSharing;
import com.obvenor.get2.passenger.policies.DisabilityPolicy;
import com.obvenor.get2.passenger.policies.PrivacyPolicy;
import com.obvenor.get2.passenger.policies.TermsAndConditions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Reads the text of any view passed in, so callers cast or pass a view they know is a
     * TextView.
     */
    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void howItWorksPagesThroughTheSteps() {
        Howitworks h = Robolectric.buildActivity(Howitworks.class).setup().get();
        ViewPager pager = h.findViewById(R.id.view_pager);
        String[] steps = h.getResources().getStringArray(R.array.how_it_works);
        // The pager has one page per entry in the how_it_works string array, and each page is a
        // TextView.
        assertEquals(steps.length, pager.getAdapter().getCount());
        assertEquals(steps[0], text((TextView) pager.getChildAt(0)));
        // Jumping without smooth scrolling and then idling lets the pager lay out the last page.
        pager.setCurrentItem(steps.length - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        boolean lastShown = false;
        // Child order is not page order, so every child is checked rather than a fixed index.
        for (int i = 0; i < pager.getChildCount(); i++)
            lastShown |= text((TextView) pager.getChildAt(i)).equals(steps[steps.length - 1]);
        assertTrue(lastShown);
    }

    @Test
    public void sharingHandsTheInviteTextToEachApp() {
        SocialMediaSharing s = Robolectric.buildActivity(SocialMediaSharing.class).setup().get();
        int[] buttons = {R.id.twitter_tv, R.id.whatsapp_tv, R.id.google_tv};
        String[] apps = {"com.twitter.android", "com.whatsapp", "com.google.android.apps.plus"};
        // Each button sends a text/plain ACTION_SEND aimed at one app's package, carrying
        // sharing_text.
        for (int i = 0; i < buttons.length; i++) {
            s.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(s).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND + " " + apps[i] + " text/plain", share.getAction() + " " + share.getPackage() + " " + share.getType());
            assertEquals(s.getString(R.string.sharing_text), share.getStringExtra(Intent.EXTRA_TEXT));
        }
        // Mail goes through a chooser that wraps an ACTION_SENDTO intent with a mailto URI,
        // carrying the same text.
        s.findViewById(R.id.mail_tv).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO + " mailto", mail.getAction() + " " + mail.getData().getScheme());
        assertEquals(s.getString(R.string.sharing_text), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookShareOpensFacebooksShareDialog() {
        // Granted at install on a phone, as the manifest asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        SocialMediaSharing s = Robolectric.buildActivity(SocialMediaSharing.class).setup().get();
        s.findViewById(R.id.facebook_tv).performClick();
        Intent dialog = shadowOf(s).getNextStartedActivity();
        // The share opens Facebook's activity with the "feed" action in the method arguments
        // bundle.
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        assertEquals("feed", dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("action"));
    }

    @Test
    public void sharingToAMissingAppSaysSo() {
        // With activity checking on, starting an intent nothing can handle throws
        // ActivityNotFoundException. The screen answers with the app_not_exist toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SocialMediaSharing s = Robolectric.buildActivity(SocialMediaSharing.class).setup().get();
        s.findViewById(R.id.whatsapp_tv).performClick();
        assertEquals(s.getString(R.string.app_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterAndBackReturnHome() {
        for (int button : new int[]{R.id.later_button, R.id.back}) {
            SocialMediaSharing s = Robolectric.buildActivity(SocialMediaSharing.class).setup().get();
            s.findViewById(button).performClick();
            Intent home = shadowOf(s).getNextStartedActivity();
            assertEquals(ActivityNearDriverMap.class.getName(), home.getComponent().getClassName());
            // Equality rather than a bit test means FLAG_ACTIVITY_CLEAR_TOP must be the only flag
            // set.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
            assertTrue(s.isFinishing());
        }
    }

    @Test
    public void policyPagesShowTheirPagesFromTheAssets() throws Exception {
        // screens, views, titles and pages are parallel arrays indexed together.
        Class<?>[] screens = {TermsAndConditions.class, PrivacyPolicy.class, DisabilityPolicy.class};
        int[] views = {R.id.terms_webview, R.id.policy_webview, R.id.disability_webview};
        int[] titles = {R.string.terms_conditions, R.string.privacy_policy, R.string.disability_policy};
        String[] pages = {"PassengersTermsandConditions.htm", "PrivacyPolicy.htm", "Disability policy simple(final).htm"};
        for (int i = 0; i < screens.length; i++) {
            Activity page = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(page.getString(titles[i]), text(page.findViewById(R.id.action_bar_tv)));
            assertEquals("file:///android_asset/terms/" + pages[i], shadowOf((WebView) page.findViewById(views[i])).getLastLoadedUrl());
            // Opening the asset throws IOException if the file is missing, which is why the method
            // declares throws Exception.
            page.getAssets().open("terms/" + pages[i]).close();
            page.findViewById(R.id.back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void adminPushNotificationOpensTheMessage() {
        // The "west Message" value and the data extra are passed as-is; data becomes the
        // notification text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", "west Message").putExtra("data", "Service is back to normal.");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read without waiting, so it must be posted by the time handleIntent
        // returns.
        Notification n = shadowOf(nm).getNotification(42001);
        assertEquals("Service is back to normal.", n.extras.getString(Notification.EXTRA_TEXT));

        // Replaying the content intent opens AdminNotification, which shows the message in a
        // dialog. The positive button finishes the activity.
        AdminNotification admin = Robolectric.buildActivity(AdminNotification.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Get2 Admin", text(d.findViewById(R.id.title)));
        assertEquals("Service is back to normal.", text(d.findViewById(R.id.message)));
        d.findViewById(R.id.positive).performClick();
        assertTrue(admin.isFinishing());
    }
}
