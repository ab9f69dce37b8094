package com.qq.e.comm.pi;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.view.ViewGroup;

import com.qq.e.comm.adevent.ADListener;
import com.qq.e.tg.banner2.UnifiedBannerADListener;
import com.qq.e.tg.banner2.UnifiedBannerView;
import com.qq.e.tg.download.interfaces.ITGDC;
import com.qq.e.tg.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.tg.nativ.ADSize;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's plugin factory interface: the host loads a factory by class name and
 * asks it for the delegates of each ad type.
 */
public interface POFactory {
    NADI getNativeADDelegate(Context context, String appId, String posId, ADListener adListener);

    NUADI getNativeAdManagerDelegate(Context context, String appId, String posId, ADListener adListener);

    NEADI getNativeExpressADDelegate(Context context, ADSize adSize, String appId, String posId, ADListener adListener);

    NEADVI getNativeExpressADView(NEADI nativeExpressADDelegate, Context context, ViewGroup parent, ADSize adSize,
            String appId, String posId, JSONObject data, HashMap<String, JSONObject> extraInfo);

    void config(int cfgType, String data);

    SVSD getAPKDownloadServiceDelegate(Service service);

    ACTD getActivityDelegate(String className, Activity activity);

    void checkUpdate();

    LOG getLogger();

    WRI getWebReporterDelegate(String webURL, long traceId);

    UBVI getUnifiedBannerViewDelegate(UnifiedBannerView bv, Activity activity, String appID, String posId,
            UnifiedBannerADListener listener);

    UIADI getUnifiedInterstitialADDelegate(Activity activity, String appID, String posID,
            UnifiedInterstitialADListener listener);

    SOI getSplashOrderDelegate();

    void onGdtConfigUpdateDone();

    void config(int cfgType, String data, ADListener listener);

    ADPLI getAdPreloader();

    IEGRVADI gettangramrewardVideoADDelegate(Context context, String placement_id, String dev_extra,
            ADListener rewardVideoADListener);

    void reportLog(String data);

    TADLDI getTangramAdLoaderDelegate(Context context, String coverId);

    void onGdtConfigUpdateFailed();

    UTI getTangramAdTriggerDelegate();

    TangramWidget getTangramWidget(Context context, String tag);

    TGSPVI getTangramSplashAdView(Context context, String dev_extra, String pos_id);

    TGSPPI getTangramSplashPreloader();

    ITGDC getTangramDownloaderConfigure();

    TGEPI getTangramExposureChecker(JSONObject order, WeakReference<TangramExposureCallback> exposureCallback);

    void checkPreloadSplashMaterial();

    TGRVOI getTangramRewardAdOrderImp(String placementId, String orderString);

    IBinder getServerBinder();
}
