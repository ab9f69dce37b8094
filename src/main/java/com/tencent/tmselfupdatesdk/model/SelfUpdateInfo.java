package com.tencent.tmselfupdatesdk.model;

/**
 * What the update check delivers: the fields of TMAppUpdateInfo.
 */
public class SelfUpdateInfo extends TMAppUpdateInfo {
}
