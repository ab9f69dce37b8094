package com.qq.e.comm.plugin.base.ad.model;

import com.qq.e.comm.plugin.apkdownloader.util.ApkFileUtils;

/**
 * Stand-in for one task of the ad SDK's download engine: the package it downloads, its total size
 * and the state the engine last gave it.
 */
public class DownloadTask {

    private final int taskId;
    private final String packageName;
    private final long totalSize;
    private TaskState state;

    public DownloadTask(int taskId, String packageName, long totalSize) {
        this.taskId = taskId;
        this.packageName = packageName;
        this.totalSize = totalSize;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The url signature key that the status manager keys this package's status by. */
    public String getKey() {
        return ApkFileUtils.getUrlSigKey(packageName);
    }

    public long getLong(String key) {
        return "totalSize".equals(key) ? totalSize : 0L;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }
}
