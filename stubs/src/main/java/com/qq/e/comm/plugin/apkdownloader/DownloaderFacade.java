package com.qq.e.comm.plugin.apkdownloader;

import com.qq.e.comm.plugin.base.ad.model.DownloadTask;

/** Stand-in for the ad SDK's downloader facade: finds the engine's task of a package. */
public class DownloaderFacade {

    private static final DownloaderFacade INSTANCE = new DownloaderFacade();

    public static DownloaderFacade getInstance() {
        return INSTANCE;
    }

    public DownloadTask getTask(String packageName) {
        for (DownloadTask task : ApkDownloadManager.getInstance().getTasks()) {
            if (task.getPackageName().equals(packageName)) {
                return task;
            }
        }
        return null;
    }
}
