package com.tencent.tmassistantbase.aidl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the base library's download service: copies a URL's bytes (file: and http: URLs)
 * to savePath on its own thread, through savePath.tmp, so savePath exists only once complete.
 */
public class TMAssistantDownloader {

    public interface Listener {
        void onProgressChanged(TMAssistantDownloadTaskInfo info);

        void onStateChanged(TMAssistantDownloadTaskInfo info, int errorCode, String errorMsg);
    }

    public static TMAssistantDownloadTaskInfo startDownload(String url, String savePath, final Listener listener) {
        final TMAssistantDownloadTaskInfo info = new TMAssistantDownloadTaskInfo(url, savePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info, listener);
            }
        }, "tmassistant_download").start();
        return info;
    }

    /** Stops the download and keeps the bytes that came. */
    public static void pauseDownload(TMAssistantDownloadTaskInfo info) {
        if (info.state == TMAssistantDownloadTaskInfo.STATE_DOWNLOADING) {
            info.state = TMAssistantDownloadTaskInfo.STATE_PAUSED;
        }
    }

    /** Stops the download and deletes what came. */
    public static void cancelDownload(TMAssistantDownloadTaskInfo info) {
        info.state = TMAssistantDownloadTaskInfo.STATE_DELETED;
        new File(info.savePath + ".tmp").delete();
    }

    private static void download(TMAssistantDownloadTaskInfo info, Listener listener) {
        File target = new File(info.savePath);
        File temp = new File(info.savePath + ".tmp");
        listener.onStateChanged(info, 0, null);
        try {
            target.getParentFile().mkdirs();
            URLConnection connection = new URL(info.url).openConnection();
            info.totalBytes = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    if (info.state != TMAssistantDownloadTaskInfo.STATE_DOWNLOADING) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    info.receivedBytes += n;
                    listener.onProgressChanged(info);
                }
            }
            if (info.state == TMAssistantDownloadTaskInfo.STATE_DELETED) {
                temp.delete();
            } else if (info.state == TMAssistantDownloadTaskInfo.STATE_DOWNLOADING) {
                if (!temp.renameTo(target)) {
                    throw new java.io.IOException("cannot move " + temp + " to " + target);
                }
                info.state = TMAssistantDownloadTaskInfo.STATE_SUCCEED;
            }
            listener.onStateChanged(info, 0, null);
        } catch (Exception e) {
            info.state = TMAssistantDownloadTaskInfo.STATE_FAILED;
            listener.onStateChanged(info, 1, e.toString());
        }
    }
}
