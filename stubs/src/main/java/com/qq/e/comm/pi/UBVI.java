package com.qq.e.comm.pi;

/** Stand-in for the ad SDK's plugin interface UBVI: the host hands it to its plugins; no member is called here. */
public interface UBVI {
}
