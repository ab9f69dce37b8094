package com.tencent.tmassistantbase.aidl;

/** Stand-in for the base library's download state: one download, its state and its bytes. */
public class TMAssistantDownloadTaskInfo {

    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_SUCCEED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_DELETED = 5;

    public final String url;
    public final String savePath;
    public volatile int state = STATE_DOWNLOADING;
    public volatile long receivedBytes;
    public volatile long totalBytes;

    public TMAssistantDownloadTaskInfo(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }
}
