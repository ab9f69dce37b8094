package com.qq.e.tg.download.interfaces;

/** Stand-in for the ad SDK's ITGDC: no member is called here. */
public interface ITGDC {
}
