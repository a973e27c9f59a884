/*
 * Re-creates alarms for saved advance jobs on every broadcast it receives, since the
 * boot-completed check leaves its body empty.
 */
package com.obvenor.get2.passenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvenor.get2.passenger.models.AdvanceJob;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.Utils;

public class BootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        }

        if(AdvanceJob.getAdvanceJobs(context) != null && AdvanceJob.getAdvanceJobs(context).size() > 0){
            for (AdvanceJob advancedJob: AdvanceJob.getAdvanceJobs(context)) {
                // Each alarm gets the job's start time, parsed with the advance-job date format
                // into milliseconds, along with its id and toll fee; a null or empty list
                // schedules nothing.
                Utils.setJobAlarm(context, Utils.getDateFromString(AppConstants.ADVANCE_JOB_DATE_FORMAT, advancedJob.getStartJobTime()).getTimeInMillis(), advancedJob.getJobId(), advancedJob.getTollFee());
            }
        }

    }
}
