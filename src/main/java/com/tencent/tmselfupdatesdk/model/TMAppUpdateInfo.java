package com.tencent.tmselfupdatesdk.model;

/**
 * An update the update server found for one package; patchDownloadUrl is set when a patch against
 * the installed APK is offered.
 */
public class TMAppUpdateInfo {
    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_NO_UPDATE = 1;

    /**
     * Defaults to STATUS_UPDATE; the self check's no-update placeholder sets STATUS_NO_UPDATE.
     */
    public int status = STATUS_UPDATE;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String updateDownloadUrl;
    public long newApkSize;
    public String patchDownloadUrl;
    public long patchSize;
    public int patchAlgorithm;
}
