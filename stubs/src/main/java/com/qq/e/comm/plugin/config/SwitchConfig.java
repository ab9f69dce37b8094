package com.qq.e.comm.plugin.config;

import com.qq.e.comm.util.GDTLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's server switches: the last config data the host passed on, a JSON
 * object of ints; a missing key takes the default.
 */
public class SwitchConfig {

    private static volatile JSONObject switches = new JSONObject();

    public static void update(String data) {
        try {
            switches = new JSONObject(data == null ? "{}" : data);
        } catch (JSONException e) {
            GDTLogger.e("SwitchConfig: unreadable config " + data, e);
        }
    }

    /** Whether the switch for key equals enabledValue; defaultValue stands in for a missing key. */
    public static boolean isEnabled(String key, int defaultValue, int enabledValue) {
        return switches.optInt(key, defaultValue) == enabledValue;
    }
}
