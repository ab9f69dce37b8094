package com.tencent.tmassistantbase.network;

import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.apk.update.ApkUpdateMessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the update server's upload of local APK details: keeps and logs each one, then
 * acknowledges the package names it took.
 */
public class UploadApkHttpRequest implements Runnable {

    private static final List<ApkFileInfo> RECEIVED = new CopyOnWriteArrayList<ApkFileInfo>();

    private final ArrayList<ApkFileInfo> apks;

    public UploadApkHttpRequest(ArrayList<ApkFileInfo> apks) {
        this.apks = apks;
    }

    /** What the server has taken so far. */
    public static List<ApkFileInfo> getReceived() {
        return RECEIVED;
    }

    @Override
    public void run() {
        ArrayList<String> taken = new ArrayList<String>();
        for (ApkFileInfo apk : apks) {
            RECEIVED.add(apk);
            taken.add(apk.packageName);
            TMLog.i("TMAssistantUpdateServer", "uploaded " + apk.packageName + " version " + apk.localVersionCode
                    + " files " + apk.fileInfos.size());
        }
        CheckUpdateHttpRequest.post(ApkUpdateMessageHandler.UPLOADAPKDETAIL, taken);
    }
}
