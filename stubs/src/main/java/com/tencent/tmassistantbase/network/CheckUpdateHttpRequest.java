package com.tencent.tmassistantbase.network;

import android.os.Message;

import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.AppUpdateInfo;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.apk.update.ApkUpdateMessageHandler;
import com.tencent.tmselfupdatesdk.model.SelfUpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the update server's update check. It reads the catalogue of the current environment
 * (see NetworkTaskManager), a JSON object of package name to {versionCode, versionName, url, size,
 * patch: {url, size, algorithm, cutEocdMd5}}, and answers for each app asked about: an update when
 * the catalogue has a higher versionCode, with the patch when it applies to the app's cutEocdMd5; a
 * request for the app's local details when the catalogue has no entry for it.
 */
public class CheckUpdateHttpRequest implements Runnable {

    private static final String TAG = "TMAssistantUpdateServer";

    private static final List<AppInfoForUpdate> ASKED = new CopyOnWriteArrayList<AppInfoForUpdate>();

    private final ArrayList<AppInfoForUpdate> apps;

    public CheckUpdateHttpRequest(ArrayList<AppInfoForUpdate> apps) {
        this.apps = apps;
    }

    /** Every app the server has been asked about so far. */
    public static List<AppInfoForUpdate> getAsked() {
        return ASKED;
    }

    @Override
    public void run() {
        ASKED.addAll(apps);
        JSONObject catalogue;
        try {
            catalogue = new JSONObject(readCatalogue(NetworkTaskManager.getInstance().getCatalogueLocation()));
        } catch (Exception e) {
            TMLog.e(TAG, "catalogue unreadable", e);
            post(ApkUpdateMessageHandler.CHECKUPDATE_FAILED, null);
            return;
        }
        ArrayList<SelfUpdateInfo> updates = new ArrayList<SelfUpdateInfo>();
        ArrayList<AppUpdateInfo> detailRequests = new ArrayList<AppUpdateInfo>();
        for (AppInfoForUpdate app : apps) {
            JSONObject entry = catalogue.optJSONObject(app.packageName);
            if (entry == null) {
                AppUpdateInfo request = new AppUpdateInfo();
                request.packageName = app.packageName;
                detailRequests.add(request);
            } else if (entry.optInt("versionCode") > app.versionCode) {
                SelfUpdateInfo info = new SelfUpdateInfo();
                info.packageName = app.packageName;
                info.versionCode = entry.optInt("versionCode");
                info.versionName = entry.optString("versionName");
                info.updateDownloadUrl = entry.optString("url");
                info.newApkSize = entry.optLong("size");
                JSONObject patch = entry.optJSONObject("patch");
                if (patch != null && patch.optString("cutEocdMd5").equals(app.cutEocdMd5)) {
                    info.patchDownloadUrl = patch.optString("url");
                    info.patchSize = patch.optLong("size");
                    info.patchAlgorithm = patch.optInt("algorithm");
                }
                updates.add(info);
            }
        }
        post(ApkUpdateMessageHandler.CHECKUPDATE_SUCCEED, updates);
        if (!detailRequests.isEmpty()) {
            post(ApkUpdateMessageHandler.ADDNEEDUPLOADAPK, detailRequests);
        }
    }

    private static String readCatalogue(String location) throws Exception {
        if (location == null) {
            throw new IllegalStateException("no catalogue set");
        }
        try (InputStream in = location.matches("^[a-z]+:.*") ? new URL(location).openStream()
                : new FileInputStream(location)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void post(int what, Object obj) {
        Message msg = ApkUpdateMessageHandler.getInstance().obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }
}
