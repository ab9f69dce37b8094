package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.entry.SelfUpdateEntry;

/**
 * The concrete TMAssistantSDK: the one SelfUpdateEntry, so both facades share one state.
 */
public class TMAssistantSDKImpl extends SelfUpdateEntry {
    /**
     * Package-private, so code outside this package can only obtain it through
     * TMAssistantSDK.get().
     */
    TMAssistantSDKImpl() {
    }
}
