// Stand-in for the GCM client library's GCMBaseIntentService: turns the GCM intents delivered to the
// app's service into the onMessage / onRegistered / onUnregistered / onError callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected static final String TAG = "GCMBaseIntentService";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super(TAG);
        this.senderIds = senderIds;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Returning true retries the registration after a SERVICE_NOT_AVAILABLE error. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                int total = 0;
                try {
                    total = Integer.parseInt(intent.getStringExtra("total_deleted"));
                } catch (NumberFormatException e) {
                    // a missing or bad count stays 0
                }
                onDeletedMessages(this, total);
            } else {
                onMessage(this, intent);
            }
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(this, regId);
                onRegistered(this, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = GCMRegistrar.getRegistrationId(this);
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(this, oldId);
            } else if (error != null) {
                if ("SERVICE_NOT_AVAILABLE".equals(error) && onRecoverableError(this, error)) {
                    // This stub registers again at once, whereas the GCM library schedules the
                    // retry with an alarm and an increasing backoff.
                    GCMRegistrar.register(this, senderIds);
                } else {
                    onError(this, error);
                }
            }
        }
    }
}
