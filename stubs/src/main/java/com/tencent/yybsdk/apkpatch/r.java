package com.tencent.yybsdk.apkpatch;

/** Stand-in for the patch library's patch manager type. */
public interface r {
}
