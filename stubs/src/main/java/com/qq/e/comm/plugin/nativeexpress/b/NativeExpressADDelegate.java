package com.qq.e.comm.plugin.nativeexpress.b;

import android.content.Context;

import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.pi.NEADI;
import com.qq.e.tg.nativ.ADSize;

/** Stand-in for the ad SDK's native express ad delegate: it keeps its constructor's arguments. */
public class NativeExpressADDelegate implements NEADI {

    public final Context context;
    public final ADSize adSize;
    public final String appId;
    public final String posId;
    public final ADListener adListener;

    public NativeExpressADDelegate(Context context, ADSize adSize, String appId, String posId, ADListener adListener) {
        this.context = context;
        this.adSize = adSize;
        this.appId = appId;
        this.posId = posId;
        this.adListener = adListener;
    }
}
