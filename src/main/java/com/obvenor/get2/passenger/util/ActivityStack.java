/*
 * Starts the passenger app's screens and its location service from whichever Context was last
 * passed to getInstance. Callers obtain the one shared object through getInstance(context), and
 * every start method reads the static mContext that call stored, so the Context must be supplied
 * before each use. Each method builds an explicit Intent for one target class, sometimes adds
 * extras or flags, and hands it to that Context.
 */
package com.obvenor.get2.passenger.util;

import android.content.Context;
import android.content.Intent;

import com.obvenor.get2.passenger.activities.ActivityGoogleFourSquare;
import com.obvenor.get2.passenger.activities.ActivityPayWithCard;
import com.obvenor.get2.passenger.activities.ActivityPhoneVerification;
import com.obvenor.get2.passenger.activities.ActivityRegistrationForm;
import com.obvenor.get2.passenger.activities.Howitworks;
import com.obvenor.get2.passenger.activities.PassengerHistory;
import com.obvenor.get2.passenger.activities.PassengerProfile;
import com.obvenor.get2.passenger.activities.SocialMediaSharing;
import com.obvenor.get2.passenger.chat.Inbox;

public class ActivityStack {

    private final static ActivityStack instance = new ActivityStack();
    /**
     * Overwritten on every getInstance call, so the methods act on the most recent caller's
     * Context, not on the one held when this reference was first fetched.
     */
    private static Context mContext = null;

    /**
     * Always returns the same object; only the stored Context changes between calls.
     */
    public static ActivityStack getInstance(Context context) {
        mContext = context;
        return instance;
    }

    public void startServiceGetLocations() {
        // Uses startService rather than startActivity because LocationService runs without a
        // screen.
        mContext.startService(new Intent(mContext, com.obvenor.get2.passenger.services.LocationService.class));
    }

    // start passenger Profile activity
    public void startPassengerProfile() {
        mContext.startActivity(new Intent(mContext, PassengerProfile.class));
    }

    public void startInboxActivity() {
        mContext.startActivity(new Intent(mContext, Inbox.class));
    }

    public void startPassengerHistoryActivity() {
        mContext.startActivity(new Intent(mContext, PassengerHistory.class));
    }

    public void startHowitworksActivity() {
        mContext.startActivity(new Intent(mContext, Howitworks.class));
    }

    public void startSocialMediaSharingActivity() {
        mContext.startActivity(new Intent(mContext, SocialMediaSharing.class));
    }

    public void startActivityPayWithCard(int fromWhere) {
        Intent intent = new Intent(mContext, ActivityPayWithCard.class);
        // Tells the cards screen where it was opened from.
        intent.putExtra(ActivityPayWithCard.KEY_FOLLOW, fromWhere);
        mContext.startActivity(intent);
    }

    public void startActivityPhoneVerification(String object, boolean facebookVerified) {
        Intent intent = new Intent(mContext, ActivityPhoneVerification.class);
        // The object string is attached under "facebookObject" only when facebookVerified is true;
        // otherwise the screen starts with no extras and object is ignored.
        if (facebookVerified)
            intent.putExtra("facebookObject", object);
        mContext.startActivity(intent);
    }

    public void startRegistrationActivity(String phoneNo) {
        Intent intent = new Intent(mContext, ActivityRegistrationForm.class);
        // NEW_TASK with CLEAR_TASK empties the existing task before the form starts, so Back from
        // the form cannot return to screens opened earlier; NEW_TASK also lets a non-Activity
        // Context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AppConstants.CONST_PHONE_NO, phoneNo);
        mContext.startActivity(intent);
    }

    public void startFourSquareActivity() {
        Intent intent = new Intent(mContext, ActivityGoogleFourSquare.class);
        mContext.startActivity(intent);
    }

}
