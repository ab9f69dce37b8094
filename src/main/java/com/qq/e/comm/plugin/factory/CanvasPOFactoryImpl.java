/*
 * Implements POFactory by handing almost every call to the BasePOFactoryImpl held in
 * basePOFactory, so the base object decides what is built for express, interstitial, splash,
 * reward, downloader and config requests. The only local logic is in getActivityDelegate, which
 * builds a CanvasActivityDelegate or HalfScreenActivityDelegate for two class-name keys and sends
 * every other key to the base. The native ad, unified banner and reward-order getters return null,
 * and reportLog ignores its input. The base reference is the only state kept, so call order is
 * whatever the base itself requires.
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
import com.qq.e.comm.plugin.c.CanvasActivityDelegate;
import com.qq.e.comm.plugin.c.HalfScreenActivityDelegate;
import com.qq.e.tg.banner2.UnifiedBannerADListener;
import com.qq.e.tg.banner2.UnifiedBannerView;
import com.qq.e.tg.download.interfaces.ITGDC;
import com.qq.e.tg.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.tg.nativ.ADSize;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class CanvasPOFactoryImpl implements POFactory {

	/**
	 * Read once, when this object is constructed. The cast makes construction throw
	 * ClassCastException if getInstance returns anything other than a BasePOFactoryImpl. Every
	 * forwarding method below reads this field, so changing it changes all of them at once.
	 */
	BasePOFactoryImpl basePOFactory = (BasePOFactoryImpl) BasePOFactoryImpl.getInstance();

	/**
	 * Returns null whatever the arguments are, so a caller asking this factory for a native ad
	 * delegate gets none and has to handle the null itself.
	 */
	@Override
	public NADI getNativeADDelegate(final Context context, final String appId, final String posId,
			final ADListener adListener) {
		return null;
	}

	/**
	 * Forwarded unchanged, and the base's result is returned as is, including null.
	 */
	@Override
	public NUADI getNativeAdManagerDelegate(final Context context, final String appId, final String posId,
			final ADListener adListener) {
		return basePOFactory.getNativeAdManagerDelegate(context, appId, posId, adListener);
	}

	@Override
	public NEADI getNativeExpressADDelegate(final Context context, final ADSize adSize, final String appId,
			final String posId, final ADListener adListener) {
		return basePOFactory.getNativeExpressADDelegate(context, adSize, appId, posId, adListener);
	}

	/**
	 * Hands the delegate, container, size, ids, data and extraInfo map to the base in the same
	 * order. Nothing here checks them for null or copies them.
	 */
	@Override
	public NEADVI getNativeExpressADView(final NEADI nativeExpressADDelegate, final Context context,
			final ViewGroup parent, final ADSize adSize, final String appId, final String posId,
			final JSONObject data, final HashMap<String, JSONObject> extraInfo) {
		return basePOFactory.getNativeExpressADView(nativeExpressADDelegate, context, parent, adSize, appId, posId,
				data, extraInfo);
	}

	/**
	 * This two-argument form calls the base's two-argument config. The sibling factories in this
	 * package instead call the three-argument form with a null listener, so any difference between
	 * those two base overloads shows up only here.
	 */
	@Override
	public void config(final int cfgType, final String data) {
		basePOFactory.config(cfgType, data);
	}

	@Override
	public SVSD getAPKDownloadServiceDelegate(final Service service) {
		return basePOFactory.getAPKDownloadServiceDelegate(service);
	}

	/**
	 * Each call builds a new delegate for a matched key; nothing is cached. The constant is on the
	 * left of equals, so a null className fails both checks and goes to the base instead of
	 * throwing. Example: "gdtCanvas" gives a CanvasActivityDelegate bound to the given activity,
	 * "halfScreen" gives a HalfScreenActivityDelegate, and "interstitialFullScreen" goes to the
	 * base.
	 */
	@Override
	public ACTD getActivityDelegate(final String className, final Activity activity) {
		if ("gdtCanvas".equals(className)) {
			return new CanvasActivityDelegate(activity);
		} else if ("halfScreen".equals(className)) {
			return new HalfScreenActivityDelegate(activity);
		} else {
			return basePOFactory.getActivityDelegate(className, activity);
		}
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
	public WRI getWebReporterDelegate(final String webURL, final long traceId) {
		return basePOFactory.getWebReporterDelegate(webURL, traceId);
	}

	/**
	 * Returns null for every input, so this factory never supplies a banner delegate.
	 */
	@Override
	public UBVI getUnifiedBannerViewDelegate(final UnifiedBannerView bv, final Activity activity, final String appID,
			final String posId, final UnifiedBannerADListener listener) {
		return null;
	}

	@Override
	public UIADI getUnifiedInterstitialADDelegate(final Activity activity, final String appID, final String posID,
			final UnifiedInterstitialADListener listener) {
		return basePOFactory.getUnifiedInterstitialADDelegate(activity, appID, posID, listener);
	}

	@Override
	public SOI getSplashOrderDelegate() {
		return basePOFactory.getSplashOrderDelegate();
	}

	/**
	 * Both config-update callbacks are forwarded here. The sibling factories forward only the
	 * success callback and just log the failure one.
	 */
	@Override
	public void onGdtConfigUpdateDone() {
		basePOFactory.onGdtConfigUpdateDone();
	}

	@Override
	public void config(final int cfgType, final String data, ADListener listener) {
		basePOFactory.config(cfgType, data, listener);
	}

	@Override
	public ADPLI getAdPreloader() {
		return basePOFactory.getAdPreloader();
	}

	@Override
	public IEGRVADI gettangramrewardVideoADDelegate(Context context, String placement_id, String dev_extra,
			ADListener rewardVideoADListener) {
		return basePOFactory.gettangramrewardVideoADDelegate(context, placement_id, dev_extra, rewardVideoADListener);
	}

	/**
	 * Empty body: the data is dropped and is not passed to the base.
	 */
	@Override
	public void reportLog(String data) {

	}

	@Override
	public TADLDI getTangramAdLoaderDelegate(Context context, String coverId) {
		return basePOFactory.getTangramAdLoaderDelegate(context, coverId);
	}

	/**
	 * Forwarded to the base, so the base's failure handling runs from this factory.
	 */
	@Override
	public void onGdtConfigUpdateFailed() {
		basePOFactory.onGdtConfigUpdateFailed();
	}

	@Override
	public UTI getTangramAdTriggerDelegate() {
		return basePOFactory.getTangramAdTriggerDelegate();
	}

	@Override
	public TangramWidget getTangramWidget(final Context context, final String tag) {
		return basePOFactory.getTangramWidget(context, tag);
	}

	@Override
	public TGSPVI getTangramSplashAdView(Context context, String dev_extra, String pos_id) {
		return basePOFactory.getTangramSplashAdView(context, dev_extra, pos_id);
	}

	@Override
	public TGSPPI getTangramSplashPreloader() {
		return basePOFactory.getTangramSplashPreloader();
	}

	@Override
	public ITGDC getTangramDownloaderConfigure() {
		return basePOFactory.getTangramDownloaderConfigure();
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
	 * Returns null whatever the placement or order string, so no reward order object comes from
	 * this factory.
	 */
	@Override
	public TGRVOI getTangramRewardAdOrderImp(String placementId, String orderString) {
		return null;
	}

	@Override
	public IBinder getServerBinder() {
		return basePOFactory.getServerBinder();
	}
}
