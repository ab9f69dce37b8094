/*
 * Process-wide singleton that records the arguments and mode of the last init or initDebug call
 * and forwards every operation to TMAssistantSDK.get(). reInit replays the recorded call, so it
 * relies on one of the two initializers having run first.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

public class TMSelfUpdateManager {
    private static volatile TMSelfUpdateManager instance = null;
    private Context context = null;
    /**
     * Records which initializer ran last; reInit uses it to choose between initDebug and init.
     */
    private boolean debugMode = false;
    private YYBDownloadListener downloadListener = null;
    private String flowSource = null;
    private Bundle options = null;
    private ITMSelfUpdateListener updateListener = null;

    private TMSelfUpdateManager() {
    }

    /**
     * Returns without locking once the instance is built; otherwise it checks again under the
     * class lock, so two racing callers still get one instance.
     */
    public static TMSelfUpdateManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TMSelfUpdateManager.class) {
            if (instance == null) {
                instance = new TMSelfUpdateManager();
            }
            return instance;
        }
    }

    public int init(Context context, String flowSource, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle options) {
        this.debugMode = false;
        // A null context throws here, after debugMode is set but before any other field is set.
        // Only the application context is kept, while the SDK below receives the context as
        // passed.
        this.context = context.getApplicationContext();
        this.flowSource = flowSource;
        this.updateListener = selfUpdateListener;
        this.downloadListener = yybDownloadListener;
        this.options = options;
        // Returns the SDK's status unchanged; the fields above are already set even when this call
        // fails.
        return TMAssistantSDK.get().initSelfUpdate(context, flowSource, selfUpdateListener, yybDownloadListener, options);
    }

    public int initDebug(Context context, String flowSource, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle options) {
        this.debugMode = true;
        this.context = context.getApplicationContext();
        this.flowSource = flowSource;
        this.updateListener = selfUpdateListener;
        this.downloadListener = yybDownloadListener;
        this.options = options;
        return TMAssistantSDK.get().initSelfUpdateDebug(context, flowSource, selfUpdateListener, yybDownloadListener, options);
    }

    public void checkSelfUpdate() {
        TMAssistantSDK.get().checkSelfUpdate();
    }

    public void startPreDownloadYYB(boolean z) {
        TMAssistantSDK.get().startPreDownloadYYB(z);
    }

    public void cancelYYBDownload() {
        TMAssistantSDK.get().cancelYYBDownload();
    }

    public void onActivityResume() {
        TMAssistantSDK.get().onActivityResume();
    }

    public void checkYYBDownloaded() {
        TMAssistantSDK.get().checkYYBDownloaded();
    }

    public void startYYBInstallIfDownloaded() {
        TMAssistantSDK.get().startYYBInstallIfDownloaded();
    }

    public int startSelfUpdate(boolean z) {
        return TMAssistantSDK.get().startSelfUpdate(z);
    }

    public void destroy() {
        TMAssistantSDK.get().destroy();
    }

    public int checkYYBInstallState() {
        return TMAssistantSDK.get().checkYYBInstallState();
    }

    public void switchLog(boolean enabled) {
        TMAssistantSDK.get().switchLog(enabled);
    }

    public void reInit() {
        // Without an earlier init, context is null, so init throws on getApplicationContext and
        // the catch prints the trace. Any other throwable from re-initializing is swallowed the
        // same way, and no status is returned.
        try {
            if (this.debugMode) {
                initDebug(this.context, this.flowSource, this.updateListener, this.downloadListener, this.options);
            } else {
                init(this.context, this.flowSource, this.updateListener, this.downloadListener, this.options);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
