/*
 * Implements both update facades over one shared state. Update checks are queued and sent one at a
 * time to ApkUpdateManager, and each answer arriving in onUpdateSucceed or onUpdateFailed belongs
 * to the oldest queued check. The game's own check is told apart from app checks by the identity
 * of SELF_CHECK. Its result is kept in selfUpdateInfo for startSelfUpdate, and app results are
 * kept in foundUpdates for startAppUpdateByPkg. Downloads fetch a patch or a whole APK into
 * files/tmselfupdate. A patch is built into the new APK and reported back through onPatchFinished,
 * and a finished APK goes to the system installer. initSelfUpdate must run first, because context
 * is set only there.
 */
package com.tencent.tmselfupdatesdk.entry;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloader;
import com.tencent.tmassistantbase.network.NetworkTaskManager;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantbase.util.m;
import com.tencent.tmselfupdatesdk.ITMAppUpdateListener;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.SelfUpdateReportUtil;
import com.tencent.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.apk.update.ApkUpdateManager;
import com.tencent.tmselfupdatesdk.apk.update.UpdateListener;
import com.tencent.tmselfupdatesdk.model.SelfUpdateInfo;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.yybsdk.apkpatch.PatchListener;
import com.tencent.yybsdk.apkpatch.u;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The self-update implementation behind both facades, TMSelfUpdate and TMAssistantSDK: update
 * checks of the game and of other apps, their downloads (a patch or the whole APK) and installs,
 * and the app store app's installer.
 */
public abstract class SelfUpdateEntry extends TMAssistantSDK implements UpdateListener, PatchListener {

    private static final String TAG = "TMSelfUpdate_SelfUpdateEntry";

    /** The init options key of the URL that the app store app's installer is downloaded from. */
    public static final String OPTION_YYB_DOWNLOAD_URL = "yybDownloadUrl";
    /**
     * The package that checkYYBInstallState looks up and that onActivityResume reports.
     */
    public static final String YYB_PACKAGE_NAME = "com.tencent.android.qqdownloader";
    /**
     * Report type passed with the install result in onActivityResume.
     */
    public static final int REPORT_TYPE_YYB_INSTALL = 1;

    private volatile Context context;
    private volatile String flowSource;
    /**
     * The listener fields are volatile and are copied into a local before the null test, so a
     * destroy that clears them between the test and the call cannot cause a NullPointerException.
     */
    private volatile ITMSelfUpdateListener selfUpdateListener;
    private volatile YYBDownloadListener yybDownloadListener;
    private volatile Bundle options;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a callback loop is running;
     * each loop walks a snapshot and never throws ConcurrentModificationException.
     */
    private final List<ITMAppUpdateListener> appUpdateListeners = new CopyOnWriteArrayList<ITMAppUpdateListener>();

    /** Stands in the queue for the game's own check. */
    private static final List<String> SELF_CHECK = Collections.emptyList();
    /** Checks waiting for their answer, oldest first. */
    private final LinkedList<List<String>> pendingChecks = new LinkedList<List<String>>();
    /**
     * The game's update found by the last self check; it is null when that check found none, so
     * startSelfUpdate then returns 1.
     */
    private volatile TMAppUpdateInfo selfUpdateInfo;
    /**
     * Updates found by app checks, keyed by package name; a later check for the same package
     * replaces the earlier entry.
     */
    private final Map<String, TMAppUpdateInfo> foundUpdates = new ConcurrentHashMap<String, TMAppUpdateInfo>();
    /**
     * The newest download per package; starting another download for the package replaces its
     * entry, so pause and getAppUpdateState act on the latest one.
     */
    private final Map<String, TMAssistantDownloadTaskInfo> downloads = new ConcurrentHashMap<String, TMAssistantDownloadTaskInfo>();
    /** Updates whose new APK the patch manager is building, by the new APK's path. */
    private final Map<String, TMAppUpdateInfo> patching = new ConcurrentHashMap<String, TMAppUpdateInfo>();
    /**
     * Only the last pre-download started is kept, so cancelYYBDownload can stop only that one.
     */
    private volatile TMAssistantDownloadTaskInfo yybDownload;
    /**
     * Set when the installer is launched and cleared on the next resume, so each install attempt
     * is reported once.
     */
    private volatile boolean yybInstallStarted;

    /**
     * Protected so that instances come only from subclasses such as TMAssistantSDKImpl.
     */
    protected SelfUpdateEntry() {
    }

    public static SelfUpdateEntry getInstance() {
        // Casts the shared TMAssistantSDK instance, which is how both facades reach the same
        // state.
        return (SelfUpdateEntry) TMAssistantSDK.get();
    }

    @Override
    public int initSelfUpdate(Context context, String flowSource, ITMSelfUpdateListener selfUpdateListener,
            YYBDownloadListener yybDownloadListener, Bundle options) {
        TMLog.i(TAG, "initSelfUpdate");
        // Keeps the application context rather than the caller's, so a passed activity is not
        // retained; a null context throws here.
        this.context = context.getApplicationContext();
        this.flowSource = flowSource;
        this.selfUpdateListener = selfUpdateListener;
        this.yybDownloadListener = yybDownloadListener;
        this.options = options;
        // Checks queued under an earlier init are dropped, so the next check starts with an empty
        // queue and is sent at once.
        synchronized (pendingChecks) {
            pendingChecks.clear();
        }
        m.a().d = this;
        // The manager is initialised before this object is registered as its listener; from then
        // on, check answers arrive in onUpdateSucceed and onUpdateFailed.
        ApkUpdateManager.getInstance().init(context);
        ApkUpdateManager.getInstance().registerListener(this);
        // Always 0; no failure is reported from here.
        return 0;
    }

    @Override
    public int initSelfUpdateDebug(Context context, String flowSource, ITMSelfUpdateListener selfUpdateListener,
            YYBDownloadListener yybDownloadListener, Bundle options) {
        // File logging stays on after this call until switchLog turns it off.
        TMLog.isWriteLogToFile = true;
        return initSelfUpdate(context, flowSource, selfUpdateListener, yybDownloadListener, options);
    }

    @Override
    public void destroy() {
        TMLog.i(TAG, "destroy");
        // Only the manager and the listeners are dropped; context, options, queued checks and
        // found updates stay, so later answers reach no listener.
        ApkUpdateManager.getInstance().stop();
        selfUpdateListener = null;
        yybDownloadListener = null;
        appUpdateListeners.clear();
    }

    @Override
    public void switchLog(boolean enabled) {
        TMLog.isWriteLogToFile = enabled;
    }

    @Override
    public void switchEnvironment(int environment) {
        NetworkTaskManager.getInstance().setEnvironment(environment);
    }

    @Override
    public void registerAppUpdateListener(ITMAppUpdateListener appUpdateListener) {
        // Null and duplicate registrations are ignored, so a listener added twice still gets each
        // callback once.
        if (appUpdateListener != null && !appUpdateListeners.contains(appUpdateListener)) {
            appUpdateListeners.add(appUpdateListener);
        }
    }

    @Override
    public void unRegisterAppUpdateListener(ITMAppUpdateListener appUpdateListener) {
        appUpdateListeners.remove(appUpdateListener);
    }

    // ---- update checks: one at a time, so each answer belongs to the oldest pending check ----

    @Override
    public void checkSelfUpdate() {
        enqueueCheck(SELF_CHECK);
    }

    @Override
    public void checkAppUpdate(ArrayList<String> packageNames) {
        // A null or empty list is never queued and fails at once. The fresh list passed on is not
        // SELF_CHECK, so the failure goes to the app listeners.
        if (packageNames == null || packageNames.isEmpty()) {
            onCheckFailed(new ArrayList<String>(), "no package");
            return;
        }
        // The copy keeps later changes by the caller out of the queued check, and a new list can
        // never be the same object as SELF_CHECK.
        enqueueCheck(new ArrayList<String>(packageNames));
    }

    private void enqueueCheck(List<String> packages) {
        boolean idle;
        // Adding and testing the size under one lock means only the call that finds itself alone
        // in the queue sends. For example, a self check followed by an app check gives a queue of
        // two, and the app check waits for finishCheck.
        synchronized (pendingChecks) {
            pendingChecks.add(packages);
            idle = pendingChecks.size() == 1;
        }
        if (idle) {
            sendCheck(packages);
        }
    }

    private void sendCheck(List<String> packages) {
        ApkUpdateManager.getInstance().checkPackages(
                packages == SELF_CHECK ? Collections.singletonList(context.getPackageName()) : packages);
    }

    /** Takes the oldest pending check, null when none, and sends the next one if any. */
    private List<String> finishCheck() {
        List<String> check;
        List<String> next;
        synchronized (pendingChecks) {
            // Poll and peek happen under one lock, so the check being finished and the next one to
            // send are read consistently.
            check = pendingChecks.poll();
            next = pendingChecks.peek();
        }
        if (next != null) {
            sendCheck(next);
        }
        return check;
    }

    @Override
    public void onUpdateSucceed(ArrayList<SelfUpdateInfo> updateInfos) {
        // The queue advances first, so the answer is paired with the oldest check and the next
        // check is sent whatever this answer holds.
        List<String> check = finishCheck();
        if (check == SELF_CHECK) {
            TMAppUpdateInfo info = null;
            // Entries for other packages are ignored; if several entries name the game, the last
            // one wins.
            for (SelfUpdateInfo update : updateInfos) {
                if (update.packageName.equals(context.getPackageName())) {
                    info = update;
                }
            }
            selfUpdateInfo = info;
            // A self check that finds nothing still answers, with an info carrying
            // STATUS_NO_UPDATE and the game's package name.
            if (info == null) {
                info = new TMAppUpdateInfo();
                info.status = TMAppUpdateInfo.STATUS_NO_UPDATE;
                info.packageName = context.getPackageName();
            }
            ITMSelfUpdateListener listener = selfUpdateListener;
            if (listener != null) {
                listener.onUpdateInfoReceived(info);
            }
        } else if (check != null) {
            // One copy of the results is shared by every listener.
            ArrayList<TMAppUpdateInfo> updates = new ArrayList<TMAppUpdateInfo>(updateInfos);
            for (TMAppUpdateInfo update : updates) {
                foundUpdates.put(update.packageName, update);
            }
            for (ITMAppUpdateListener listener : appUpdateListeners) {
                listener.onUpdateInfoReceived(updates);
            }
        }
    }

    @Override
    public void onUpdateFailed(String reason) {
        // A failure also advances the queue, so one failed check does not hold back the ones
        // behind it.
        List<String> check = finishCheck();
        if (check != null) {
            onCheckFailed(check, reason);
        }
    }

    private void onCheckFailed(List<String> check, String reason) {
        // An identity test: only the SELF_CHECK marker routes to the self listener.
        if (check == SELF_CHECK) {
            ITMSelfUpdateListener listener = selfUpdateListener;
            if (listener != null) {
                listener.onCheckUpdateFailed(reason);
            }
        } else {
            for (ITMAppUpdateListener listener : appUpdateListeners) {
                listener.onCheckUpdateFailed(reason);
            }
        }
    }

    // ---- update downloads and installs ----

    /** Returns 0 once the download of the update the last check found has started, else 1. */
    @Override
    public int startSelfUpdate(boolean z) {
        TMAppUpdateInfo info = selfUpdateInfo;
        if (info == null) {
            TMLog.i(TAG, "startSelfUpdate: no update found");
            return 1;
        }
        // The boolean argument plays no part in the result.
        downloads.put(info.packageName, startUpdateDownload(info));
        return 0;
    }

    @Override
    public void startAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos) {
        for (TMAppUpdateInfo info : updateInfos) {
            downloads.put(info.packageName, startUpdateDownload(info));
        }
    }

    @Override
    public void startAppUpdateByPkg(ArrayList<String> packageNames) {
        ArrayList<TMAppUpdateInfo> updates = new ArrayList<TMAppUpdateInfo>();
        for (String packageName : packageNames) {
            // Packages that no earlier app check found an update for are skipped without notice.
            if (foundUpdates.containsKey(packageName)) {
                updates.add(foundUpdates.get(packageName));
            }
        }
        startAppUpdate(updates);
    }

    @Override
    public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos) {
        for (TMAppUpdateInfo info : updateInfos) {
            TMAssistantDownloadTaskInfo task = downloads.get(info.packageName);
            // Packages with no recorded download are skipped.
            if (task != null) {
                TMAssistantDownloader.pauseDownload(task);
            }
        }
    }

    @Override
    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo) {
        // Null for a package whose download was never started here.
        return downloads.get(updateInfo.packageName);
    }

    /**
     * Downloads the patch when the update carries one, and builds the new APK from it; else the
     * whole APK. The installer is started once the new APK is complete.
     */
    private TMAssistantDownloadTaskInfo startUpdateDownload(final TMAppUpdateInfo info) {
        // For example, package com.example.racing at versionCode 5 gives
        // files/tmselfupdate/com.example.racing_5.apk.
        final String apkPath = new File(downloadDir(), info.packageName + "_" + info.versionCode + ".apk").getPath();
        // A non-empty patchDownloadUrl selects the patch route; otherwise the whole APK is fetched
        // from updateDownloadUrl.
        final boolean patch = !TextUtils.isEmpty(info.patchDownloadUrl);
        // The patch is saved next to the target APK with a ".patch" suffix, and the APK path is
        // kept for the build step.
        final String savePath = patch ? apkPath + ".patch" : apkPath;
        return TMAssistantDownloader.startDownload(patch ? info.patchDownloadUrl : info.updateDownloadUrl, savePath,
                new TMAssistantDownloader.Listener() {
                    @Override
                    public void onProgressChanged(TMAssistantDownloadTaskInfo task) {
                        notifyProgress(info.packageName, task.receivedBytes, task.totalBytes);
                    }

                    @Override
                    public void onStateChanged(TMAssistantDownloadTaskInfo task, int errorCode, String errorMsg) {
                        // A finished patch download is not reported as success yet; the new APK
                        // has to be built from the installed one first.
                        if (patch && task.state == TMAssistantDownloadTaskInfo.STATE_SUCCEED) {
                            // The entry is stored before the call, so onPatchFinished finds it
                            // even if it arrives before patchInstalledApk returns.
                            patching.put(apkPath, info);
                            if (ApkUpdateManager.getInstance().patchInstalledApk(info.packageName, savePath, apkPath,
                                    info) != 0) {
                                patching.remove(apkPath);
                                notifyState(info.packageName, TMAssistantDownloadTaskInfo.STATE_FAILED, 1,
                                        "not installed");
                            }
                            return;
                        }
                        // Every other state, including progress and failure of a patch download,
                        // is passed through unchanged.
                        notifyState(info.packageName, task.state, errorCode, errorMsg);
                        if (task.state == TMAssistantDownloadTaskInfo.STATE_SUCCEED) {
                            // The installer opens only when a whole-APK download has succeeded.
                            startInstall(apkPath);
                        }
                    }
                });
    }

    @Override
    public void onPatchFinished(u task, boolean succeeded) {
        // Removing the entry means an unknown path is ignored and a second report for the same
        // path does nothing.
        TMAppUpdateInfo info = patching.remove(task.newApkPath);
        if (info == null) {
            return;
        }
        // Success is reported with code 0 and no message, failure with code 1 and "patch failed".
        notifyState(info.packageName,
                succeeded ? TMAssistantDownloadTaskInfo.STATE_SUCCEED : TMAssistantDownloadTaskInfo.STATE_FAILED,
                succeeded ? 0 : 1, succeeded ? null : "patch failed");
        if (succeeded) {
            startInstall(task.newApkPath);
        }
    }

    private void notifyProgress(String packageName, long received, long total) {
        // Routing is by package name: the game's own package goes to the self listener, and every
        // other package goes to all app listeners.
        if (packageName.equals(context.getPackageName())) {
            ITMSelfUpdateListener listener = selfUpdateListener;
            if (listener != null) {
                listener.onDownloadAppProgressChanged(received, total);
            }
        } else {
            for (ITMAppUpdateListener listener : appUpdateListeners) {
                listener.onDownloadAppProgressChanged(packageName, received, total);
            }
        }
    }

    private void notifyState(String packageName, int state, int errorCode, String errorMsg) {
        if (packageName.equals(context.getPackageName())) {
            ITMSelfUpdateListener listener = selfUpdateListener;
            if (listener != null) {
                listener.onDownloadAppStateChanged(state, errorCode, errorMsg);
            }
        } else {
            for (ITMAppUpdateListener listener : appUpdateListeners) {
                listener.onDownloadAppStateChanged(packageName, state, errorCode, errorMsg);
            }
        }
    }

    private File downloadDir() {
        return new File(context.getFilesDir(), "tmselfupdate");
    }

    /** Starts the system installer for the APK. */
    private void startInstall(String apkPath) {
        TMLog.i(TAG, "startInstall " + apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the application context,
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- the app store app ----

    private File yybApk() {
        // The same fixed path is used whatever the URL.
        return new File(downloadDir(), "yyb.apk");
    }

    private String yybUrl() {
        Bundle bundle = options;
        // Null when no options were given at init or the URL key is missing.
        return bundle == null ? null : bundle.getString(OPTION_YYB_DOWNLOAD_URL);
    }

    @Override
    public void startPreDownloadYYB(boolean z) {
        final String url = yybUrl();
        // A missing URL fails at once with code 1 and "no url", and the null or empty URL is
        // passed to the listener.
        if (TextUtils.isEmpty(url)) {
            YYBDownloadListener listener = yybDownloadListener;
            if (listener != null) {
                listener.onDownloadYYBStateChanged(url, TMAssistantDownloadTaskInfo.STATE_FAILED, 1, "no url");
            }
            return;
        }
        yybDownload = TMAssistantDownloader.startDownload(url, yybApk().getPath(), new TMAssistantDownloader.Listener() {
            @Override
            public void onProgressChanged(TMAssistantDownloadTaskInfo task) {
                YYBDownloadListener listener = yybDownloadListener;
                if (listener != null) {
                    listener.onDownloadYYBProgressChanged(url, task.receivedBytes, task.totalBytes);
                }
            }

            @Override
            public void onStateChanged(TMAssistantDownloadTaskInfo task, int errorCode, String errorMsg) {
                YYBDownloadListener listener = yybDownloadListener;
                if (listener != null) {
                    listener.onDownloadYYBStateChanged(url, task.state, errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void cancelYYBDownload() {
        TMAssistantDownloadTaskInfo task = yybDownload;
        if (task != null) {
            TMAssistantDownloader.cancelDownload(task);
        }
    }

    @Override
    public void checkYYBDownloaded() {
        YYBDownloadListener listener = yybDownloadListener;
        if (listener != null) {
            // Reports only whether the APK file exists at the fixed path.
            listener.onCheckDownloadYYBState(yybUrl(), yybApk().isFile());
        }
    }

    @Override
    public void startYYBInstallIfDownloaded() {
        // The flag is set, and the installer launched, only when the APK is present.
        if (yybApk().isFile()) {
            yybInstallStarted = true;
            startInstall(yybApk().getPath());
        }
    }

    /** 0 when the app store app is installed, 1 when it is not. */
    @Override
    public int checkYYBInstallState() {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which gives 1.
            context.getPackageManager().getPackageInfo(YYB_PACKAGE_NAME, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    @Override
    public void onActivityResume() {
        if (yybInstallStarted) {
            // The flag is cleared before reporting, so one install attempt yields one report of
            // whether the app store app is installed now.
            yybInstallStarted = false;
            SelfUpdateReportUtil.reportYybInstall(REPORT_TYPE_YYB_INSTALL, checkYYBInstallState(), YYB_PACKAGE_NAME);
        }
    }
}
