/*
 * Loads each ad plugin factory by class name and checks which delegates it builds and which
 * requests give null. Each get call is expected to build a new delegate holding the caller's own
 * activity, service, IDs, size or listener, not a copy of them. Page names a factory does not
 * serve, and ad types it does not build, give null. The downloader test also shows that config
 * from any factory, in either its two- or three-argument form, updates the one shared
 * SwitchConfig, so the latest value decides isEnabled.
 */
package com.qq.e.comm.plugin.factory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qq.e.comm.pi.NEADI;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.plugin.apkdownloader.ApkDownloadServiceDelegate;
import com.qq.e.comm.plugin.apkdownloader.a.b.ApkDownloaderConfigure;
import com.qq.e.comm.plugin.c.CanvasActivityDelegate;
import com.qq.e.comm.plugin.c.HalfScreenActivityDelegate;
import com.qq.e.comm.plugin.config.SwitchConfig;
import com.qq.e.comm.plugin.nativeexpress.b.NativeExpressADDelegate;
import com.qq.e.comm.plugin.nativeexpress.b.NativeExpressADViewDelegate;
import com.qq.e.comm.plugin.nativeexpress.intersitial2.UnifiedInterstitialDelegate;
import com.qq.e.comm.plugin.nativeexpress.intersitial2.fullscreen.FullScreenActivityDelegate;
import com.qq.e.tg.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.tg.nativ.ADSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class POFactoriesTest {

    /**
     * A minimal Service so that Robolectric can build a real instance for the downloader delegate;
     * onBind returns null because nothing binds to it here.
     */
    public static class HostService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * Driven through setup, so delegates get a created and resumed Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a factory with its no-argument constructor from its simple name in the factory
     * package; a wrong name throws and fails the test.
     */
    private static POFactory load(String name) throws Exception {
        return (POFactory) Class.forName("com.qq.e.comm.plugin.factory." + name).getDeclaredConstructor().newInstance();
    }

    @Test
    public void canvasFactoryBuildsItsPagesAndLeavesTheRestToTheBase() throws Exception {
        POFactory factory = load("CanvasPOFactoryImpl");
        // Page names are matched exactly: "gdtCanvas" and "halfScreen" give delegates, while
        // "GDTCANVAS" and null give null.
        CanvasActivityDelegate canvas = (CanvasActivityDelegate) factory.getActivityDelegate("gdtCanvas", activity);
        assertSame(activity, canvas.activity);
        assertTrue(factory.getActivityDelegate("halfScreen", activity) instanceof HalfScreenActivityDelegate);
        assertNull(factory.getActivityDelegate("GDTCANVAS", activity));
        assertNull(factory.getActivityDelegate(null, activity));
        // The canvas factory builds no ad delegates, so native, banner and reward requests all
        // give null.
        assertNull(factory.getNativeADDelegate(activity, "app", "pos", null));
        assertNull(factory.getUnifiedBannerViewDelegate(null, activity, "app", "pos", null));
        assertNull(factory.getTangramRewardAdOrderImp("pos", "order"));
    }

    @Test
    public void apkDownloaderFactoryBuildsServiceDelegatesAndPassesConfigOn() throws Exception {
        POFactory factory = load("GDTApkDownloaderPOFactoryImpl");
        Service service = Robolectric.buildService(HostService.class).create().get();
        // Each call builds a new delegate around the given service, while the configure object is
        // the shared singleton.
        ApkDownloadServiceDelegate first = (ApkDownloadServiceDelegate) factory.getAPKDownloadServiceDelegate(service);
        assertSame(service, first.service);
        assertNotSame(first, factory.getAPKDownloadServiceDelegate(service));
        assertSame(ApkDownloaderConfigure.getInstance(), factory.getTangramDownloaderConfigure());

        // apkSwitch 0 disables it, then the three-argument form with 1 enables it again.
        factory.config(1, "{\"apkSwitch\":0}");
        assertFalse(SwitchConfig.isEnabled("apkSwitch", 1, 1));
        factory.config(1, "{\"apkSwitch\":1}", null);
        assertTrue(SwitchConfig.isEnabled("apkSwitch", 0, 1));
        // A different factory and a first argument of 2 still override the switch, so it reads
        // disabled again.
        load("CanvasPOFactoryImpl").config(2, "{\"apkSwitch\":0}");
        assertFalse(SwitchConfig.isEnabled("apkSwitch", 1, 1));
    }

    @Test
    public void interstitialFactoryBuildsDelegatesWithTheCallersArguments() throws Exception {
        POFactory factory = load("IntersitialPOFactoryImpl");
        // Only the listener's identity is checked, so no method needs a body.
        UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {
        };
        UnifiedInterstitialDelegate delegate = (UnifiedInterstitialDelegate) factory.getUnifiedInterstitialADDelegate(
                activity, "app", "pos", listener);
        assertSame(activity, delegate.activity);
        assertTrue("app".equals(delegate.appID) && "pos".equals(delegate.posID));
        assertSame(listener, delegate.listener);
        assertNotSame(delegate, factory.getUnifiedInterstitialADDelegate(activity, "app", "pos", listener));
        // The interstitial factory serves its own full-screen page name but gives null for the
        // canvas one.
        assertTrue(factory.getActivityDelegate("interstitialFullScreen", activity) instanceof FullScreenActivityDelegate);
        assertNull(factory.getActivityDelegate("gdtCanvas", activity));
    }

    @Test
    public void nativeExpressFactoryTiesViewsToTheirDelegate() throws Exception {
        POFactory factory = load("NativeExpressPOFactoryImpl");
        ADSize size = new ADSize();
        NEADI delegate = factory.getNativeExpressADDelegate(activity, size, "app", "pos", null);
        // The size object is kept as passed, not copied, and each call gives a new delegate.
        assertSame(size, ((NativeExpressADDelegate) delegate).adSize);
        assertNotSame(delegate, factory.getNativeExpressADDelegate(activity, size, "app", "pos", null));
        NativeExpressADViewDelegate view = (NativeExpressADViewDelegate) factory.getNativeExpressADView(delegate,
                activity, null, size, "app", "pos", null, null);
        // The view delegate keeps the exact NEADI it was built from, which ties each view to its
        // ad delegate; the null arguments are accepted.
        assertSame(delegate, view.nativeExpressADDelegate);
    }
}
