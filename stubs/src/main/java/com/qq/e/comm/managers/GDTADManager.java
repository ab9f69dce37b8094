package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the ad SDK's manager: the host starts it with the application context, which the
 * plugins read back.
 */
public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private volatile Context appContext;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }
}
