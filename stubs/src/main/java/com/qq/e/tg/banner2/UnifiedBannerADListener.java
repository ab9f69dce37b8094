package com.qq.e.tg.banner2;

/** Stand-in for the ad SDK's UnifiedBannerADListener: no member is called here. */
public interface UnifiedBannerADListener {
}
