/*
 * Checks, under Robolectric, how an ApkStatusManager passes each package's download and install
 * status on: to listeners added for that package and to default listeners, to a status report that
 * shows up as a log line, to a broadcast whose action is the host's package name, and to
 * per-package download callbacks. Each test gets a fresh manager. setUp gives the ad manager the
 * test application and applies an empty switch config before any status change. Listeners append
 * to heard and the receiver appends to broadcasts. The tests idle the main looper before reading
 * broadcasts so that queued deliveries run.
 */
package com.qq.e.comm.plugin.apkdownloader.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.apkdownloader.ApkDownloadManager;
import com.qq.e.comm.plugin.apkdownloader.custom.downloading.callback.ApkDownloadCallback;
import com.qq.e.comm.plugin.apkdownloader.custom.downloading.model.CallbackInfo;
import com.qq.e.comm.plugin.base.ad.model.DownloadTask;
import com.qq.e.comm.plugin.factory.CanvasPOFactoryImpl;
import com.qq.e.comm.plugin.listener.StatusListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApkStatusManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApkStatusManager manager = new ApkStatusManager();
    /**
     * Entries read "name package status progress totalSize", appended in call order by every
     * recorder listener.
     */
    private final List<String> heard = new ArrayList<String>();
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() {
        GDTADManager.getInstance().init(app);
        // An empty JSON config sets no switch, so each switch keeps its default; the repair test
        // relies on this when it returns to "{}".
        new CanvasPOFactoryImpl().config(1, "{}", null);
        // The filter's action is the host package name, which is the action the manager's status
        // broadcasts are expected to carry.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getPackageName()));
    }

    private StatusListener recorder(final String name) {
        return new StatusListener() {
            @Override
            public void onAPKStatusUpdate(String packageName, int status, int progress, long totalSize) {
                heard.add(name + " " + packageName + " " + status + " " + progress + " " + totalSize);
            }
        };
    }

    @Test
    public void statusReachesPackageAndDefaultListenersReporterAndBroadcast() {
        manager.addListener("com.a", recorder("a"));
        manager.addListener("com.b", recorder("b"));
        manager.addDefaultListener(recorder("all"));
        // Progress 10 of 300 gives status 0 with size 300, and markInstalled then gives status 1,
        // progress 100 and size 0. Each change reaches the package listener before the default
        // one, and the com.b listener hears nothing.
        manager.updateDownloadingProgress("com.a", "com.a", 10, 300);
        manager.markInstalled("com.a");
        assertEquals(List.of("a com.a 0 10 300", "all com.a 0 10 300", "a com.a 1 100 0", "all com.a 1 100 0"), heard);
        // The status report is only checked as a log line, so the test scans the logs Robolectric
        // captured.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                l -> l.msg.contains("StatusReporter report pkgName=com.a status=1 progress=100")));
        // One broadcast is expected per status change, so the two changes above give two.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, broadcasts.size());
        Intent last = broadcasts.get(1);
        assertEquals("com.a", last.getStringExtra("package"));
        assertEquals(1, last.getIntExtra("status", -1));
        assertEquals(100, last.getIntExtra("progress", -1));
        assertEquals(0L, last.getLongExtra("totalSize", -1));
    }

    @Test
    public void queriesGiveInstallStatusProgressAndTotalSize() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        // The package manager shadow makes com.installed look installed, which is read as status
        // 1; an empty name gives 0.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals(1, manager.getInstallStatus(app, "com.installed"));
        assertEquals(0, manager.getInstallStatus(app, ""));

        // Status 4 with progress 40 of 500 is read back as set. Once the status is 16,
        // getDownloadProgress gives 0 while getProgress still gives the stored 40.
        manager.updateStatus("com.q", 4);
        manager.updateDownloadingProgress("com.q", "com.q", 40, 500);
        assertEquals(4, manager.getInstallStatus(app, "com.q"));
        assertEquals(40, manager.getDownloadProgress(app, "com.q"));
        assertEquals(500L, manager.getTotalSize("com.q"));
        manager.updateStatus("com.q", 16);
        assertEquals(0, manager.getDownloadProgress(app, "com.q"));
        assertEquals(40, manager.getProgress(app, "com.q"));

        // A package with no stored size falls back to the size of a task held by
        // ApkDownloadManager, 777 here. A package known nowhere gives Integer.MIN_VALUE.
        ApkDownloadManager.getInstance().addTask(new DownloadTask(51, "com.engine", 777));
        assertEquals(777L, manager.getTotalSize("com.engine"));
        assertEquals(Integer.MIN_VALUE, manager.getTotalSize("com.unknown"));
    }

    @Test
    public void callbacksFollowTheStatusAndFlagsAreKept() {
        final List<String> calls = new ArrayList<String>();
        manager.addDownloadingCallback("com.cb", new ApkDownloadCallback() {
            public void onDownloading(CallbackInfo info) {
                calls.add("downloading " + info.status);
            }

            public void onDownloadSuccess(CallbackInfo info) {
                calls.add("success " + info.status);
            }

            public void onDownloadFailed(CallbackInfo info) {
                calls.add("failed " + info.status);
            }
        });
        // Statuses 4, 16, 4 and 8 map to downloading, failed, downloading and success. Each
        // CallbackInfo is stored per package, and getCallbackInfo returns that same object.
        for (int status : new int[] {4, 16, 4, 8}) {
            CallbackInfo info = new CallbackInfo();
            info.packageName = "com.cb";
            info.status = status;
            manager.updateCallbackInfo(info);
            assertSame(info, manager.getCallbackInfo("com.cb"));
        }
        assertEquals(List.of("downloading 4", "failed 16", "downloading 4", "success 8"), calls);

        // Install flags are kept by key, independent of any package status.
        manager.setInstallFlag("key");
        assertTrue(manager.isInstallFlagged("key"));
        manager.clearInstallFlag("key");
        assertFalse(manager.isInstallFlagged("key"));
    }

    @Test
    public void repairMarksOnlyTasksWithoutStatusAndObeysTheSwitch() {
        // Both tasks are held by ApkDownloadManager, but only com.known gets a status in the
        // manager.
        DownloadTask known = new DownloadTask(61, "com.known", 1);
        DownloadTask lost = new DownloadTask(62, "com.lost", 1);
        ApkDownloadManager.getInstance().addTask(known);
        ApkDownloadManager.getInstance().addTask(lost);
        manager.updateStatus("com.known", 4);

        // With coldStartReadProgressFromDB at 0, repair leaves every task alone, so lost keeps a
        // null state.
        new CanvasPOFactoryImpl().config(1, "{\"coldStartReadProgressFromDB\":0}", null);
        manager.repairDownloadingTasks();
        assertNull(lost.getState());

        // Back at the default config, repair gives only the task with no status a state of 2 with
        // code 205; known, which has status 4, stays null.
        new CanvasPOFactoryImpl().config(1, "{}", null);
        manager.repairDownloadingTasks();
        assertNull(known.getState());
        assertEquals(2, lost.getState().getState());
        assertEquals(205, lost.getState().getCode());
    }

    @Test
    public void statusRules() {
        manager.addListener("com.r", recorder("r"));
        // downloaded then downloading again starts progress from zero and is always told
        manager.updateDownloadingProgress("com.r", "com.r", 60, 100);
        // The size of 100 from the progress call is kept when status goes 8 then 4, while the
        // progress drops from 60 to 0.
        manager.updateStatus("com.r", 8);
        manager.updateStatus("com.r", 4);
        assertEquals("r com.r 4 0 100", heard.get(heard.size() - 1));
        // the same status again is not told
        int told = heard.size();
        manager.updateStatus("com.r", 4);
        assertEquals(told, heard.size());

        // progress is broadcast only at multiples of 5
        shadowOf(Looper.getMainLooper()).idle();
        // Pending broadcasts are delivered and dropped first, so only the next two calls count: 7
        // is held back and 10 is sent.
        broadcasts.clear();
        manager.updateDownloadingProgress("com.r", "com.r", 7, 100);
        manager.updateDownloadingProgress("com.r", "com.r", 10, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertEquals(10, broadcasts.get(0).getIntExtra("progress", -1));

        // deleted: progress and callback info go, the listeners hear it with no size
        CallbackInfo info = new CallbackInfo();
        info.packageName = "com.r";
        info.status = 4;
        // Callback info is stored first so that status 64 has something to remove.
        manager.updateCallbackInfo(info);
        manager.updateStatus("com.r", 64);
        // Status 64 is told with size 0 even though the size was 100 before.
        assertEquals("r com.r 64 0 0", heard.get(heard.size() - 1));
        assertEquals(0, manager.getProgress(app, "com.r"));
        assertNull(manager.getCallbackInfo("com.r"));
    }
}
