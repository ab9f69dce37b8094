package com.qq.e.comm.plugin.nativeexpress.b;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.pi.NEADI;
import com.qq.e.comm.pi.NEADVI;
import com.qq.e.tg.nativ.ADSize;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's native express ad view delegate: it keeps its constructor's
 * arguments, the ad delegate it belongs to first.
 */
public class NativeExpressADViewDelegate implements NEADVI {

    public final NEADI nativeExpressADDelegate;
    public final Context context;
    public final ViewGroup parent;
    public final ADSize adSize;
    public final String appId;
    public final String posId;
    public final JSONObject data;
    public final HashMap<String, JSONObject> extraInfo;

    public NativeExpressADViewDelegate(NEADI nativeExpressADDelegate, Context context, ViewGroup parent, ADSize adSize,
            String appId, String posId, JSONObject data, HashMap<String, JSONObject> extraInfo) {
        this.nativeExpressADDelegate = nativeExpressADDelegate;
        this.context = context;
        this.parent = parent;
        this.adSize = adSize;
        this.appId = appId;
        this.posId = posId;
        this.data = data;
        this.extraInfo = extraInfo;
    }
}
