package com.qq.e.comm.pi;

/** Stand-in for the ad SDK's plugin interface IEGRVADI: the host hands it to its plugins; no member is called here. */
public interface IEGRVADI {
}
