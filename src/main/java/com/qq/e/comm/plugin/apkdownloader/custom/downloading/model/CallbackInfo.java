/*
 * Plain holder of a package name and a status, passed to download callbacks.
 */
package com.qq.e.comm.plugin.apkdownloader.custom.downloading.model;

public class CallbackInfo {
    public String packageName;
    public int status;
}
