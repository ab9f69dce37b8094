package com.tencent.tmassistantbase.jce;

import java.util.Map;

/** Stand-in for the update server's upload data: the local details of one installed APK. */
public class ApkFileInfo {
    public String packageName;
    public long apkId;
    public Map<String, String> fileCRC32;
    public String localVersionName;
    public int localVersionCode;
    public String manifestMd5;
    public Map<String, FileInfoV2> fileInfos;
}
