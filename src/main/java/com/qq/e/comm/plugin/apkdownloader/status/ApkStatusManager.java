/*
 * Tracks the download and install status of APKs in memory, keyed mostly by a signature key that
 * ApkFileUtils derives from a URL or package name, and pushes each change outward. Download code
 * reports through updateStatus, updateDownloadingProgress and updateCallbackInfo. A change is sent
 * to the listeners registered in the inherited StatusDispatcher and also posted as an in-app
 * broadcast on the main thread. Queries merge the stored state with a package-installed check and
 * a check for an APK file on disk. Updates and queries share the state through concurrent maps.
 */
package com.qq.e.comm.plugin.apkdownloader.status;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.apkdownloader.ApkDownloadManager;
import com.qq.e.comm.plugin.apkdownloader.DownloaderFacade;
import com.qq.e.comm.plugin.apkdownloader.custom.downloading.callback.ApkDownloadCallback;
import com.qq.e.comm.plugin.apkdownloader.custom.downloading.model.CallbackInfo;
import com.qq.e.comm.plugin.apkdownloader.util.ApkFileUtils;
import com.qq.e.comm.plugin.apkdownloader.util.ApkStatusCodes;
import com.qq.e.comm.plugin.base.ad.model.DownloadTask;
import com.qq.e.comm.plugin.base.ad.model.TaskState;
import com.qq.e.comm.plugin.config.SwitchConfig;
import com.qq.e.comm.plugin.util.StoragePaths;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends StatusDispatcher to inherit listener registration and fireStatusUpdate, which every
 * update path here calls.
 */
public class ApkStatusManager extends StatusDispatcher {

    /**
     * Bound to the main looper, so sendStatusBroadcast runs on the main thread whichever thread
     * reported the change.
     */
    private final Handler           mainHandler = new Handler(Looper.getMainLooper());
    // 下载状态 + url签名key:"DownloadStatus"
    private final Map<String, DownloadStatus>   statusMap   = new ConcurrentHashMap<String, DownloadStatus>();
    // apk下载总大小 + url签名key: bytes
    private final Map<String, Long>             totalSizeMap = new ConcurrentHashMap<String, Long>();
    // 下载url + url签名key
    private final Map<String, String>           downloadUrls = new ConcurrentHashMap<String, String>();
    /**
     * Only setInstallFlag writes here, and it always stores true, so a present key reads as
     * flagged.
     */
    private final Map<String, Boolean>          installFlags = new ConcurrentHashMap<String, Boolean>();
    // 下载中回调信息 url + url签名key, CallbackInfo
    private final Map<String, CallbackInfo>     callbacks     = new ConcurrentHashMap<String, CallbackInfo>();
    // 外部设置下载中回调key: url + url签名key, 回调接口
    private static final ConcurrentHashMap<String, ApkDownloadCallback> customDownloadingCbMap = new ConcurrentHashMap<String, ApkDownloadCallback>();

    /**
     * updateDownloadingProgress stores the package name it receives as the value here, under the
     * signature key of the real URL.
     */
    public String getDownloadUrl(String realUrl) {
        return downloadUrls.get(realUrl);
    }

    /**
     * Entries are keyed by CallbackInfo.packageName, as filled in by updateCallbackInfo.
     */
    public CallbackInfo getCallbackInfo(String key) {
        return callbacks.get(key);
    }

    // 添加下载中的回调
    public void addDownloadingCallback(String key, ApkDownloadCallback callback) {
        // The map is static, so a callback registered through any instance is seen by all of them.
        // An empty key or a null callback is ignored, and a second registration for the same key
        // replaces the first.
        if (!TextUtils.isEmpty(key) && callback != null) {
            customDownloadingCbMap.put(key, callback);
        }
    }

    public void setInstallFlag(String urlSigKey) {
        if (!TextUtils.isEmpty(urlSigKey)) {
            installFlags.put(urlSigKey, true);
        }
    }

    public void clearInstallFlag(String urlSigKey) {
        if (!TextUtils.isEmpty(urlSigKey) && installFlags.containsKey(urlSigKey)) {
            installFlags.remove(urlSigKey);
        }
    }

    public boolean isInstallFlagged(String realUrl) {
        boolean installed = false;
        // Returns false for an empty or unknown key, and otherwise the stored flag.
        if (!TextUtils.isEmpty(realUrl) && installFlags != null && installFlags.containsKey(realUrl)) {
            installed = installFlags.get(realUrl);
        }
        return installed;
    }

    /**
     * 获取APK安装状态
     */
    public int getInstallStatus(Context context, String packageName) {
        // An empty package name gives 0, and an installed package returns INSTALLED at once.
        // Otherwise isInstalled gave 0, so OR-ing in the queried download status yields that
        // status itself. For example, 0 | 8 = 8 when a valid APK file is on disk.
        if (StringUtil.isEmpty(packageName)) {
            return 0;
        } else {
            int installStatus = isInstalled(context, packageName);
            GDTLogger.d("isAPKInstalled installStatus =" + installStatus);
            if (ApkStatusCodes.isInstalled(installStatus)) {
                return ApkStatusCodes.INSTALLED;
            }
            DownloadStatus downStatus = queryStatus(context, packageName);
            GDTLogger.d("isAPKInstalled installStatus =" + downStatus);
            if (downStatus != null) {
                installStatus |= downStatus.status;
            }
            return installStatus;
        }
    }

    /**
     * 获取APK下载进度
     */
    public int getDownloadProgress(Context context, String packageName) {
        DownloadStatus downStatus = queryStatus(context, packageName);
        if (downStatus == null) {
            GDTLogger.d("RemoteDownloadServiceImpl getAPKProgress downStatus = null");
        } else {
            GDTLogger.d("RemoteDownloadServiceImpl getAPKProgress  downStatus.status =" + downStatus.status + "progress =" + downStatus.progress);
        }
        // Progress is reported only while the status is 4. Any other status gives 0, including 8,
        // where queryStatus sets progress to 100; getProgress returns the progress for every
        // status.
        if (downStatus != null && downStatus.status == 4) {
            return downStatus.progress;
        }
        return 0;
    }

    /**
     * 获取APK文件大小
     */
    public long getTotalSize(String packageName) {
        // Integer.MIN_VALUE is returned when neither the cache nor a task supplies a size, or when
        // the lookup throws. An unknown size therefore reads as a negative value, distinct from 0.
        long totalSize = Integer.MIN_VALUE;
        try {
            String urlSigKey = ApkFileUtils.getUrlSigKey(packageName);
            if (!TextUtils.isEmpty(urlSigKey) && totalSizeMap.get(urlSigKey) != null) {
                totalSize = totalSizeMap.get(urlSigKey).longValue();
                GDTLogger.d("[getAPKTotalSize]:" + totalSize);
            } else {
                // On a cache miss the size is read from the DownloaderFacade task and cached, so
                // later calls skip the task lookup.
                DownloadTask task = DownloaderFacade.getInstance().getTask(packageName);
                if (task != null) {
                    totalSize = task.getLong("totalSize");
                    totalSizeMap.put(urlSigKey, totalSize);
                }
            }
        } catch (final Throwable e) {
            GDTLogger.e("[getAPKTotalSize]", e);
        }
        return totalSize;
    }

    public int getProgress(Context context, String packageName) {
        DownloadStatus downStatus = queryStatus(context, packageName);
        return downStatus != null ? downStatus.progress : 0;
    }
    /**
     * 查找APK文件信息
     */
    private DownloadStatus queryStatus(Context context, String packageName) {
        // A stored entry is returned as is unless its status is 8. For status 8, or for no entry,
        // the state is rebuilt from disk on every call: a valid file named urlSigKey + ".apk" in
        // the APK directory gives 8 and 100, and anything else gives 0 and 0. The rebuilt object
        // is not put into statusMap.
        String urlSigKey = ApkFileUtils.getUrlSigKey(packageName);
        DownloadStatus result = null;
        if (urlSigKey != null) {
            result = statusMap.get(urlSigKey);
        }
        if ((result != null) && (result.status != 8)) {
            return result;
        }
        result = new DownloadStatus();
        if (ApkFileUtils.isApkFileValid(new File(StoragePaths.getApkDir(), urlSigKey + ".apk"), packageName, context, null, false)) {
            result.status = 8;
            result.progress = 100;
        } else {
            result.status = 0;
            result.progress = 0;
        }
        return result;
    }

    /**
     * 更新状态
     */
    public void updateStatus(String packageName, int status) {
        String urlSigKey = ApkFileUtils.getUrlSigKey(packageName);
        boolean fireStatusUpdate = true;
        DownloadStatus downStatus = statusMap.get(urlSigKey);
        if (downStatus != null) {
            // For a known key, listeners are notified only when the status actually changes. A new
            // key always notifies.
            fireStatusUpdate = status != downStatus.status;
            // A move from 8 back to 4 starts the download over, so the stale progress is zeroed
            // before it is reported.
            if ((downStatus.status == 8) && (status == 4)) {
                downStatus.progress = 0;
                fireStatusUpdate = true;
            }
            downStatus.status = status;
        } else {
            downStatus = new DownloadStatus();
            downStatus.status = status;
            statusMap.put(urlSigKey, downStatus);
        }
        Long totalSizeLong = totalSizeMap.get(urlSigKey);
        long totalSize = totalSizeLong == null ? 0L : totalSizeLong.longValue();
        // Status 64 clears the key through removeStatus and reports progress 0 and size 0, even if
        // the status was already 64. The statusMap entry stays, with status 64.
        if (status == 64) {
            downStatus.progress = 0;
            removeStatus(packageName);
            totalSize = 0;
            fireStatusUpdate = true;
            GDTLogger.d("FlowDownloader_Plugin   APKStatusManager  delete operation pkgName:" + packageName);
        }
        GDTLogger.d("onAPKStatusUpdate ApkStatusManager updateDownloadingStatus  status = " + downStatus.status + " progress =" + downStatus.progress);
        GDTLogger.d("gdtDownload onAPKStatusUpdate fireStatusUpdate = " + fireStatusUpdate);
        if (fireStatusUpdate) {
            // Listeners are called synchronously first, and the broadcast follows later on the
            // main thread.
            fireStatusUpdate(packageName, downStatus.status, downStatus.progress, totalSize);
            postStatusBroadcast(packageName, downStatus, totalSize);
        }
    }

    private void postStatusBroadcast(final String packageName, DownloadStatus current, final long totalSize) {
        // A copy is posted, because the stored DownloadStatus is changed in place. A later update
        // that lands before the Runnable runs would otherwise alter what is broadcast.
        final DownloadStatus status = new DownloadStatus();
        status.status = current.status;
        status.progress = current.progress;
        mainHandler.post(new Runnable() {
            public void run() {
                // Any exception thrown while building or sending the broadcast is discarded inside
                // the Runnable, so it never reaches the main looper.
                try {
                    sendStatusBroadcast(packageName, status, totalSize);
                } catch (Exception e) {
                }
            }
        });
    }

    private void sendStatusBroadcast(String packageName, DownloadStatus status, long totalSize) {
        // The action is the host app's package name, and setPackage limits delivery to receivers
        // inside that same app.
        Intent broadCastIntent = new Intent();
        Context ctx = GDTADManager.getInstance().getAppContext();
        String appPackageName = ctx.getPackageName();
        broadCastIntent.setAction(appPackageName);
        broadCastIntent.putExtra("package", packageName);
        broadCastIntent.putExtra("status", status.status);
        broadCastIntent.putExtra("progress", status.progress);
        broadCastIntent.putExtra("totalSize", totalSize);
        broadCastIntent.setPackage(appPackageName);
        GDTLogger.d("Before broadCast::" + broadCastIntent);
        ctx.sendBroadcast(broadCastIntent);
    }

    public void updateCallbackInfo(CallbackInfo info) {
        if (info == null) {
            return;
        }
        // The status is recorded and dispatched before the stored callback info or the custom
        // callback is touched.
        updateStatus(info.packageName, info.status);
        CallbackInfo cbInfo;
        if (callbacks.get(info.packageName) == null) {
            callbacks.put(info.packageName, info);
            GDTLogger.d("FlowDownloader_Plugin   APKStatusManager  updateDownloadingCustomerCallbackInfo customDownloadingCbMap add key :" + info.packageName);
        }
        cbInfo = callbacks.get(info.packageName);
        // The first info for a package is stored, and a later one replaces it when it differs by
        // equals. Either way, cbInfo ends up being the incoming info.
        if (!info.equals(cbInfo)) {
            callbacks.put(info.packageName, info);
            cbInfo = info;
            GDTLogger.d("FlowDownloader_Plugin   APKStatusManager  updateDownloadingCustomerCallbackInfo customDownloadingCbMap update key :" + info.packageName);
        }
        if (customDownloadingCbMap.containsKey(info.packageName) && customDownloadingCbMap.get(info.packageName) != null) {
            ApkDownloadCallback downloadingCBInfo = customDownloadingCbMap.get(info.packageName);
            // Only statuses 8, 16 and 4 reach the custom callback, as success, failure and
            // downloading; every other status is not forwarded.
            if (info.status == 8) {
                downloadingCBInfo.onDownloadSuccess(cbInfo);
                GDTLogger.d("FlowDownloader_Plugin   APKStatusManager  updateDownloadingCustomerCallbackInfo download suc");
            } else if (info.status == 16) {
                downloadingCBInfo.onDownloadFailed(cbInfo);
                GDTLogger.d("FlowDownloader_Plugin   APKStatusManager  updateDownloadingCustomerCallbackInfo download fail");
            } else if (info.status == 4) {
                downloadingCBInfo.onDownloading(cbInfo);
            }
        }
    }

    /**
     * 更新下载状态
     *
     * @param realUrl  下载的APK包名
     * @param progress 下载进度
     */
    public void updateDownloadingProgress(String packageName, String realUrl,
                                          int progress, long totalSize) {
        // Keyed by the signature of realUrl. Listeners and broadcasts get realUrl itself as their
        // package argument.
        String urlSigKey = ApkFileUtils.getUrlSigKey(realUrl);
        boolean fireStatusUpdate = false;
        DownloadStatus downStatus = statusMap.get(urlSigKey);
        // Only the first total size seen for a key is cached. Later values still go to the
        // listeners but do not change the cache.
        if (totalSizeMap.get(urlSigKey) == null) {
            totalSizeMap.put(urlSigKey, totalSize);
        }
        if (!downloadUrls.containsKey(urlSigKey) && !TextUtils.isEmpty(packageName)) {
            downloadUrls.put(urlSigKey, packageName);
        }
        if (downStatus != null) {
            if (downStatus.progress != progress) {
                downStatus.progress = progress;
                fireStatusUpdate = true;
            }
        } else {
            // A new entry keeps the default status 0 and always notifies.
            downStatus = new DownloadStatus();
            downStatus.progress = progress;
            statusMap.put(urlSigKey, downStatus);
            fireStatusUpdate = true;
        }
        if (fireStatusUpdate) {
            GDTLogger.d("onAPKStatusUpdate ApkStatusManager updateDownloadingProgress  status = " + downStatus.status + " progress =" + downStatus.progress);
            fireStatusUpdate(realUrl, downStatus.status, downStatus.progress, totalSize);
            // Broadcasts are throttled to multiples of 5: progress 35 is broadcast, while 37
            // reaches only the listeners.
            if (downStatus.progress % 5 == 0) {
                postStatusBroadcast(realUrl, downStatus, totalSize);
            }
        }
    }

    public void resetProgress(String realUrl) {
        String urlSigKey = ApkFileUtils.getUrlSigKey(realUrl);
        DownloadStatus downStatus = statusMap.get(urlSigKey);
        if (totalSizeMap.get(urlSigKey) != null) {
            // With the switch on, the size is removed, so the next updateDownloadingProgress
            // caches a fresh total. With it off, 0L is stored: the null check there then keeps 0,
            // and getTotalSize returns 0 from its cache.
            if (SwitchConfig.isEnabled("resetTotalSizeDownloadKey", 1, 1)) {
                totalSizeMap.remove(urlSigKey);
            } else {
                totalSizeMap.put(urlSigKey, 0L);
            }
        }
        if (downloadUrls.containsKey(urlSigKey)) {
            downloadUrls.remove(urlSigKey);
        }
        // Only the progress is reset; the status is left as it was. A missing entry is created,
        // with status 0.
        if (downStatus != null) {
            downStatus.progress = 0;
        } else {
            downStatus = new DownloadStatus();
            downStatus.progress = 0;
            statusMap.put(urlSigKey, downStatus);
        }
    }

    public void removeStatus(String realUrl) {
        if (TextUtils.isEmpty(realUrl)) {
            return;
        }
        // The signature-keyed state is reset first. The removals after it look up downloadUrls and
        // callbacks by realUrl itself, and the install flag by the value downloadUrls holds for
        // realUrl.
        resetProgress(realUrl);
        if (!TextUtils.isEmpty(downloadUrls.get(realUrl))
                && installFlags.containsKey(downloadUrls.get(realUrl))) {
            installFlags.remove(downloadUrls.get(realUrl));
        }
        if (downloadUrls.containsKey(realUrl)) {
            downloadUrls.remove(realUrl);
        }
        if (callbacks.containsKey(realUrl)) {
            callbacks.remove(realUrl);
        }
    }

    private int isInstalled(Context context, String packageName) {
        // Returns ApkStatusCodes.INSTALLED or 0, so getInstallStatus can OR a download status into
        // a 0 result.
        return ApkFileUtils.isPackageInstalled(context, packageName) ? ApkStatusCodes.INSTALLED : 0;
    }

    /**
     * 标注该apk已被安装
     *
     * @param packageName 包名
     */
    public void markInstalled(String packageName) {
        // Notifies listeners and broadcasts INSTALLED with progress 100 and size 0, but writes
        // nothing to statusMap. getInstallStatus detects installation on its own through
        // ApkFileUtils.
        GDTLogger.d("onAPKStatusUpdate ApkStatusManager apkInstalled  status = 1 progress =100");
        fireStatusUpdate(packageName, ApkStatusCodes.INSTALLED, 100, 0L);

        DownloadStatus downStatus = new DownloadStatus();
        downStatus.status = ApkStatusCodes.INSTALLED;
        downStatus.progress = 100;
        postStatusBroadcast(packageName, downStatus, 0);
    }

    public void repairDownloadingTasks() {
        // Gated by a config switch. When it is on, each task with no in-memory entry under
        // task.getKey() gets state 2 with code 205, while tasks already tracked are left alone.
        if (!SwitchConfig.isEnabled("coldStartReadProgressFromDB", 1, 1)) {
            GDTLogger.d("FlowDownloader_Plugin   APKStatusManager [repairDownloadingTasks] unsupported");
            return;
        }
        List<DownloadTask> tasks = ApkDownloadManager.getInstance().getTasks();
        // A null task list ends the method, and null tasks inside the list are skipped.
        if (null == tasks) {
            GDTLogger.d("FlowDownloader_Plugin   APKStatusManager [repairDownloadingTasks] tasks empty");
            return;
        }
        for (DownloadTask task : tasks) {
            if (null == task) {
                GDTLogger.d("FlowDownloader_Plugin   APKStatusManager [repairDownloadingTasks] task null");
                continue;
            }
            if (statusMap.get(task.getKey()) == null) {
                final TaskState state = new TaskState();
                state.setState(2);
                state.setCode(205);
                ApkDownloadManager.getInstance().updateTaskState(task.getTaskId(), state);
            }
        }
    }

    /**
     * A mutable status-and-progress pair. The entries in statusMap are updated in place rather
     * than replaced.
     */
    public static final class DownloadStatus {
        public int status;
        public int progress;
    }

}
