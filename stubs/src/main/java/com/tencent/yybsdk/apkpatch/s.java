package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.util.Log;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the patch library's patch manager: applies each queued bsdiff patch on its own
 * thread, writes the new APK whole (a temporary file, then a rename) and tells the task's listener,
 * or else its own, how it went.
 */
public class s implements r {

    private static final String TAG = "ApkPatchManager";
    private static final s INSTANCE = new s();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile String workDir;
    private volatile PatchListener listener;
    private volatile boolean logOn;

    public static s a() {
        return INSTANCE;
    }

    public void b(Context context) {
        workDir = context.getCacheDir().getPath();
    }

    public void b(String workDir) {
        this.workDir = workDir;
    }

    public void a(PatchListener listener) {
        this.listener = listener;
    }

    public void a(boolean logOn, boolean writeLogToFile) {
        this.logOn = logOn && writeLogToFile;
    }

    public void a(final u task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean succeeded = apply(task);
                PatchListener target = task.listener != null ? task.listener : listener;
                if (target != null) {
                    target.onPatchFinished(task, succeeded);
                }
            }
        });
    }

    private boolean apply(u task) {
        File newApk = new File(task.newApkPath);
        File dir = new File(workDir);
        File temp = new File(dir, newApk.getName() + ".tmp");
        try {
            dir.mkdirs();
            byte[] oldBytes = Files.readAllBytes(new File(task.oldApkPath).toPath());
            byte[] patchBytes = Files.readAllBytes(new File(task.patch.path).toPath());
            try (OutputStream out = new FileOutputStream(temp)) {
                Patch.patch(oldBytes, patchBytes, out);
            }
            newApk.getParentFile().mkdirs();
            if (!temp.renameTo(newApk)) {
                throw new java.io.IOException("cannot move " + temp + " to " + newApk);
            }
            if (logOn) {
                Log.i(TAG, "built " + newApk + " from " + task.oldApkPath);
            }
            return true;
        } catch (Exception e) {
            temp.delete();
            Log.e(TAG, "patch failed for " + task.newApkPath, e);
            return false;
        }
    }
}
