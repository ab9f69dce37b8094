package com.tencent.tmselfupdatesdk;

/**
 * Callbacks for the download of the app store app's installer.
 */
public interface YYBDownloadListener {
    void onCheckDownloadYYBState(String url, boolean downloaded);

    /**
     * Progress comes as two long counts per url: received so far and total.
     */
    void onDownloadYYBProgressChanged(String url, long receivedBytes, long totalBytes);

    void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);
}
