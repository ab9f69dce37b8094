package com.qq.e.comm.plugin.apkdownloader.util;

/**
 * APK status values are bit flags: 1 installed, 4 downloading, 8 downloaded, 16 failed, 64 deleted.
 */
public class ApkStatusCodes {

    public static final int INSTALLED = 1;

    /**
     * True whenever bit 1 is set, including in combined values such as 1 | 8 = 9.
     */
    public static boolean isInstalled(int status) {
        return (status & INSTALLED) != 0;
    }
}
