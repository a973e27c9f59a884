/*
 * Turns the alarm set by Utils.setJobAlarm into the current job. It stores the job id, marks the
 * job type as advanced and stores the toll, then starts ActivityDriverAccept. The activity needs
 * FLAG_ACTIVITY_NEW_TASK because a receiver's context has no task of its own.
 */
package com.obvenor.get2.passenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvenor.get2.passenger.activities.ActivityDriverAccept;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;

/**
 * Fired by the alarm Utils.setJobAlarm sets: the advance job becomes the current one and its ride
 * screen opens.
 */
public class JobAlarmReceiver extends BroadcastReceiver {

    public static final String EXTRA_JOB_ID = "jobId";
    public static final String EXTRA_TOLL_FEE = "tollFee";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences.setJobId(context, intent.getStringExtra(EXTRA_JOB_ID));
        AppPreferences.setJobType(context, AppConstants.ADVANCED);
        // An alarm without the toll extra stores 0 as the toll.
        AppPreferences.setTollAmount(context, intent.getFloatExtra(EXTRA_TOLL_FEE, 0));
        context.startActivity(new Intent(context, ActivityDriverAccept.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
