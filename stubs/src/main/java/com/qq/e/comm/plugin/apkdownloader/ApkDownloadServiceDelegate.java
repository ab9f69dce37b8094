package com.qq.e.comm.plugin.apkdownloader;

import android.app.Service;

import com.qq.e.comm.pi.SVSD;

/** Stand-in for the ad SDK's APK download service delegate: it keeps its service. */
public class ApkDownloadServiceDelegate implements SVSD {

    public final Service service;

    public ApkDownloadServiceDelegate(Service service) {
        this.service = service;
    }
}
