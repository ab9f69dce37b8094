package com.tencent.tmselfupdatesdk;

/**
 * Callbacks for the download of the app store app's installer.
 */
public interface YYBDownloadListener {
    void onCheckDownloadYYBState(String str, boolean z);

    void onDownloadYYBProgressChanged(String str, long j, long j2);

    void onDownloadYYBStateChanged(String str, int i, int i2, String str2);
}
