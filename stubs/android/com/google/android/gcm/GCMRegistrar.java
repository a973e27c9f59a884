// Stand-in for the GCM client library's GCMRegistrar: no GCM service can be had, so registering makes
// an id here and hands it to the app's GCMIntentService the way GCM's registration reply would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String PREFS = "gcm_standin";
    private static final String KEY_REG_ID = "registration_id";

    private GCMRegistrar() {
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Keeps the id the app already has, else makes a new one, and delivers it as a registration reply. */
    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = "standin-" + UUID.randomUUID();
        }
        startAppService(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
    }

    /** Sends the intent to the app's own <package>.GCMIntentService. */
    static void startAppService(Context context, Intent intent) {
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
