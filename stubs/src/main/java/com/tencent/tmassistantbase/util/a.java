package com.tencent.tmassistantbase.util;

import android.content.Context;

/** Stand-in for one of the base library's utility components: it keeps the application context it is given. */
public class a {

    private static final a INSTANCE = new a();

    private Context context;

    public static a a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context b() {
        return context;
    }
}
