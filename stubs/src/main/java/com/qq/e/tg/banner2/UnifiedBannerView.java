package com.qq.e.tg.banner2;

/** Stand-in for the ad SDK's UnifiedBannerView: no member is called here. */
public class UnifiedBannerView {
}
