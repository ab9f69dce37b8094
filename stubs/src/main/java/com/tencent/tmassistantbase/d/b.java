package com.tencent.tmassistantbase.d;

import android.util.Log;

/** Stand-in for the base library's report channel: logs each record as it is given. */
public class b {

    private static final b INSTANCE = new b();

    public static b b() {
        return INSTANCE;
    }

    public void a(int type, String data) {
        Log.i("TMAssistantReport", type + ":" + data);
    }
}
