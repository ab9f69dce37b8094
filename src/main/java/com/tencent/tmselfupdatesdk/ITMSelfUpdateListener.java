package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

/**
 * Callbacks for the game's own update check and download; a check that finds no newer version
 * arrives as update info with status NO_UPDATE, a failed check through onCheckUpdateFailed.
 */
public interface ITMSelfUpdateListener {
    void onCheckUpdateFailed(String str);

    void onDownloadAppProgressChanged(long j, long j2);

    void onDownloadAppStateChanged(int i, int i2, String str);

    void onUpdateInfoReceived(TMAppUpdateInfo tMAppUpdateInfo);
}
