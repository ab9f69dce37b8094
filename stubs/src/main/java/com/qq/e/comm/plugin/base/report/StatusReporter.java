package com.qq.e.comm.plugin.base.report;

import com.qq.e.comm.util.GDTLogger;

/** Stand-in for the ad SDK's status reporter: logs each report. */
public class StatusReporter {

    private static final StatusReporter INSTANCE = new StatusReporter();

    public static StatusReporter getInstance() {
        return INSTANCE;
    }

    public void report(String packageName, int status, int progress, long totalSize) {
        GDTLogger.d("StatusReporter report pkgName=" + packageName + " status=" + status + " progress=" + progress
                + " totalSize=" + totalSize);
    }
}
