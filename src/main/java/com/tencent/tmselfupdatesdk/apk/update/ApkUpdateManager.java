/*
 * Process-wide singleton that prepares helper singletons with an application context, turns
 * package-name lists into update-check requests, and builds new APKs by applying patch files.
 * Check requests are not handled here. They are posted as COLLECTLOCALAPKS messages to
 * ApkUpdateMessageHandler, which also holds the registered listeners and an md5 cache. Patching
 * submits a task to s.a() and returns at once. stop tears down through the network helper and
 * empties the handler's md5 cache.
 */
package com.tencent.tmselfupdatesdk.apk.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.yybsdk.apkpatch.r;
import com.tencent.yybsdk.apkpatch.s;
import com.tencent.yybsdk.apkpatch.u;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkUpdateManager {
    private static ApkUpdateManager instance = null;
    private r patchManager = null;

    /**
     * Lazy creation under the class lock on every call; unlike the double-checked singletons, the
     * field is not volatile, and the synchronized method covers its visibility.
     */
    public static synchronized ApkUpdateManager getInstance() {
        if (instance == null) {
            instance = new ApkUpdateManager();
        }
        return instance;
    }

    public void init(Context context) {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        // A null context returns before any helper is set up.
        if (context == null) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "appContext is null");
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
            return;
        }
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "appContext:" + context);
        com.tencent.tmassistantbase.network.l.a().a(context);
        com.tencent.tmassistantbase.util.a.a().a(context);
        com.tencent.tmassistantbase.util.m.a().a(context);
        s.a().b(context);
        // Values from m.a() are read only after it was given the context two steps earlier, so
        // this order is kept.
        s.a().b(com.tencent.tmassistantbase.util.m.a().g());
        s.a().a(com.tencent.tmassistantbase.util.m.a().d);
        // The second argument passes on whether TMLog writes logs to file.
        s.a().a(true, TMLog.isWriteLogToFile);
        com.tencent.tmassistantbase.b.a.a().b();
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
    }

    public void checkPackages(List<String> packageNameList) {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        // A null or empty list only logs; no request is sent.
        if (packageNameList == null || packageNameList.size() <= 0) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList == null || packageNameList.size() <= 0");
        } else {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList.size: " + packageNameList.size());
            List<UpdateCheckParam> updateParamList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (String packageName : packageNameList) {
                // Each name, duplicates included, becomes its own param with both numeric fields
                // set to 0; the builder only feeds the log line.
                updateParamList.add(new UpdateCheckParam(packageName, 0, 0));
                stringBuilder.append(packageName).append(";");
            }
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList: " + stringBuilder.toString());
            requestApkInfo(updateParamList);
        }
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
    }

    /**
     * Work is handed to the message handler's thread rather than done on the caller's; message
     * COLLECTLOCALAPKS selects the GetApkInfo action.
     */
    public void requestApkInfo(List<UpdateCheckParam> updateParamList) {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        if (updateParamList == null || updateParamList.size() <= 0) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "updateParamList == null || updateParamList.size() <= 0");
        } else {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "updateParamList size: " + updateParamList.size());
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "send Message ApkUpdateMessageHandler.GetApkInfo ");
            // Obtaining the message from the handler sets that handler as its target, which
            // sendToTarget needs.
            Message message = ApkUpdateMessageHandler.getInstance().obtainMessage();
            message.what = ApkUpdateMessageHandler.COLLECTLOCALAPKS;
            // The list itself is attached, not a copy, so the handler sees any later changes the
            // caller makes to it.
            message.obj = updateParamList;
            message.sendToTarget();
        }
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
    }

    /**
     * Patches against the APK currently installed for packageName; returns -1 if the package is
     * not installed, otherwise the result of startPatchTask.
     */
    public int patchInstalledApk(String packageName, String patchPath, String newApkPath, TMAppUpdateInfo updateInfo) {
        try {
            // Flags 0 fetch basic package info; a missing package throws NameNotFoundException,
            // which is caught below and returns -1.
            PackageInfo packageInfo = com.tencent.tmassistantbase.network.l.a().b().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                // sourceDir is the installed APK's path, used as the base the patch is applied to.
                return startPatchTask(packageInfo.applicationInfo.sourceDir, patchPath, newApkPath, updateInfo);
            }
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
            return -1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            TMLog.e("TMSelfUpdate_ApkUpdateManager", "exception: ", e);
            return -1;
        }
    }

    /**
     * Always returns 0 once the task has been handed to s.a(); the return value says nothing about
     * how the build turns out.
     */
    public int startPatchTask(String apkPath, String patchPath, String newApkPath, TMAppUpdateInfo updateInfo) {
        long length;
        com.tencent.yybsdk.apkpatch.b.a patch = new com.tencent.yybsdk.apkpatch.b.a(patchPath);
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "<patchNewApkByTMAPath> start build new apk: ApkPatchManager.getInstance().startTask(patchTask)");
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "path=" + apkPath + ". patchPath=" + patchPath + ". newGenApkPath=" + newApkPath + ". updateDownloadUrl=" + updateInfo.updateDownloadUrl + ". patchAlgorithm=" + updateInfo.patchAlgorithm);
        u patchTask = new u(updateInfo.updateDownloadUrl, apkPath, patch, newApkPath, updateInfo.patchAlgorithm, null);
        // The task is handed over before the patch length is set on the patch object it refers to.
        s.a().a(patchTask);
        File patchFile = new File(patchPath);
        // A missing patch file gives length 0; a 2048-byte file gives patch.a(2048, 2048), the
        // same value in both slots.
        if (patchFile.exists()) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "patchFile.length = " + patchFile.length());
            length = patchFile.length();
        } else {
            length = 0;
        }
        patch.a(length, length);
        return 0;
    }

    public void registerListener(UpdateListener updateListener) {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        // A null listener is ignored after logging.
        if (updateListener == null) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "listener == null");
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
        } else {
            ApkUpdateMessageHandler.getInstance().addListener(updateListener);
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
        }
    }

    public void stop() {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        com.tencent.tmassistantbase.network.l.a().c();
        ApkUpdateMessageHandler.getInstance().clearMd5Cache();
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
    }
}
