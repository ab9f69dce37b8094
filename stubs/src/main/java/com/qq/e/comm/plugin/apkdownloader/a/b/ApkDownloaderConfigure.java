package com.qq.e.comm.plugin.apkdownloader.a.b;

import com.qq.e.tg.download.interfaces.ITGDC;

/** Stand-in for the ad SDK's one downloader configuration. */
public class ApkDownloaderConfigure implements ITGDC {

    private static final ApkDownloaderConfigure INSTANCE = new ApkDownloaderConfigure();

    public static ApkDownloaderConfigure getInstance() {
        return INSTANCE;
    }
}
