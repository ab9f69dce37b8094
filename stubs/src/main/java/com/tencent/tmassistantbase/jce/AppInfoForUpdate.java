package com.tencent.tmassistantbase.jce;

/** Stand-in for the update server's request data: one installed app to check. */
public class AppInfoForUpdate {
    public String packageName;
    public int versionCode;
    public int appType;
    public String versionName;
    public byte actionFlag;
    public int grayVersionCode;
    public int targetVersionCode;
    public int targetGrayVersionCode;
    public String cutEocdMd5;
}
