/*
 * Implements POFactory for native express ads. getNativeExpressADDelegate builds a
 * NativeExpressADDelegate from the size, ids and listener. getNativeExpressADView wraps a given
 * NEADI, together with the parent container, size, ids, ad data and extra-info map, in a new
 * NativeExpressADViewDelegate. Shared services (download service, activity delegates, update
 * checks, logger, web reporter, config, preloader, Tangram loader, trigger, widget, downloader
 * configure, exposure checker and server binder) are forwarded to the BasePOFactoryImpl in
 * basePOFactory. The native, native manager, reward video, interstitial, banner, splash and
 * reward-order getters return null.
 */
package com.qq.e.comm.plugin.factory;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.view.ViewGroup;

import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.pi.ACTD;
import com.qq.e.comm.pi.ADPLI;
import com.qq.e.comm.pi.IEGRVADI;
import com.qq.e.comm.pi.LOG;
import com.qq.e.comm.pi.NADI;
import com.qq.e.comm.pi.NEADI;
import com.qq.e.comm.pi.NEADVI;
import com.qq.e.comm.pi.NUADI;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.pi.SOI;
import com.qq.e.comm.pi.SVSD;
import com.qq.e.comm.pi.TADLDI;
import com.qq.e.comm.pi.TGEPI;
import com.qq.e.comm.pi.TGRVOI;
import com.qq.e.comm.pi.TGSPPI;
import com.qq.e.comm.pi.TGSPVI;
import com.qq.e.comm.pi.TangramExposureCallback;
import com.qq.e.comm.pi.TangramWidget;
import com.qq.e.comm.pi.UBVI;
import com.qq.e.comm.pi.UIADI;
import com.qq.e.comm.pi.UTI;
import com.qq.e.comm.pi.WRI;
import com.qq.e.comm.plugin.nativeexpress.b.NativeExpressADDelegate;
import com.qq.e.comm.plugin.nativeexpress.b.NativeExpressADViewDelegate;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.tg.banner2.UnifiedBannerADListener;
import com.qq.e.tg.banner2.UnifiedBannerView;
import com.qq.e.tg.download.interfaces.ITGDC;
import com.qq.e.tg.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.tg.nativ.ADSize;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class NativeExpressPOFactoryImpl implements POFactory {

    /**
     * Fetched from BasePOFactoryImpl.getInstance() when the object is constructed. The cast throws
     * ClassCastException at that point if the result is another type.
     */
    BasePOFactoryImpl basePOFactory = (BasePOFactoryImpl) BasePOFactoryImpl.getInstance();

    /**
     * Returns null whatever the arguments are, so plain native delegates are not served here.
     */
    @Override
    public NADI getNativeADDelegate(Context context, String appId, String posId, ADListener adListener) {
        return null;
    }

    /**
     * Every call builds a new delegate; nothing is cached or shared between calls apart from the
     * arguments passed in.
     */
    @Override
    public NEADI getNativeExpressADDelegate(Context context, ADSize adSize, String appId, String posId, ADListener adListener) {
        return new NativeExpressADDelegate(context, adSize, appId, posId, adListener);
    }

    /**
     * The NEADI argument goes to the view delegate as given. Nothing here checks that it is
     * non-null or that it came from getNativeExpressADDelegate. The data object and extraInfo map
     * are handed over by reference, so later changes the caller makes to them can be seen by the
     * view delegate unless it copies them.
     */
    @Override
    public NEADVI getNativeExpressADView(NEADI nativeExpressADDelegate, Context context, ViewGroup parent, ADSize adSize, String appId, String posId, JSONObject data, HashMap<String, JSONObject> extraInfo) {
        return new NativeExpressADViewDelegate(nativeExpressADDelegate, context, parent, adSize, appId, posId, data, extraInfo);
    }

    /**
     * Returns null for every input, like the other non-express ad getters in this class.
     */
    @Override
    public NUADI getNativeAdManagerDelegate(Context context, String appId, String posId, ADListener adListener) {
        return null;
    }

    @Override
    public IEGRVADI gettangramrewardVideoADDelegate(Context context, String placement_id, String dev_extra, ADListener rewardVideoADListener) {
        return null;
    }

    @Override
    public UIADI getUnifiedInterstitialADDelegate(Activity activity, String appID, String posID, UnifiedInterstitialADListener listener) {
        return null;
    }

    @Override
    public UBVI getUnifiedBannerViewDelegate(UnifiedBannerView bv, Activity activity, String appID, String posId, UnifiedBannerADListener listener) {
        return null;
    }

    @Override
    public SVSD getAPKDownloadServiceDelegate(Service service) {
        return basePOFactory.getAPKDownloadServiceDelegate(service);
    }

    /**
     * All class names, null included, are forwarded, because this factory builds no activity
     * delegates of its own.
     */
    @Override
    public ACTD getActivityDelegate(String className, Activity activity) {
        return basePOFactory.getActivityDelegate(className, activity);
    }

    @Override
    public void checkUpdate() {
        basePOFactory.checkUpdate();
    }

    @Override
    public LOG getLogger() {
        return basePOFactory.getLogger();
    }

    @Override
    public WRI getWebReporterDelegate(String webURL, long traceId) {
        return basePOFactory.getWebReporterDelegate(webURL, traceId);
    }

    @Override
    public SOI getSplashOrderDelegate() {
        return null;
    }

    /**
     * Logs before forwarding, so the line is written even if the base call throws.
     */
    @Override
    public void onGdtConfigUpdateDone() {
        GDTLogger.i("onGdtConfigUpdateDone function call");
        basePOFactory.onGdtConfigUpdateDone();
    }

    /**
     * Listener is passed through unchanged; the base decides what a null listener means.
     */
    @Override
    public void config(int cfgType, String data, ADListener listener) {
        basePOFactory.config(cfgType, data, listener);
    }

    public ADPLI getAdPreloader() {
        return basePOFactory.getAdPreloader();
    }

    /**
     * Empty body: the string is ignored and nothing reaches the base.
     */
    @Override
    public void reportLog(String data) {

    }

    @Override
    public ITGDC getTangramDownloaderConfigure() {
        return basePOFactory.getTangramDownloaderConfigure();
    }

    @Override
    public TADLDI getTangramAdLoaderDelegate(Context context, String appId) {
        return basePOFactory.getTangramAdLoaderDelegate(context, appId);
    }

    @Override
    public UTI getTangramAdTriggerDelegate() {
        return basePOFactory.getTangramAdTriggerDelegate();
    }

    @Override
    public TangramWidget getTangramWidget(Context context, String name) {
        return basePOFactory.getTangramWidget(context, name);
    }

    @Override
    public TGSPVI getTangramSplashAdView(Context context, String dev_extra, String pos_id) {
        return null;
    }

    @Override
    public TGSPPI getTangramSplashPreloader() {
        return null;
    }

    /**
     * Only logs. The base is not called, so its failure handling never runs from this factory.
     */
    @Override
    public void onGdtConfigUpdateFailed() {
        GDTLogger.i("onGdtConfigUpdateFailed function call");
    }

    @Override
    public TGEPI getTangramExposureChecker(final JSONObject order,
            final WeakReference<TangramExposureCallback> exposureCallback) {
        return basePOFactory.getTangramExposureChecker(order, exposureCallback);
    }

    @Override
    public void checkPreloadSplashMaterial() {
        basePOFactory.checkPreloadSplashMaterial();
    }

    /**
     * Returns null whatever the placement or order string is.
     */
    @Override
    public TGRVOI getTangramRewardAdOrderImp(String placementId, String orderString) {
        return null;
    }

    @Override
    public IBinder getServerBinder() {
        return basePOFactory.getServerBinder();
    }

    /**
     * Forwards to the three-argument base config with a null listener, matching config(cfgType,
     * data, null) on this object.
     */
    @Override
    public void config(int cfgType, String data) {
        basePOFactory.config(cfgType, data, null);
    }
}
