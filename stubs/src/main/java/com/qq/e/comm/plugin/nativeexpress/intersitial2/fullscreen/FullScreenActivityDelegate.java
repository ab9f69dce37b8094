package com.qq.e.comm.plugin.nativeexpress.intersitial2.fullscreen;

import android.app.Activity;

import com.qq.e.comm.pi.ACTD;

/** Stand-in for the ad SDK's full-screen interstitial activity delegate: it keeps its activity. */
public class FullScreenActivityDelegate implements ACTD {

    public final Activity activity;

    public FullScreenActivityDelegate(Activity activity) {
        this.activity = activity;
    }
}
