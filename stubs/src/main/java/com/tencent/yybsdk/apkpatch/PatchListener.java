package com.tencent.yybsdk.apkpatch;

/** Stand-in for the patch library's patch listener: told by the patch manager when a patch task ends. */
public interface PatchListener {
    void onPatchFinished(u task, boolean succeeded);
}
