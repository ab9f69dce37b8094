package com.qq.e.comm.pi;

/** Stand-in for the ad SDK's plugin interface UTI: the host hands it to its plugins; no member is called here. */
public interface UTI {
}
