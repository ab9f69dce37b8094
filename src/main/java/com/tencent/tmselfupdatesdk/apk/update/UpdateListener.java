/*
 * Receives the result of an update check on the handler thread: either update infos or a failure
 * reason.
 */
package com.tencent.tmselfupdatesdk.apk.update;

import com.tencent.tmselfupdatesdk.model.SelfUpdateInfo;

import java.util.ArrayList;

/**
 * 应用更新的监听类
 * 
 */
public interface UpdateListener {
    void onUpdateFailed(String reason);

    void onUpdateSucceed(ArrayList<SelfUpdateInfo> updateInfos);
    
}
