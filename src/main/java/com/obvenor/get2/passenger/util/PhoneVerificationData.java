/*
 * Reads and writes one boolean phone-verification flag in the default shared preferences through
 * the application context. hasVerification returns false until persistVerification has stored a
 * value.
 */
package com.obvenor.get2.passenger.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PhoneVerificationData {
    private static final String KEY_VERIFY="vkey";

    public static boolean hasVerification(Context mContext) {
        return (PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext())
                .getBoolean(KEY_VERIFY, false));
    }

    public static void persistVerification(Context mContext, boolean value) {
        PreferenceManager
                .getDefaultSharedPreferences(mContext.getApplicationContext())
                .edit().putBoolean(KEY_VERIFY, value)
                .commit();
    }

}
