package com.qq.e.comm.plugin.c;

import android.app.Activity;

import com.qq.e.comm.pi.ACTD;

/** Stand-in for the ad SDK's activity delegate of this page: it keeps its activity. */
public class HalfScreenActivityDelegate implements ACTD {

    public final Activity activity;

    public HalfScreenActivityDelegate(Activity activity) {
        this.activity = activity;
    }
}
