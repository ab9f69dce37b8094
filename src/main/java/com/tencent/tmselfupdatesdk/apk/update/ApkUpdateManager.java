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

/**
 * Process-wide singleton; unlike the other entry points, getInstance locks on every call, so the
 * field needs no volatile.
 */
public class ApkUpdateManager {
    private static ApkUpdateManager instance = null;
    private r patchManager = null;

    public static synchronized ApkUpdateManager getInstance() {
        ApkUpdateManager apkUpdateManager;
        synchronized (ApkUpdateManager.class) {
            if (instance == null) {
                instance = new ApkUpdateManager();
            }
            apkUpdateManager = instance;
        }
        return apkUpdateManager;
    }

    /**
     * Order matters: the base network, utility and patch components are given the context before
     * the patch manager reads settings from m; with a null context nothing is initialised.
     */
    public void init(Context context) {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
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
        s.a().b(com.tencent.tmassistantbase.util.m.a().g());
        s.a().a(com.tencent.tmassistantbase.util.m.a().d);
        s.a().a(true, TMLog.isWriteLogToFile);
        com.tencent.tmassistantbase.b.a.a().b();
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
    }

    public void checkPackages(List<String> list) {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        // Null and empty lists are only logged; no request is sent.
        if (list == null || list.size() <= 0) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList == null || packageNameList.size() <= 0");
        } else {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList.size: " + list.size());
            List<UpdateCheckParam> arrayList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (String str : list) {
                // Each package is checked with zeros for the two numeric parameters of
                // UpdateCheckParam.
                arrayList.add(new UpdateCheckParam(str, 0, 0));
                stringBuilder.append(str).append(";");
            }
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList: " + stringBuilder.toString());
            requestApkInfo(arrayList);
        }
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
    }

    /**
     * Work is handed to the message handler's thread rather than done on the caller's; message
     * code 5 selects the GetApkInfo action.
     */
    public void requestApkInfo(List<UpdateCheckParam> list) {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        if (list == null || list.size() <= 0) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "updateParamList == null || updateParamList.size() <= 0");
        } else {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "updateParamList size: " + list.size());
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "send Message ApkUpdateMessageHandler.GetApkInfo ");
            Message obtainMessage = ApkUpdateMessageHandler.getInstance().obtainMessage();
            // GetApkInfo
            obtainMessage.what = 5;
            obtainMessage.obj = list;
            obtainMessage.sendToTarget();
        }
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
    }

    /**
     * Patches against the APK currently installed for package str; returns -1 if the package is
     * not installed, otherwise the result of startPatchTask.
     */
    public int patchInstalledApk(String str, String str2, String str3, TMAppUpdateInfo tMAppUpdateInfo) {
        try {
            PackageInfo packageInfo = com.tencent.tmassistantbase.network.l.a().b().getPackageManager().getPackageInfo(str, 0);
            if (packageInfo != null) {
                return startPatchTask(packageInfo.applicationInfo.sourceDir, str2, str3, tMAppUpdateInfo);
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
     * Queues the task and returns 0 at once; the patch is applied asynchronously, so 0 only means
     * the task was submitted.
     */
    public int startPatchTask(String str, String str2, String str3, TMAppUpdateInfo tMAppUpdateInfo) {
        long length;
        com.tencent.yybsdk.apkpatch.b.a aVar = new com.tencent.yybsdk.apkpatch.b.a(str2);
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "<patchNewApkByTMAPath> start build new apk: ApkPatchManager.getInstance().startTask(patchTask)");
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "path=" + str + ". patchPath=" + str2 + ". newGenApkPath=" + str3 + ". updateDownloadUrl=" + tMAppUpdateInfo.updateDownloadUrl + ". patchAlgorithm=" + tMAppUpdateInfo.patchAlgorithm);
        u uVar = new u(tMAppUpdateInfo.updateDownloadUrl, str, aVar, str3, tMAppUpdateInfo.patchAlgorithm, null);
        s.a().a(uVar);
        // The patch size is read after the task is queued; a missing patch file is reported as
        // length 0 for both arguments.
        File file = new File(str2);
        if (file.exists()) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "patchFile.length = " + file.length());
            length = file.length();
        } else {
            length = 0;
        }
        aVar.a(length, length);
        return 0;
    }

    public void registerListener(UpdateListener updateListener) {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        if (updateListener == null) {
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "listener == null");
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
        } else {
            ApkUpdateMessageHandler.getInstance().addListener(updateListener);
            TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
        }
    }

    /**
     * Besides stopping the network component, this clears the handler's MD5 cache, so later checks
     * cannot reuse earlier digests.
     */
    public void stop() {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
        com.tencent.tmassistantbase.network.l.a().c();
        ApkUpdateMessageHandler.getInstance().clearMd5Cache();
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
    }
}
