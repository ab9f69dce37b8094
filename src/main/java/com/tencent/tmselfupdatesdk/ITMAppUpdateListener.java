/*
 * Callback contract for app-update checks, reporting a failure reason, per-package progress in
 * bytes, download state changes with an error code and message, and the list of update infos
 * received.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

public interface ITMAppUpdateListener {
    void onCheckUpdateFailed(String reason);

    void onDownloadAppProgressChanged(String packageName, long receivedBytes, long totalBytes);

    void onDownloadAppStateChanged(String packageName, int state, int errorCode, String errorMsg);

    void onUpdateInfoReceived(ArrayList<TMAppUpdateInfo> updateInfos);
}
