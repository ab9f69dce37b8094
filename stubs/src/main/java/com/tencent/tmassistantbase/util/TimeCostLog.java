package com.tencent.tmassistantbase.util;

/** Stand-in for the base library's timing log. */
public class TimeCostLog {

    public static void log(String tag, String msg) {
        TMLog.d(tag, msg);
    }
}
