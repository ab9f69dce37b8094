package com.tencent.tmassistantbase.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.yybsdk.apkpatch.PatchListener;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the base library's settings: a value kept for this device, the folder the patch
 * manager works in, and the listener it tells of finished patches.
 */
public class m {

    private static final m INSTANCE = new m();

    /** Told by the patch manager when a patch task ends. */
    public PatchListener d;

    private Context context;
    private String deviceValue;

    public static m a() {
        return INSTANCE;
    }

    public synchronized void a(Context context) {
        this.context = context.getApplicationContext();
        deviceValue = null;
    }

    /** A value kept for this device, made once and stored in the app's preferences. */
    public synchronized String b() {
        if (deviceValue == null) {
            SharedPreferences preferences = context == null ? null
                    : context.getSharedPreferences("tmassistant_base", Context.MODE_PRIVATE);
            deviceValue = preferences == null ? null : preferences.getString("device_value", null);
            if (deviceValue == null) {
                deviceValue = UUID.randomUUID().toString();
                if (preferences != null) {
                    preferences.edit().putString("device_value", deviceValue).apply();
                }
            }
        }
        return deviceValue;
    }

    /** Makes a value fit a '|'-separated report: null becomes empty and '|' a space. */
    public static String b(String value) {
        return value == null ? "" : value.replace('|', ' ');
    }

    /** The folder under the app's files where patches are built. */
    public String g() {
        return new File(context.getFilesDir(), "tmassistant/patch").getPath();
    }
}
