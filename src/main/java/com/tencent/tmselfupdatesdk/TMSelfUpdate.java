/*
 * Process-wide singleton that forwards each call unchanged to the SelfUpdateEntry it obtains once
 * at construction, and returns that entry's results as they are. It keeps no state besides that
 * reference, so any ordering rules between calls, such as initializing before checking or starting
 * an update, are the entry's. The self-update methods implement c. The app-update listener, check,
 * start, pause and state methods go to the same entry.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.c.a.c;
import com.tencent.tmselfupdatesdk.entry.SelfUpdateEntry;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

public class TMSelfUpdate implements c {
    private static volatile TMSelfUpdate instance = null;
    private SelfUpdateEntry updateEntry = null;

    private TMSelfUpdate() {
        // Taken once; every later call, including destroy, goes to this same entry object.
        this.updateEntry = SelfUpdateEntry.getInstance();
    }

    /**
     * Double-checked locking on the volatile field; a caller that arrives after construction
     * returns without taking the lock.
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

    @Override
    public void destroy() {
        // Only the entry is destroyed; this wrapper and its reference stay in place, so later
        // calls still reach the same entry.
        this.updateEntry.destroy();
    }

    @Override
    public int initSelfUpdate(Context context, String flowSource, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle options) {
        // The entry receives the caller's context and options exactly as given, and its int result
        // is returned untouched.
        return this.updateEntry.initSelfUpdate(context, flowSource, selfUpdateListener, yybDownloadListener, options);
    }

    @Override
    public int initSelfUpdateDebug(Context context, String flowSource, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle options) {
        // Same forwarding as initSelfUpdate, but to the entry's debug initializer.
        return this.updateEntry.initSelfUpdateDebug(context, flowSource, selfUpdateListener, yybDownloadListener, options);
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

    public void registerAppUpdateListener(ITMAppUpdateListener appUpdateListener) {
        this.updateEntry.registerAppUpdateListener(appUpdateListener);
    }

    public void unRegisterAppUpdateListener(ITMAppUpdateListener appUpdateListener) {
        this.updateEntry.unRegisterAppUpdateListener(appUpdateListener);
    }

    public void checkAppUpdate(ArrayList<String> packageNames) {
        this.updateEntry.checkAppUpdate(packageNames);
    }

    public void startAppUpdateByPkg(ArrayList<String> packageNames) {
        this.updateEntry.startAppUpdateByPkg(packageNames);
    }

    public void startAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos) {
        this.updateEntry.startAppUpdate(updateInfos);
    }

    public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos) {
        this.updateEntry.pauseAppUpdate(updateInfos);
    }

    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo) {
        return this.updateEntry.getAppUpdateState(updateInfo);
    }
}
