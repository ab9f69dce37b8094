/*
 * Keeps status listeners per package name in a MultiValueMap, plus listeners stored under "*" that
 * hear every package. fireStatusUpdate calls the package's own listeners, then the "*" listeners,
 * and finally reports the same values to StatusReporter.
 */
package com.qq.e.comm.plugin.apkdownloader.status;

import com.qq.e.comm.plugin.base.report.StatusReporter;
import com.qq.e.comm.plugin.listener.StatusListener;
import com.qq.e.comm.plugin.util.MultiValueMap;
import com.qq.e.comm.util.GDTLogger;

import java.util.Collection;

public class StatusDispatcher {

    private final MultiValueMap<String, StatusListener> listeners = new MultiValueMap<String, StatusListener>();

    /**
     * addListener and addPackageListener both store into the same map, so they behave the same.
     */
    public void addListener(String packageName, StatusListener listener) {
        listeners.put(packageName, listener);
    }

    public void addDefaultListener(StatusListener listener) {
        // Listeners stored under "*" are invoked for every package name passed to
        // fireStatusUpdate.
        addPackageListener("*", listener);
    }

    public void addPackageListener(String packageName, StatusListener listener) {
        listeners.put(packageName, listener);
    }

    public void fireStatusUpdate(String packageName, int status, int progress, long totalSize) {
        Collection<StatusListener> lst = listeners.get(packageName);
        GDTLogger.d("fireStatusUpdate lst size " + lst.size() + "pkgName =" + packageName);
        for (StatusListener l : lst) {
            GDTLogger.d(String.format("gdtDownload fireStatusUpdate lst l = %s packageName = %s", l, packageName));
            l.onAPKStatusUpdate(packageName, status, progress, totalSize);
        }

        // 监听所有包名的回调
        for (StatusListener l : listeners.get("*")) {
            GDTLogger.d(String.format("gdtDownload fireStatusUpdate PKGNAME_ALL  lst l = %s packageName = %s", l, packageName));
            l.onAPKStatusUpdate(packageName, status, progress, totalSize);
        }
        // The report is sent after all listeners have run, whether or not any are registered.
        StatusReporter.getInstance().report(packageName, status, progress, totalSize);


    }

}
