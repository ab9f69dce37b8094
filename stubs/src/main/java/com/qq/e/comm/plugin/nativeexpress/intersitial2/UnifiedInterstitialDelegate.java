package com.qq.e.comm.plugin.nativeexpress.intersitial2;

import android.app.Activity;

import com.qq.e.comm.pi.UIADI;
import com.qq.e.tg.interstitial2.UnifiedInterstitialADListener;

/** Stand-in for the ad SDK's unified interstitial ad delegate: it keeps its constructor's arguments. */
public class UnifiedInterstitialDelegate implements UIADI {

    public final Activity activity;
    public final String appID;
    public final String posID;
    public final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialDelegate(Activity activity, String appID, String posID,
            UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appID = appID;
        this.posID = posID;
        this.listener = listener;
    }
}
