// Stand-in for the Ubertesters SDK's StringUtils (the one member the app calls).
package com.ubertesters.common.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
