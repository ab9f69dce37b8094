/*
 * Exercises the self-update SDK's download, patch and install paths under Robolectric. setUp
 * builds two APK-like zips and a bsdiff patch from the old one to the new one, and installs the
 * old zip as com.racing. It writes a catalogue that points the host app's own update at the new
 * zip and com.racing at the patch, and it starts a local HTTP server whose /slow body stalls
 * halfway so that tests can pause or cancel mid-download. Installs are checked through the
 * ACTION_VIEW intent that the SDK starts, and tearDown releases the server, stops it and destroys
 * the SDK.
 */
package com.tencent.tmselfupdatesdk;

import static com.tencent.tmselfupdatesdk.TestApps.await;
import static com.tencent.tmselfupdatesdk.TestApps.catalogue;
import static com.tencent.tmselfupdatesdk.TestApps.install;
import static com.tencent.tmselfupdatesdk.TestApps.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmselfupdatesdk.TestApps.Recorder;
import com.tencent.tmselfupdatesdk.apk.update.ApkUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.yybsdk.apkpatch.util.ApkFileUtils;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateDownloadTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder self = new Recorder();
    private final Recorder apps = new Recorder();
    /**
     * Holds the /slow handler after its first 100000 bytes until counted down; tests count it down
     * after pausing or cancelling, and tearDown does so too, so no handler stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private File newApk;
    private File patch;

    @Before
    public void setUp() throws Exception {
        File oldApk = zip(dir.newFile("racing1.apk"), "classes.dex", "racing one", "res/a.png", "png");
        newApk = zip(dir.newFile("racing5.apk"), "classes.dex", "racing five", "res/a.png", "png", "lib/x.so", "x");
        patch = dir.newFile("racing.patch");
        try (OutputStream out = new FileOutputStream(patch)) {
            // Applying this patch to the installed old zip must give newApk byte for byte, which
            // the patch and app-update tests assert.
            Diff.diff(Files.readAllBytes(oldApk.toPath()), Files.readAllBytes(newApk.toPath()), out);
        }
        install("com.racing", 1, oldApk, 0);
        // The com.racing entry's full url is file:/none, so the new zip can reach the installer
        // only through the patch. Its cutEocdMd5 is computed from the same file that is installed
        // as com.racing.
        catalogue("tmselfupdate.catalogue", dir.newFile("catalogue.json"), "{\"" + app.getPackageName()
                + "\": {\"versionCode\": 2, \"url\": \"" + newApk.toURI() + "\"}, \"com.racing\": {\"versionCode\": 5,"
                + " \"url\": \"file:/none\", \"patch\": {\"url\": \"" + patch.toURI() + "\", \"cutEocdMd5\": \""
                + ApkFileUtils.getCutEocdMd5(oldApk.getPath()) + "\"}}}");
        // Port 0 lets the system choose a free port, which slowUrl reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow", exchange -> {
            // Declares 200000 bytes although only half is sent before release, so a download
            // reports totalBytes 200000 while it is stalled.
            exchange.sendResponseHeaders(200, 200000);
            exchange.getResponseBody().write(new byte[100000]);
            // The flush pushes the first half to the client, so receivedBytes goes above 0 before
            // the handler blocks.
            exchange.getResponseBody().flush();
            // Once the client has paused or cancelled, the second write can throw; the exception
            // is swallowed and the exchange is closed either way.
            try {
                release.await();
                exchange.getResponseBody().write(new byte[100000]);
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        Bundle options = new Bundle();
        // The YYB download fetches newApk here, so it completes quickly; the cancel test
        // initialises again with slowUrl instead.
        options.putString("yybDownloadUrl", newApk.toURI().toString());
        // One Recorder serves as both the self-update listener and the YYB download listener, so
        // all of their events land in self.events.
        TMSelfUpdate.get().initSelfUpdate(app, "test", self, self, options);
        TMSelfUpdate.get().registerAppUpdateListener(apps);
    }

    @After
    public void tearDown() {
        // Release comes before stopping the server so that a handler blocked on the latch can
        // finish.
        release.countDown();
        server.stop(0);
        TMSelfUpdate.get().destroy();
    }

    private String slowUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/slow";
    }

    /**
     * getNextStartedActivity consumes the intent; the installer must be a VIEW of the
     * package-archive type whose data file holds exactly these bytes.
     */
    private void assertInstallerStartedFor(byte[] apk) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(intent.getData().getPath()).toPath()));
    }

    /**
     * A package that isn't installed returns -1. For an installed one, 0 comes back before the
     * output exists, so the file is awaited.
     */
    @Test
    public void patchBuildsTheNewApkOnlyForAnInstalledPackage() throws Exception {
        File out = new File(dir.getRoot(), "out/racing.apk");
        TMAppUpdateInfo info = new TMAppUpdateInfo();
        assertEquals(-1, ApkUpdateManager.getInstance().patchInstalledApk("com.none", patch.getPath(), out.getPath(), info));
        assertEquals(0, ApkUpdateManager.getInstance().patchInstalledApk("com.racing", patch.getPath(), out.getPath(), info));
        await(out::isFile);
        assertArrayEquals(Files.readAllBytes(newApk.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void selfUpdateDownloadsTheFoundUpdateAndInstallsIt() throws Exception {
        // Environment 1 reads the .test catalogue, which is empty here, giving status 1;
        // startSelfUpdate then returns 1 and starts no installer.
        TMAssistantSDK.get().switchEnvironment(1);
        catalogue("tmselfupdate.catalogue.test", dir.newFile("none.json"), "{}");
        TMSelfUpdate.get().checkSelfUpdate();
        await(() -> self.heard("info " + app.getPackageName() + " 1"));
        assertEquals(1, TMSelfUpdate.get().startSelfUpdate(false));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back on environment 0, the catalogue offers versionCode 2, so status is 0 and the
        // download of newApk runs until state 3.
        TMAssistantSDK.get().switchEnvironment(0);
        TMSelfUpdate.get().checkSelfUpdate();
        await(() -> self.heard("info " + app.getPackageName() + " 0"));
        assertEquals(0, TMSelfUpdate.get().startSelfUpdate(false));
        await(() -> self.heard("state 3"));
        assertTrue(self.heard("progress"));
        assertInstallerStartedFor(Files.readAllBytes(newApk.toPath()));
    }

    @Test
    public void appUpdateByPackageBuildsTheNewApkFromThePatch() throws Exception {
        // The check runs first so the SDK holds com.racing's update info; com.none has none, and
        // com.racing still proceeds.
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.racing")));
        await(() -> apps.heard("infos com.racing"));
        TMSelfUpdate.get().startAppUpdateByPkg(new ArrayList<String>(Arrays.asList("com.racing", "com.none")));
        await(() -> apps.heard("state com.racing 3"));
        assertTrue(apps.heard("progress com.racing"));
        assertInstallerStartedFor(Files.readAllBytes(newApk.toPath()));
    }

    @Test
    public void pauseStopsTheDownloadAndKeepsWhatCame() throws Exception {
        TMAppUpdateInfo info = new TMAppUpdateInfo();
        info.packageName = "com.slow";
        info.updateDownloadUrl = slowUrl();
        // There is no state for a package before any download of it starts.
        assertNull(TMSelfUpdate.get().getAppUpdateState(info));
        TMSelfUpdate.get().startAppUpdate(new ArrayList<TMAppUpdateInfo>(Arrays.asList(info)));
        // The first half has arrived by this point, so the pause lands while the server is
        // stalled.
        await(() -> TMSelfUpdate.get().getAppUpdateState(info).receivedBytes > 0);
        TMSelfUpdate.get().pauseAppUpdate(new ArrayList<TMAppUpdateInfo>(Arrays.asList(info)));
        release.countDown();
        await(() -> apps.heard("state com.slow 2"));
        TMAssistantDownloadTaskInfo state = TMSelfUpdate.get().getAppUpdateState(info);
        // The paused task keeps the declared total, and its .tmp file holds exactly the bytes
        // received so far.
        assertEquals(TMAssistantDownloadTaskInfo.STATE_PAUSED, state.state);
        assertEquals(200000, state.totalBytes);
        assertEquals(state.receivedBytes, new File(state.savePath + ".tmp").length());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appStoreInstallerIsInstalledOnlyWhenComplete() throws Exception {
        // Before any download, install-if-downloaded starts nothing and the first check reports
        // false.
        TMSelfUpdate.get().startYYBInstallIfDownloaded();
        assertNull(shadowOf(app).getNextStartedActivity());
        TMSelfUpdate.get().checkYYBDownloaded();
        TMSelfUpdate.get().startPreDownloadYYB(false);
        await(() -> self.heard("yyb state 3"));
        TMSelfUpdate.get().checkYYBDownloaded();
        assertEquals(Arrays.asList("yyb downloaded false", "yyb downloaded true"),
                self.events.stream().filter(e -> e.startsWith("yyb downloaded")).toList());
        // Stays 1 while no package with that name is installed; after it is installed and
        // onActivityResume runs, it reads 0.
        assertEquals(1, TMSelfUpdate.get().checkYYBInstallState());
        TMSelfUpdate.get().startYYBInstallIfDownloaded();
        assertInstallerStartedFor(Files.readAllBytes(newApk.toPath()));

        PackageInfo yyb = new PackageInfo();
        yyb.packageName = "com.tencent.android.qqdownloader";
        shadowOf(app.getPackageManager()).installPackage(yyb);
        TMSelfUpdate.get().onActivityResume();
        assertEquals(0, TMSelfUpdate.get().checkYYBInstallState());
        // The first report record, with its timestamp before the bar, ends in this package and
        // status 0.
        assertTrue(ShadowLog.getLogsForTag("TMAssistantReport").get(0).msg.endsWith("|50801|com.tencent.android.qqdownloader|0|"));
    }

    /**
     * Initialises again so that the YYB download uses the stalling URL, then cancels it
     * mid-transfer. After state 5 the download reports not downloaded and its .tmp file is
     * removed.
     */
    @Test
    public void cancelStopsTheAppStoreDownloadAndDeletesIt() throws Exception {
        Bundle options = new Bundle();
        options.putString("yybDownloadUrl", slowUrl());
        TMSelfUpdate.get().initSelfUpdate(app, "test", self, self, options);
        TMSelfUpdate.get().startPreDownloadYYB(false);
        await(() -> self.heard("yyb progress"));
        TMSelfUpdate.get().cancelYYBDownload();
        release.countDown();
        await(() -> self.heard("yyb state 5"));
        TMSelfUpdate.get().checkYYBDownloaded();
        assertTrue(self.heard("yyb downloaded false"));
        assertFalse(new File(app.getFilesDir(), "tmselfupdate/yyb.apk.tmp").exists());
    }
}
