/*
 * Carries one package's name, action flag and target version codes into collectApkInfo; the
 * constructor leaves targetGrayVersionCode at 0.
 */
package com.tencent.tmselfupdatesdk.apk.update;

/**
 * 用于储存应用的一些信息，作为服务器请求的参数
 */
public class UpdateCheckParam {
    public String packageName;
    public int actionFlag;
    public int targetVersionCode;
    public int targetGrayVersionCode;
    
    public UpdateCheckParam(String packageName, int actionFlag, int targetVersionCode){
        this.packageName = packageName;
        this.actionFlag = actionFlag;
        this.targetVersionCode = targetVersionCode;
    }
}
