package com.qq.e.comm.plugin.apkdownloader;

import com.qq.e.comm.plugin.base.ad.model.DownloadTask;
import com.qq.e.comm.plugin.base.ad.model.TaskState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the ad SDK download engine's task store, in memory; the engine adds its tasks. */
public class ApkDownloadManager {

    private static final ApkDownloadManager INSTANCE = new ApkDownloadManager();

    private final List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();

    public static ApkDownloadManager getInstance() {
        return INSTANCE;
    }

    public void addTask(DownloadTask task) {
        tasks.add(task);
    }

    public List<DownloadTask> getTasks() {
        return tasks;
    }

    public void updateTaskState(int taskId, TaskState state) {
        for (DownloadTask task : tasks) {
            if (task.getTaskId() == taskId) {
                task.setState(state);
            }
        }
    }
}
