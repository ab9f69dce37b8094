package com.qq.e.comm.plugin.c;

import android.app.Activity;

import com.qq.e.comm.pi.ACTD;

/** Stand-in for the ad SDK's activity delegate of this page: it keeps its activity. */
public class CanvasActivityDelegate implements ACTD {

    public final Activity activity;

    public CanvasActivityDelegate(Activity activity) {
        this.activity = activity;
    }
}
