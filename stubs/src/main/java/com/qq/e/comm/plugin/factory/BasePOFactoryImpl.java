/*
 * Every getter in this stub returns null, and checkUpdate, reportLog, checkPreloadSplashMaterial
 * and the config-update callbacks do nothing, whereas the ad SDK's core factory builds working
 * delegates; config data only reaches SwitchConfig here.
 */
package com.qq.e.comm.plugin.factory;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.view.ViewGroup;

import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.pi.*;
import com.qq.e.comm.plugin.config.SwitchConfig;
import com.qq.e.tg.banner2.UnifiedBannerADListener;
import com.qq.e.tg.banner2.UnifiedBannerView;
import com.qq.e.tg.download.interfaces.ITGDC;
import com.qq.e.tg.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.tg.nativ.ADSize;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's core plugin factory, which the four plugin factories fall back on. It
 * serves no ad type (null), does nothing for the rest, and hands config data to SwitchConfig.
 */
public class BasePOFactoryImpl implements POFactory {

    private static final BasePOFactoryImpl INSTANCE = new BasePOFactoryImpl();

    public static POFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public NADI getNativeADDelegate(Context context, String appId, String posId, ADListener adListener) {
        return null;
    }

    @Override
    public NUADI getNativeAdManagerDelegate(Context context, String appId, String posId, ADListener adListener) {
        return null;
    }

    @Override
    public NEADI getNativeExpressADDelegate(Context context, ADSize adSize, String appId, String posId, ADListener adListener) {
        return null;
    }

    @Override
    public NEADVI getNativeExpressADView(NEADI nativeExpressADDelegate, Context context, ViewGroup parent, ADSize adSize, String appId, String posId, JSONObject data, HashMap<String, JSONObject> extraInfo) {
        return null;
    }

    @Override
    public void config(int cfgType, String data) {
        config(cfgType, data, null);
    }

    @Override
    public SVSD getAPKDownloadServiceDelegate(Service service) {
        return null;
    }

    @Override
    public ACTD getActivityDelegate(String className, Activity activity) {
        return null;
    }

    @Override
    public void checkUpdate() {
    }

    @Override
    public LOG getLogger() {
        return null;
    }

    @Override
    public WRI getWebReporterDelegate(String webURL, long traceId) {
        return null;
    }

    @Override
    public UBVI getUnifiedBannerViewDelegate(UnifiedBannerView bv, Activity activity, String appID, String posId, UnifiedBannerADListener listener) {
        return null;
    }

    @Override
    public UIADI getUnifiedInterstitialADDelegate(Activity activity, String appID, String posID, UnifiedInterstitialADListener listener) {
        return null;
    }

    @Override
    public SOI getSplashOrderDelegate() {
        return null;
    }

    @Override
    public void onGdtConfigUpdateDone() {
    }

    @Override
    public void config(int cfgType, String data, ADListener listener) {
        SwitchConfig.update(data);
    }

    @Override
    public ADPLI getAdPreloader() {
        return null;
    }

    @Override
    public IEGRVADI gettangramrewardVideoADDelegate(Context context, String placement_id, String dev_extra, ADListener rewardVideoADListener) {
        return null;
    }

    @Override
    public void reportLog(String data) {
    }

    @Override
    public TADLDI getTangramAdLoaderDelegate(Context context, String coverId) {
        return null;
    }

    @Override
    public void onGdtConfigUpdateFailed() {
    }

    @Override
    public UTI getTangramAdTriggerDelegate() {
        return null;
    }

    @Override
    public TangramWidget getTangramWidget(Context context, String tag) {
        return null;
    }

    @Override
    public TGSPVI getTangramSplashAdView(Context context, String dev_extra, String pos_id) {
        return null;
    }

    @Override
    public TGSPPI getTangramSplashPreloader() {
        return null;
    }

    @Override
    public ITGDC getTangramDownloaderConfigure() {
        return null;
    }

    @Override
    public TGEPI getTangramExposureChecker(JSONObject order, WeakReference<TangramExposureCallback> exposureCallback) {
        return null;
    }

    @Override
    public void checkPreloadSplashMaterial() {
    }

    @Override
    public TGRVOI getTangramRewardAdOrderImp(String placementId, String orderString) {
        return null;
    }

    @Override
    public IBinder getServerBinder() {
        return null;
    }
}
