/*
 * Holds static helpers shared by the SDK tests. zip builds APK-like archives, install registers
 * them with Robolectric's package manager, and catalogue writes the update JSON and points a
 * system property at it. Tests call these in that order before initialising the SDK. Recorder
 * turns every listener callback into one string in a shared list, and await polls such conditions
 * until they hold.
 */
package com.tencent.tmselfupdatesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: APK-like zips, installed packages, the update catalogue, waiting. */
final class TestApps {

    private TestApps() {
    }

    /**
     * Arguments alternate entry name and content, so an odd count throws at i + 1.
     * FileOutputStream truncates an existing file, which lets handlerRules rewrite racing.apk in
     * place; the same file is returned for chaining.
     */
    static File zip(File file, String... namesAndContents) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /**
     * versionName is derived from the code, so 5 gives "5.0". sourceDir need not exist, as with
     * gone.apk.
     */
    static void install(String packageName, int versionCode, File sourceDir, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = sourceDir.getPath();
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The property, not the file name, picks the catalogue: tmselfupdate.catalogue or
     * tmselfupdate.catalogue.test, depending on the environment.
     */
    static void catalogue(String property, File file, String json) throws IOException {
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(property, file.getPath());
    }

    /** Records what each listener call hears, one line each. */
    static class Recorder implements ITMSelfUpdateListener, ITMAppUpdateListener, YYBDownloadListener {
        /**
         * A CopyOnWriteArrayList lets callbacks add entries while the test thread iterates in
         * heard() or compares the list.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();
        volatile TMAppUpdateInfo lastInfo;
        volatile ArrayList<TMAppUpdateInfo> lastInfos;

        /**
         * Matches exact lines only, so "state 3" does not match "state com.racing 3".
         */
        boolean heard(String event) {
            return events.contains(event);
        }

        public void onCheckUpdateFailed(String reason) {
            events.add("failed");
        }

        public void onDownloadAppProgressChanged(long received, long total) {
            events.add("progress");
        }

        public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
            events.add("state " + state);
        }

        public void onUpdateInfoReceived(TMAppUpdateInfo info) {
            lastInfo = info;
            events.add("info " + info.packageName + " " + info.status);
        }

        public void onDownloadAppProgressChanged(String packageName, long received, long total) {
            events.add("progress " + packageName);
        }

        public void onDownloadAppStateChanged(String packageName, int state, int errorCode, String errorMsg) {
            events.add("state " + packageName + " " + state);
        }

        /**
         * Keeps the list's order: infos for com.racing alone give "infos com.racing".
         */
        public void onUpdateInfoReceived(ArrayList<TMAppUpdateInfo> infos) {
            lastInfos = infos;
            StringBuilder line = new StringBuilder("infos");
            for (TMAppUpdateInfo info : infos) {
                line.append(' ').append(info.packageName);
            }
            events.add(line.toString());
        }

        public void onCheckDownloadYYBState(String url, boolean downloaded) {
            events.add("yyb downloaded " + downloaded);
        }

        public void onDownloadYYBProgressChanged(String url, long received, long total) {
            events.add("yyb progress");
        }

        public void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg) {
            events.add("yyb state " + state);
        }
    }

    /**
     * Polls up to 200 times 50 ms apart, about 10 s, then asserts once more so that a timeout
     * fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
