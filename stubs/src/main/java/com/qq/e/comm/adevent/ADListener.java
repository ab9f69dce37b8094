package com.qq.e.comm.adevent;

/** Stand-in for the ad SDK's ADListener: no member is called here. */
public interface ADListener {
}
