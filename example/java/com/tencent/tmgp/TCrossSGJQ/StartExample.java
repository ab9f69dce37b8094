/*
 * Runs, in one JUnit test under Robolectric, the ad plugin factories and APK status manager, a
 * login entry activity and the self-update SDK, printing each result to standard output. The steps
 * depend on order. The ad manager is initialised before anything reads its app context. Status
 * listeners and the broadcast receiver are registered before statuses are pushed, and the main
 * looper is idled so queued broadcasts are delivered. For the update part, fake installed packages
 * and a JSON catalogue are written to a temp directory before the checks are sent, and a latch
 * waits for both answers.
 */
package com.tencent.tmgp.TCrossSGJQ;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.plugin.apkdownloader.ApkDownloadManager;
import com.qq.e.comm.plugin.apkdownloader.status.ApkStatusManager;
import com.qq.e.comm.plugin.base.ad.model.DownloadTask;
import com.qq.e.comm.plugin.listener.StatusListener;
import com.qq.e.tg.nativ.ADSize;
import com.tencent.tmgp.TCrossSGJQ.wxapi.WXEntryActivity;
import com.tencent.tmselfupdatesdk.ITMAppUpdateListener;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdate;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the ad SDK host, the chat app and the game around this package's code, under
 * Robolectric, and prints what comes back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Minimal service that exists only so the download-service delegate gets a real Service
     * instance built by Robolectric; onBind returns null, so nothing can bind to it.
     */
    public static class HostService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the delegates below get
        // an activity that is already showing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== ad SDK host");
        // Must run before the factories and the status manager, because code such as
        // StoragePaths.getApkDir reads the manager's app context and would get nothing before
        // init.
        GDTADManager.getInstance().init(app);
        String prefix = "com.qq.e.comm.plugin.factory.";
        // Each factory is loaded by class name through reflection; Class.forName throws if a class
        // is absent, and newInstance needs a public no-argument constructor.
        POFactory canvas = (POFactory) Class.forName(prefix + "CanvasPOFactoryImpl").newInstance();
        POFactory downloader = (POFactory) Class.forName(prefix + "GDTApkDownloaderPOFactoryImpl").newInstance();
        POFactory interstitial = (POFactory) Class.forName(prefix + "IntersitialPOFactoryImpl").newInstance();
        POFactory nativeExpress = (POFactory) Class.forName(prefix + "NativeExpressPOFactoryImpl").newInstance();
        System.out.println("gdtCanvas -> " + canvas.getActivityDelegate("gdtCanvas", activity));
        System.out.println("halfScreen -> " + canvas.getActivityDelegate("halfScreen", activity));
        System.out.println("download service -> " + downloader.getAPKDownloadServiceDelegate(
                Robolectric.buildService(HostService.class).create().get()));
        System.out.println("downloader configure -> " + downloader.getTangramDownloaderConfigure());
        System.out.println("interstitial -> " + interstitial.getUnifiedInterstitialADDelegate(activity, "app", "pos", null));
        System.out.println("interstitialFullScreen -> " + interstitial.getActivityDelegate("interstitialFullScreen", activity));
        System.out.println("native express -> " + nativeExpress.getNativeExpressADView(
                nativeExpress.getNativeExpressADDelegate(app, new ADSize(), "app", "pos", null),
                app, null, new ADSize(), "app", "pos", null, null));
        downloader.config(1, "{\"coldStartReadProgressFromDB\":1}");

        // The racing package gets its own listener and a default listener is also added, so the
        // printed lines show which listeners each package's updates reach.
        ApkStatusManager statusManager = new ApkStatusManager();
        statusManager.addListener("com.example.racing", printer("racing listener"));
        statusManager.addDefaultListener(printer("default listener"));
        // The receiver matches broadcasts whose action is the app's package name; the -1 defaults
        // in the printout show when an extra was missing.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast: " + intent.getStringExtra("package") + " status "
                        + intent.getIntExtra("status", -1) + " progress " + intent.getIntExtra("progress", -1)
                        + " totalSize " + intent.getLongExtra("totalSize", -1));
            }
        }, new IntentFilter(app.getPackageName()));
        // Each package goes through status 4, then progress 50 of 2048 bytes, then status 8; by
        // the bit flags in ApkStatusCodes these are downloading and downloaded.
        for (String pkg : Arrays.asList("com.example.racing", "com.example.puzzle")) {
            statusManager.updateStatus(pkg, 4);
            statusManager.updateDownloadingProgress(pkg, pkg, 50, 2048);
            statusManager.updateStatus(pkg, 8);
        }
        // Robolectric queues broadcasts and posted work on the main looper; idling it delivers
        // everything queued so far before the repair step runs.
        shadowOf(Looper.getMainLooper()).idle();
        ApkDownloadManager.getInstance().addTask(new DownloadTask(7, "com.example.cards", 4096));
        statusManager.repairDownloadingTasks();
        // get(0) is task 7 only while the shared download manager held no earlier task.
        DownloadTask repaired = ApkDownloadManager.getInstance().getTasks().get(0);
        System.out.println("repaired task 7: state " + repaired.getState().getState() + " code "
                + repaired.getState().getCode());

        System.out.println("== chat app");
        // The activity is launched with an action and a "code" extra; isFinishing then shows
        // whether it closed itself while handling that intent during setup.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent("com.tencent.mm.login").putExtra("code", "abc")).setup().get();
        System.out.println("WXEntryActivity finishing: " + entry.isFinishing());

        System.out.println("== game");
        File dir = Files.createTempDirectory("start").toFile();
        // Racing is installed at version 1 and puzzle at version 3; the catalogue below lists
        // racing at 5 and has no entry for puzzle.
        installApp(app, dir, "com.example.racing", 1);
        installApp(app, dir, "com.example.puzzle", 3);
        File catalogue = new File(dir, "catalogue.json");
        // The catalogue maps the game's own package to version 2 and racing to version 5, each
        // with a file: URL inside the temp directory and a size.
        Files.write(catalogue.toPath(), ("{\"" + app.getPackageName() + "\": {\"versionCode\": 2, \"versionName\": \"2.0\","
                + " \"url\": \"file:" + dir + "/game.apk\", \"size\": 10},"
                + " \"com.example.racing\": {\"versionCode\": 5, \"versionName\": \"5.0\","
                + " \"url\": \"file:" + dir + "/racing.apk\", \"size\": 20}}").getBytes(StandardCharsets.UTF_8));
        // Set before any check is sent.
        System.setProperty("tmselfupdate.catalogue", catalogue.getPath());
        // Two answers are expected: one from the self check and one from the app check, each
        // counting down once, whether it succeeds or fails.
        final CountDownLatch answers = new CountDownLatch(2);
        int result = TMSelfUpdate.get().initSelfUpdate(app, "start", new ITMSelfUpdateListener() {
            public void onCheckUpdateFailed(String reason) {
                System.out.println("self check failed: " + reason);
                answers.countDown();
            }

            // Left empty because this run only checks and never starts a download.
            public void onDownloadAppProgressChanged(long received, long total) {
            }

            public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
            }

            public void onUpdateInfoReceived(TMAppUpdateInfo info) {
                System.out.println("self check: status " + info.status + " version " + info.versionName);
                answers.countDown();
            }
        }, null, null);
        System.out.println("initSelfUpdate -> " + result);
        // Registered before the checks are sent, so the app check's answer has a listener to
        // reach.
        TMSelfUpdate.get().registerAppUpdateListener(new ITMAppUpdateListener() {
            public void onCheckUpdateFailed(String reason) {
                System.out.println("app check failed: " + reason);
                answers.countDown();
            }

            public void onDownloadAppProgressChanged(String pkg, long received, long total) {
            }

            public void onDownloadAppStateChanged(String pkg, int state, int errorCode, String errorMsg) {
            }

            public void onUpdateInfoReceived(ArrayList<TMAppUpdateInfo> infos) {
                for (TMAppUpdateInfo info : infos) {
                    System.out.println("app check: " + info.packageName + " -> " + info.versionName);
                }
                answers.countDown();
            }
        });
        // The self check is issued first and the app check second; the SDK answers them one at a
        // time in that order.
        TMSelfUpdate.get().checkSelfUpdate();
        TMSelfUpdate.get().checkAppUpdate(new ArrayList<String>(Arrays.asList("com.example.racing", "com.example.puzzle")));
        // await returns false if both answers have not come within 20 seconds; the result is
        // printed instead of failing the test.
        System.out.println("answers in time: " + answers.await(20, TimeUnit.SECONDS));
    }

    /**
     * Builds a listener that prints every status update under the given name, so the outputs of
     * the two registered listeners can be told apart.
     */
    private static StatusListener printer(final String name) {
        return new StatusListener() {
            @Override
            public void onAPKStatusUpdate(String packageName, int status, int progress, long totalSize) {
                System.out.println(name + ": " + packageName + " status " + status + " progress " + progress
                        + " totalSize " + totalSize);
            }
        };
    }

    /**
     * Writes a minimal zip with one classes.dex entry holding the package name's bytes, then
     * registers a PackageInfo whose sourceDir points at it in Robolectric's package manager; for
     * example, versionCode 3 becomes versionName "3.0".
     */
    private static void installApp(Application app, File dir, String packageName, int versionCode) throws Exception {
        File apk = new File(dir, packageName + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(packageName.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        // After this, getPackageInfo for the package name finds it, so update checks see an
        // installed version to compare against.
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
