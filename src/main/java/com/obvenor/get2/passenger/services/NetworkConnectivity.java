/*
 * Accepts broadcasts but takes no action; onReceive leaves the context and intent unused.
 */
package com.obvenor.get2.passenger.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkConnectivity extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
