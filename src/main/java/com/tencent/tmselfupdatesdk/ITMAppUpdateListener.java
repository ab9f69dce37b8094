package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

/**
 * Callbacks for update checks and downloads of other apps; a failed check arrives through
 * onCheckUpdateFailed instead of onUpdateInfoReceived.
 */
public interface ITMAppUpdateListener {
    void onCheckUpdateFailed(String str);

    void onDownloadAppProgressChanged(String str, long j, long j2);

    void onDownloadAppStateChanged(String str, int i, int i2, String str2);

    void onUpdateInfoReceived(ArrayList<TMAppUpdateInfo> arrayList);
}
