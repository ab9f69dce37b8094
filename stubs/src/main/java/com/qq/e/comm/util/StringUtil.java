package com.qq.e.comm.util;

/** Stand-in for the ad SDK's string helper. */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
