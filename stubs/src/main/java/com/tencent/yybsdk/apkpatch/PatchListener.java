package com.tencent.yybsdk.apkpatch;

/** Told by the patch manager when a patch task ends. */
public interface PatchListener {
    void onPatchFinished(u task, boolean succeeded);
}
