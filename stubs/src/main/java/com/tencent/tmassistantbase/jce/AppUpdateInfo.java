package com.tencent.tmassistantbase.jce;

/** Stand-in for the update server's answer data: an app whose local details it asks for. */
public class AppUpdateInfo {
    public String packageName;
    public long apkId;
}
