package com.tencent.yybsdk.apkpatch;

/** Stand-in for the patch library's patch task: builds newApkPath from oldApkPath and the patch. */
public class u {

    public final String url;
    public final String oldApkPath;
    public final com.tencent.yybsdk.apkpatch.b.a patch;
    public final String newApkPath;
    public final int patchAlgorithm;
    public final PatchListener listener;

    public u(String url, String oldApkPath, com.tencent.yybsdk.apkpatch.b.a patch, String newApkPath,
            int patchAlgorithm, PatchListener listener) {
        this.url = url;
        this.oldApkPath = oldApkPath;
        this.patch = patch;
        this.newApkPath = newApkPath;
        this.patchAlgorithm = patchAlgorithm;
        this.listener = listener;
    }
}
