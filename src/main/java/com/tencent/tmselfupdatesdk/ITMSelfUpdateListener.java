package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

/**
 * Callbacks for the game's own update check and download; a check that finds no newer version
 * arrives as update info with status NO_UPDATE, a failed check through onCheckUpdateFailed.
 */
public interface ITMSelfUpdateListener {
    void onCheckUpdateFailed(String reason);

    /**
     * Progress comes as received and total bytes, not as a percentage.
     */
    void onDownloadAppProgressChanged(long receivedBytes, long totalBytes);

    void onDownloadAppStateChanged(int state, int errorCode, String errorMsg);

    void onUpdateInfoReceived(TMAppUpdateInfo updateInfo);
}
