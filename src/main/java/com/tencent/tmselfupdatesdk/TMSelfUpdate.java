package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.c.a.c;
import com.tencent.tmselfupdatesdk.entry.SelfUpdateEntry;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

/**
 * Thin facade that forwards every call unchanged to the single SelfUpdateEntry captured at
 * construction; any state lives in that entry, not here.
 */
public class TMSelfUpdate implements c {
    private static volatile TMSelfUpdate instance = null;
    private SelfUpdateEntry updateEntry = null;

    private TMSelfUpdate() {
        this.updateEntry = SelfUpdateEntry.getInstance();
    }

    /**
     * Same double-checked locking as TMAssistantSDK; instance is volatile so the unlocked first
     * read is valid.
     */
    public static TMSelfUpdate get() {
        if (instance == null) {
            synchronized (TMSelfUpdate.class) {
                if (instance == null) {
                    instance = new TMSelfUpdate();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards to the entry, and get() keeps returning this same object afterwards, so later calls
     * reach the destroyed entry.
     */
    @Override
    public void destroy() {
        this.updateEntry.destroy();
    }

    @Override
    public int initSelfUpdate(Context context, String str, ITMSelfUpdateListener iTMSelfUpdateListener, YYBDownloadListener yYBDownloadListener, Bundle bundle) {
        return this.updateEntry.initSelfUpdate(context, str, iTMSelfUpdateListener, yYBDownloadListener, bundle);
    }

    @Override
    public int initSelfUpdateDebug(Context context, String str, ITMSelfUpdateListener iTMSelfUpdateListener, YYBDownloadListener yYBDownloadListener, Bundle bundle) {
        return this.updateEntry.initSelfUpdateDebug(context, str, iTMSelfUpdateListener, yYBDownloadListener, bundle);
    }

    @Override
    public void checkSelfUpdate() {
        this.updateEntry.checkSelfUpdate();
    }

    @Override
    public int startSelfUpdate(boolean z) {
        return this.updateEntry.startSelfUpdate(z);
    }

    @Override
    public void startPreDownloadYYB(boolean z) {
        this.updateEntry.startPreDownloadYYB(z);
    }

    @Override
    public void cancelYYBDownload() {
        this.updateEntry.cancelYYBDownload();
    }

    @Override
    public void onActivityResume() {
        this.updateEntry.onActivityResume();
    }

    @Override
    public void checkYYBDownloaded() {
        this.updateEntry.checkYYBDownloaded();
    }

    @Override
    public void startYYBInstallIfDownloaded() {
        this.updateEntry.startYYBInstallIfDownloaded();
    }

    @Override
    public int checkYYBInstallState() {
        return this.updateEntry.checkYYBInstallState();
    }

    public void registerAppUpdateListener(ITMAppUpdateListener iTMAppUpdateListener) {
        this.updateEntry.registerAppUpdateListener(iTMAppUpdateListener);
    }

    public void unRegisterAppUpdateListener(ITMAppUpdateListener iTMAppUpdateListener) {
        this.updateEntry.unRegisterAppUpdateListener(iTMAppUpdateListener);
    }

    public void checkAppUpdate(ArrayList<String> arrayList) {
        this.updateEntry.checkAppUpdate(arrayList);
    }

    public void startAppUpdateByPkg(ArrayList<String> arrayList) {
        this.updateEntry.startAppUpdateByPkg(arrayList);
    }

    public void startAppUpdate(ArrayList<TMAppUpdateInfo> arrayList) {
        this.updateEntry.startAppUpdate(arrayList);
    }

    public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> arrayList) {
        this.updateEntry.pauseAppUpdate(arrayList);
    }

    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo tMAppUpdateInfo) {
        return this.updateEntry.getAppUpdateState(tMAppUpdateInfo);
    }
}
