package com.tencent.tmassistantbase.b;

import com.tencent.tmassistantbase.util.TMLog;

/** Stand-in for a base library component that is started at init; it has no work here. */
public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void b() {
        TMLog.i("TMAssistantBase", "component started");
    }
}
