/*
 * Helpers for the APK downloader: a hex MD5 key of a string, a check that a file parses as an APK
 * of a given package, and a test of whether a package is installed, all through the context's
 * PackageManager.
 */
package com.qq.e.comm.plugin.apkdownloader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkFileUtils {

    /**
     * A stable MD5 hex digest of the string; null for null.
     */
    public static String getUrlSigKey(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0–255, so byte -1 becomes "ff"; a
                // 16-byte MD5 digest always gives 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need not handle an algorithm that every Java platform
            // has to provide.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the file is an APK of the package.
     */
    public static boolean isApkFileValid(File file, String packageName, Context context, Object unused,
            boolean unusedFlag) {
        // A missing path, a directory or a null context all count as invalid, with no exception.
        if (file == null || !file.isFile() || context == null) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        // getPackageArchiveInfo gives null for a file that does not parse as an APK, so that case
        // is also false.
        return info != null && info.packageName.equals(packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is how the PackageManager reports a package that is not
            // installed.
            return false;
        }
    }
}
