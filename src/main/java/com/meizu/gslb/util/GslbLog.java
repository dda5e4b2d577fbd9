/*
 * Sends error and warning messages to logcat, all under one fixed tag.
 */
package com.meizu.gslb.util;

import android.util.Log;

public class GslbLog {
    private static final String TAG = "Gslb";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
