package com.tencent.tmselfupdatesdk;

import static com.tencent.tmselfupdatesdk.TestApps.await;
import static com.tencent.tmselfupdatesdk.TestApps.catalogue;
import static com.tencent.tmselfupdatesdk.TestApps.install;
import static com.tencent.tmselfupdatesdk.TestApps.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Message;

import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.AppUpdateInfo;
import com.tencent.tmassistantbase.network.CheckUpdateHttpRequest;
import com.tencent.tmassistantbase.network.UploadApkHttpRequest;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantbase.util.m;
import com.tencent.tmselfupdatesdk.TestApps.Recorder;
import com.tencent.tmselfupdatesdk.apk.update.ApkUpdateMessageHandler;
import com.tencent.tmselfupdatesdk.entry.SelfUpdateEntry;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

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
public class SelfUpdateCheckTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder self = new Recorder();
    private final Recorder apps = new Recorder();
    private File racing;

    @Before
    public void setUp() throws Exception {
        racing = zip(dir.newFile("racing.apk"), "classes.dex", "racing", "res/a.png", "png");
        install("com.racing", 1, racing, 0);
        install("com.puzzle", 3, zip(dir.newFile("puzzle.apk"), "classes.dex", "puzzle"), 0);
        catalogue("tmselfupdate.catalogue", dir.newFile("formal.json"), "{\"" + app.getPackageName()
                + "\": {\"versionCode\": 2, \"versionName\": \"2.0\", \"url\": \"file:/x\"},"
                + " \"com.racing\": {\"versionCode\": 5, \"url\": \"file:/y\"}}");
        CheckUpdateHttpRequest.getAsked().clear();
        UploadApkHttpRequest.getReceived().clear();
        assertEquals(0, TMSelfUpdateManager.getInstance().init(app, "test", self, null, null));
        TMSelfUpdate.get().registerAppUpdateListener(apps);
    }

    @After
    public void tearDown() {
        TMSelfUpdate.get().destroy();
        TMAssistantSDK.get().switchEnvironment(0);
    }

    private AppInfoForUpdate asked(String packageName) {
        for (AppInfoForUpdate info : CheckUpdateHttpRequest.getAsked()) {
            if (info.packageName.equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void bothFacadesAndInitModesReachTheOneImplementation() throws Exception {
        assertSame(SelfUpdateEntry.getInstance(), TMAssistantSDK.get());
        TMSelfUpdate.get().checkSelfUpdate();
        await(() -> self.heard("info " + app.getPackageName() + " 0"));
        assertEquals(2, self.lastInfo.versionCode);

        Recorder debug = new Recorder();
        TMSelfUpdateManager.getInstance().switchLog(false);
        assertEquals(0, TMSelfUpdateManager.getInstance().initDebug(app, "debug", debug, null, null));
        assertTrue(TMLog.isWriteLogToFile);
        TMSelfUpdateManager.getInstance().reInit();
        TMSelfUpdateManager.getInstance().checkSelfUpdate();
        await(() -> debug.heard("info " + app.getPackageName() + " 0"));
        TMSelfUpdateManager.getInstance().switchLog(false);
        assertFalse(TMLog.isWriteLogToFile);
    }

    @Test
    public void selfCheckHearsNoUpdateAndFailure() throws Exception {
        TMAssistantSDK.get().switchEnvironment(1);
        catalogue("tmselfupdate.catalogue.test", dir.newFile("test.json"), "{}");
        TMSelfUpdate.get().checkSelfUpdate();
        await(() -> self.heard("info " + app.getPackageName() + " 1"));

        System.setProperty("tmselfupdate.catalogue.test", new File(dir.getRoot(), "missing.json").getPath());
        TMSelfUpdate.get().checkSelfUpdate();
        await(() -> self.heard("failed"));
        assertFalse(apps.heard("failed"));
    }

    @Test
    public void appCheckReachesRegisteredListenersOnly() throws Exception {
        Recorder gone = new Recorder();
        TMAssistantSDK.get().registerAppUpdateListener(gone);
        TMAssistantSDK.get().unRegisterAppUpdateListener(gone);
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.racing", "com.puzzle", "com.none")));
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.none")));
        await(() -> apps.heard("failed"));
        assertEquals(Arrays.asList("infos com.racing", "failed"), apps.events);
        assertEquals(5, apps.lastInfos.get(0).versionCode);
        assertTrue(gone.events.isEmpty() && self.events.isEmpty());
        await(() -> UploadApkHttpRequest.getReceived().size() == 1);
    }

    @Test
    public void serverAskingForDetailsGetsTheApksDigestsAndOffsets() throws Exception {
        catalogue("tmselfupdate.catalogue", dir.newFile("empty.json"), "{}");
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.racing", "com.puzzle")));
        await(() -> UploadApkHttpRequest.getReceived().size() == 2);
        ApkFileInfo info = UploadApkHttpRequest.getReceived().get(0).packageName.equals("com.racing")
                ? UploadApkHttpRequest.getReceived().get(0) : UploadApkHttpRequest.getReceived().get(1);
        assertEquals(1, info.localVersionCode);
        CRC32 crc = new CRC32();
        crc.update("png".getBytes());
        assertEquals(Long.toHexString(crc.getValue()), info.fileInfos.get("res/a.png").md5OrCrc);
        assertEquals(0, info.fileInfos.get("classes.dex").offset);
        byte[] bytes = Files.readAllBytes(racing.toPath());
        int offset = info.fileInfos.get("res/a.png").offset;
        assertEquals("PK\u0003\u0004res/a.png", new String(bytes, offset, 4) + new String(bytes, offset + 30, 9));
        byte[] cut = Arrays.copyOf(bytes, bytes.length - 22);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(cut)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        assertEquals(md5.toString(), info.manifestMd5);
    }

    @Test
    public void reportsReachTheReportChannel() {
        String device = m.a().b();
        SelfUpdateReportUtil.reportYybInstall(6, 3, "pkg");
        SelfUpdateReportUtil.reportInstallTest(2);
        SelfUpdateReportUtil.reportYybStatus(4, 1, 0);
        SelfUpdateReportUtil.reportData(5, "x|y");
        ArrayList<String> records = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TMAssistantReport")) {
            records.add(item.msg.replaceFirst(":\\d{10}\\|", ":T|"));
        }
        assertEquals(Arrays.asList("6:T|50801|pkg|3|0|", "2:T|50801|com.tencent.android.qqdownloader|",
                "4:T||" + device + "|1|", "5:T||" + device + "|x|y|"), records);
    }

    @Test
    public void destroyDropsListenersAndALaterInitWorks() throws Exception {
        TMSelfUpdate.get().destroy();
        // a check while destroyed is dropped; the handler's thread goes on
        TMSelfUpdate.get().checkSelfUpdate();
        ApkUpdateMessageHandler handler = ApkUpdateMessageHandler.getInstance();
        CountDownLatch handled = new CountDownLatch(1);
        // posted after both of the check's steps: collecting, then sending
        handler.post(() -> handler.post(handled::countDown));
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        Recorder again = new Recorder();
        assertEquals(0, TMSelfUpdate.get().initSelfUpdate(app, "again", again, null, null));
        TMSelfUpdate.get().registerAppUpdateListener(again);
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.racing")));
        TMSelfUpdate.get().checkSelfUpdate();
        await(() -> again.heard("info " + app.getPackageName() + " 0"));
        assertTrue(again.heard("infos com.racing"));
        assertTrue(apps.events.isEmpty() && self.events.isEmpty());
    }

    @Test
    public void handlerRules() throws Exception {
        install("com.system", 1, zip(dir.newFile("system.apk"), "a", "b"), ApplicationInfo.FLAG_SYSTEM);
        catalogue("tmselfupdate.catalogue", dir.newFile("rules.json"),
                "{\"com.system\": {\"versionCode\": 1}, \"com.racing\": {\"versionCode\": 5}}");
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.system", "com.racing", "com.none")));
        await(() -> apps.heard("infos com.racing"));
        // a system app is sent as type 2, others as 1, and a package that isn't installed is skipped
        assertEquals(2, asked("com.system").appType);
        assertEquals(1, asked("com.racing").appType);
        assertEquals(2, CheckUpdateHttpRequest.getAsked().size());

        // the MD5 cache is keyed by the file's time
        String first = asked("com.racing").cutEocdMd5;
        long time = racing.lastModified();
        zip(racing, "classes.dex", "changed");
        racing.setLastModified(time);
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.racing")));
        await(() -> CheckUpdateHttpRequest.getAsked().size() == 3);
        assertEquals(first, CheckUpdateHttpRequest.getAsked().get(2).cutEocdMd5);
        racing.setLastModified(time + 5000);
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.racing")));
        await(() -> CheckUpdateHttpRequest.getAsked().size() == 4);
        assertNotEquals(first, CheckUpdateHttpRequest.getAsked().get(3).cutEocdMd5);

        // a package whose file is gone or whose digests can't be read is skipped, and the rest go on
        install("com.broken", 1, dir.newFile("broken.apk"), 0);
        install("com.gone", 1, new File(dir.getRoot(), "gone.apk"), 0);
        ArrayList<AppUpdateInfo> wanted = new ArrayList<AppUpdateInfo>();
        for (String name : new String[] {"com.puzzle", "com.gone", "com.broken", "com.system"}) {
            AppUpdateInfo info = new AppUpdateInfo();
            info.packageName = name;
            wanted.add(info);
        }
        Message.obtain(ApkUpdateMessageHandler.getInstance(), ApkUpdateMessageHandler.ADDNEEDUPLOADAPK, wanted)
                .sendToTarget();
        await(() -> UploadApkHttpRequest.getReceived().size() == 2);
        Thread.sleep(300);
        assertEquals(2, UploadApkHttpRequest.getReceived().size());
        assertEquals(new HashSet<String>(Arrays.asList("com.puzzle", "com.system")), new HashSet<String>(Arrays.asList(
                UploadApkHttpRequest.getReceived().get(0).packageName, UploadApkHttpRequest.getReceived().get(1).packageName)));
    }
}
