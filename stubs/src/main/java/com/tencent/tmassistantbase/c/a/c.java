package com.tencent.tmassistantbase.c.a;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;

/** Stand-in for the base library's self-update SDK interface. */
public interface c {
    void destroy();

    int initSelfUpdate(Context context, String flowSource, ITMSelfUpdateListener selfUpdateListener,
            YYBDownloadListener yybDownloadListener, Bundle options);

    int initSelfUpdateDebug(Context context, String flowSource, ITMSelfUpdateListener selfUpdateListener,
            YYBDownloadListener yybDownloadListener, Bundle options);

    void checkSelfUpdate();

    int startSelfUpdate(boolean z);

    void startPreDownloadYYB(boolean z);

    void cancelYYBDownload();

    void onActivityResume();

    void checkYYBDownloaded();

    void startYYBInstallIfDownloaded();

    /**
     * 0 when the app store app is installed, 1 when it is not.
     */
    int checkYYBInstallState();
}
