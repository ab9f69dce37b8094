package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.c.a.b;
import com.tencent.tmassistantbase.c.a.c;
import com.tencent.tmassistantbase.c.a.d;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

/**
 * Lazily created singleton whose only concrete type is TMAssistantSDKImpl, so callers reach it
 * through get() rather than by construction.
 */
public abstract class TMAssistantSDK implements b, c, d {
    private static volatile TMAssistantSDK instance = null;

    protected TMAssistantSDK() {
    }

    /**
     * Double-checked locking: the volatile field makes the second null test inside the lock see
     * any instance another thread has just published, so only one instance is ever built.
     */
    public static TMAssistantSDK get() {
        if (instance == null) {
            synchronized (TMAssistantSDK.class) {
                if (instance == null) {
                    instance = new TMAssistantSDKImpl();
                }
            }
        }
        return instance;
    }

    public abstract void checkAppUpdate(ArrayList<String> arrayList);

    public abstract TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo tMAppUpdateInfo);

    public abstract void pauseAppUpdate(ArrayList<TMAppUpdateInfo> arrayList);

    public abstract void registerAppUpdateListener(ITMAppUpdateListener iTMAppUpdateListener);

    public abstract void startAppUpdate(ArrayList<TMAppUpdateInfo> arrayList);

    public abstract void startAppUpdateByPkg(ArrayList<String> arrayList);

    public abstract void switchEnvironment(int i);

    public abstract void switchLog(boolean z);

    public abstract void unRegisterAppUpdateListener(ITMAppUpdateListener iTMAppUpdateListener);
}
