package com.qq.e.tg.nativ;

/** Stand-in for the ad SDK's ADSize: no member is called here. */
public class ADSize {
}
