// Stand-in for the GCM client library's GCMBroadcastReceiver: passes the RECEIVE / REGISTRATION
// intents the manifest routes here on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMRegistrar.startAppService(context, new Intent(intent));
    }
}
