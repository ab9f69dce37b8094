package com.tencent.tmassistantbase.network;

import android.content.Context;

/** Stand-in for the base library's network component: holds the context while it runs. */
public class l {

    private static final l INSTANCE = new l();

    private volatile Context context;

    public static l a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context b() {
        return context;
    }

    /** Stops the component: no request is started until it is given a context again. */
    public void c() {
        context = null;
    }
}
