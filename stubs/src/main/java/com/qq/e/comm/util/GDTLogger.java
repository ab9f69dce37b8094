package com.qq.e.comm.util;

import android.util.Log;

/** Stand-in for the ad SDK's logger: writes to android.util.Log. */
public class GDTLogger {

    private static final String TAG = "gdt_ad_mob";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
