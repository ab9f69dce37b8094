/*
 * Abstract entry point whose single instance is always a TMAssistantSDKImpl, created lazily by
 * get(). Besides the app-update methods declared here, it carries the self-update calls that
 * TMSelfUpdateManager makes on it, which come from the implemented interfaces b, c and d.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.c.a.b;
import com.tencent.tmassistantbase.c.a.c;
import com.tencent.tmassistantbase.c.a.d;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

public abstract class TMAssistantSDK implements b, c, d {
    private static volatile TMAssistantSDK instance = null;

    protected TMAssistantSDK() {
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance is built, and
     * volatile on the field keeps other threads from seeing a partly constructed object.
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

    public abstract void checkAppUpdate(ArrayList<String> packageNames);

    public abstract TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo);

    public abstract void pauseAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos);

    public abstract void registerAppUpdateListener(ITMAppUpdateListener appUpdateListener);

    public abstract void startAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos);

    public abstract void startAppUpdateByPkg(ArrayList<String> packageNames);

    public abstract void switchEnvironment(int environment);

    public abstract void switchLog(boolean enabled);

    public abstract void unRegisterAppUpdateListener(ITMAppUpdateListener appUpdateListener);
}
