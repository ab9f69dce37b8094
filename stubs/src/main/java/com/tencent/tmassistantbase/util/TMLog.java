package com.tencent.tmassistantbase.util;

import android.util.Log;

/** Stand-in for the base library's log: writes to android.util.Log while its output is on. */
public class TMLog {

    /** The output switch: on for the debug init, and set by switchLog. */
    public static boolean isWriteLogToFile = false;

    public static void i(String tag, String msg) {
        if (isWriteLogToFile) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isWriteLogToFile) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isWriteLogToFile) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (isWriteLogToFile) {
            Log.e(tag, msg, e);
        }
    }
}
