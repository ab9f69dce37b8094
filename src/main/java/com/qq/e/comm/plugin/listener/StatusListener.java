/*
 * Gets a package's APK status, progress and total size on each update.
 */
package com.qq.e.comm.plugin.listener;

public interface StatusListener {
    void onAPKStatusUpdate(String packageName, int status, int progress, long totalSize);
}
