package com.qq.e.tg.interstitial2;

/** Stand-in for the ad SDK's UnifiedInterstitialADListener: no member is called here. */
public interface UnifiedInterstitialADListener {
}
