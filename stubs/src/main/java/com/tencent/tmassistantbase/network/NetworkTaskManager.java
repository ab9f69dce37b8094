package com.tencent.tmassistantbase.network;

import android.content.Context;

import com.tencent.tmassistantbase.util.TMLog;

/**
 * Stand-in for the base library's network task manager: runs each request to the update server
 * on its own thread. Environment 0 (formal) reads the catalogue named by the system property
 * tmselfupdate.catalogue, environment 1 (test) the one named by tmselfupdate.catalogue.test.
 */
public class NetworkTaskManager {

    public static final int ENVIRONMENT_FORMAL = 0;
    public static final int ENVIRONMENT_TEST = 1;

    private static final NetworkTaskManager INSTANCE = new NetworkTaskManager();

    private volatile int environment = ENVIRONMENT_FORMAL;

    public static NetworkTaskManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return com.tencent.tmassistantbase.util.a.a().b();
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    /** The catalogue of the current environment: a file path or a URL on this machine. */
    public String getCatalogueLocation() {
        return System.getProperty(environment == ENVIRONMENT_TEST ? "tmselfupdate.catalogue.test"
                : "tmselfupdate.catalogue");
    }

    public void startNewTask(Runnable request) {
        if (l.a().b() == null) {
            TMLog.i("TMAssistantNetwork", "network component stopped, request dropped");
            return;
        }
        new Thread(request, "tmassistant_network").start();
    }
}
