/*
 * Receives the progress, success or failure of a custom APK download, each as a CallbackInfo.
 */
package com.qq.e.comm.plugin.apkdownloader.custom.downloading.callback;

import com.qq.e.comm.plugin.apkdownloader.custom.downloading.model.CallbackInfo;

public interface ApkDownloadCallback {
    void onDownloading(CallbackInfo info);

    void onDownloadSuccess(CallbackInfo info);

    void onDownloadFailed(CallbackInfo info);
}
