package com.tencent.yybsdk.apkpatch.b;

/** Stand-in for the patch library's patch file: its path and sizes. */
public class a {

    public final String path;
    public long receivedSize;
    public long totalSize;

    public a(String path) {
        this.path = path;
    }

    public void a(long receivedSize, long totalSize) {
        this.receivedSize = receivedSize;
        this.totalSize = totalSize;
    }
}
