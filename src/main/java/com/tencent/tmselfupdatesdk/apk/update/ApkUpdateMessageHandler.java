/*
 * Runs the self-update flow as messages handled one at a time on a single dedicated handler
 * thread. A COLLECTLOCALAPKS message carries UpdateCheckParam entries, which collectApkInfo turns
 * into AppInfoForUpdate records read from PackageManager. A non-empty result is posted back as
 * CHECKUPDATE, which starts a CheckUpdateHttpRequest; an empty result is posted as
 * CHECKUPDATE_FAILED. Messages with the succeed and failed codes are passed on to every registered
 * UpdateListener. Separately, ADDNEEDUPLOADAPK fills needUploadApks with per-file hashes and
 * offsets, and UPLOADAPKDETAIL sends those entries one request at a time. Both paths share
 * md5Cache, so an unchanged APK is hashed once.
 */
package com.tencent.tmselfupdatesdk.apk.update;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.AppUpdateInfo;
import com.tencent.tmassistantbase.jce.FileInfoV2;
import com.tencent.tmassistantbase.network.CheckUpdateHttpRequest;
import com.tencent.tmassistantbase.network.NetworkTaskManager;
import com.tencent.tmassistantbase.network.UploadApkHttpRequest;
import com.tencent.tmassistantbase.report.stat.StatReporter;
import com.tencent.tmassistantbase.util.GrayVersionManager;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantbase.util.TimeCostLog;
import com.tencent.tmselfupdatesdk.model.SelfUpdateInfo;
import com.tencent.yybsdk.apkpatch.util.ApkFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 自更新业务消息处理类
 * 
 * 业务逻辑(串行)分为2部分：
 * 1.检查客户端应用版本，从TM服务器获取应用最新版本信息。
 * 2.将本地已经安装的应用信息提交到TM服务器。
 * 
 */
public class ApkUpdateMessageHandler extends Handler {
    
    private static final String TAG = "TMSelfUpdate_ApkUpdateSDKMessageHandler";
    
    /*自更新业务子类型--非同步任务客户端获取更新信息成功*/
    public static final int CHECKUPDATE_SUCCEED = 1;
    /*自更新业务子类型--非同步任务客户端获取更新信息失败*/
    public static final int CHECKUPDATE_FAILED = 2;
    /*自更新业务子类型--同步任务进行应用本地已安装信息收集*/
    public static final int COLLECTLOCALAPKS = 5;
    /*自更新业务子类型--同步任务客户端获取应用最新信息*/
    public static final int CHECKUPDATE = 6;
    /*自更新业务子类型--本地已安装应用信息添加进上传缓存*/
    public static final int ADDNEEDUPLOADAPK = 7;
    /*自详更新业务子类型--本地已安装应用信息提交到服务器*/
    public static final int UPLOADAPKDETAIL = 8;
    
    /**
     * Both statics are set together only inside getInstance and are never cleared, so every
     * message in the process runs on this one looper thread.
     */
    private static ApkUpdateMessageHandler instance;
    private static HandlerThread handlerThread;
    
    /**
     * Callbacks run on the handler thread, not on the thread that registered the listener.
     */
    private final CopyOnWriteArrayList<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();
    
    /**
     * Maps package name plus the APK file's lastModified millis (for example "pkg" and 12345 give
     * "pkg12345") to its cut-EOCD MD5. A reinstall changes the timestamp and so the key; the old
     * entry stays until clearMd5Cache.
     */
    private ConcurrentHashMap<String, String> md5Cache = new ConcurrentHashMap<String, String>();
    
    private ApkUpdateMessageHandler(Looper loop) {
        super(loop);
    }
    
    /**
     * Being synchronized means concurrent first callers create only one thread. start() must come
     * before getLooper(), because HandlerThread.getLooper waits for the started thread's looper.
     */
    public static synchronized ApkUpdateMessageHandler getInstance() {
        if (instance == null) {
            handlerThread = new HandlerThread("apkupdate_asyctask");
            handlerThread.setPriority(Thread.MAX_PRIORITY);
            handlerThread.start();
            instance = new ApkUpdateMessageHandler(handlerThread.getLooper());
        }
        return instance;
    }
    
    /**
     * Set when CHECKUPDATE is handled and read when CHECKUPDATE_SUCCEED arrives, to log the round
     * trip; both run on the handler thread.
     */
    long checkStartTime;
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final int msgType = msg.what;
        switch (msgType) {
            
        case CHECKUPDATE_SUCCEED:
        {
            TMLog.i(TAG, "message type:" + msgType);
            
            TimeCostLog.log(TAG, "CheckUpdateSucceed . cost time:" + (System.currentTimeMillis() - checkStartTime));
            
            for (UpdateListener listener : listeners) {
                // Every listener receives the same list instance, so a change one listener makes
                // is seen by the listeners after it.
                listener.onUpdateSucceed((ArrayList<SelfUpdateInfo>) msg.obj);
            }
            break;
        }
        
        case CHECKUPDATE_FAILED:
        {
            TMLog.i(TAG, "message type:" + msgType);
            
            for (UpdateListener listener : listeners) {
                // The reason is this fixed string whatever caused the failure.
                listener.onUpdateFailed("UNKOWN");
            }
            break;
        }
        
        case COLLECTLOCALAPKS:
        {
            TMLog.i(TAG, "message type:" + msgType);
            long start = System.currentTimeMillis();
            TimeCostLog.log(TAG, "get apk info start.. start time:" + start);
            // Runs synchronously, including APK hashing, so any messages queued behind it wait
            // until every package is processed.
            collectApkInfo((List<UpdateCheckParam>) msg.obj);
            TimeCostLog.log(TAG, "get apk info end. cost:" + (System.currentTimeMillis() - start));
            break;
        }
        
        case CHECKUPDATE:
        {
            TMLog.i(TAG, "message type:" + msgType);
            checkStartTime = System.currentTimeMillis();
            TimeCostLog.log(TAG, "CheckUpdate start.. start time:" + checkStartTime);
            ArrayList<AppInfoForUpdate> param = (ArrayList<AppInfoForUpdate>) msg.obj;
            // This case only starts the request and returns; it does not wait for a result.
            NetworkTaskManager.getInstance().startNewTask(new CheckUpdateHttpRequest(param));
            break;
        }
        
        case ADDNEEDUPLOADAPK:
        {
            TMLog.i(TAG, "message type:" + msgType);
            
            /* 决定是否直接将任务加入上报的阻塞队列 */
            List<AppUpdateInfo> newInstalledApp = (ArrayList<AppUpdateInfo>) msg.obj;
            // Returns the size of the whole pending map rather than the number added in this
            // batch, so an upload starts whenever anything is pending. Null or empty input returns
            // 0 even when entries are already pending.
            int totalCount = addNeedUploadApks(newInstalledApp);
            if (totalCount > 0) {
                Message updateMsg = getInstance().obtainMessage();
                updateMsg.what = UPLOADAPKDETAIL;
                // A null obj marks the first upload round, which distinguishes it from the form
                // that carries finished keys.
                updateMsg.obj = null;
                updateMsg.sendToTarget();

                TMLog.i(TAG, "send Message ApkUpdateMessageHandler.UploadApkDetail");
            }
            
            break;
        }
        
        case UPLOADAPKDETAIL:
        {
            TMLog.i(TAG, "message type:" + msgType);
            // Entries are drained one request at a time. For example, with {a, b} pending: a null
            // obj uploads a; ids [a] remove a and upload b; ids [b] remove b, which leaves the map
            // empty and stops the chain.
            if (msg.obj == null) {
                uploadApks();
            } else {
                ArrayList<String> apkIdArray = (ArrayList<String>) msg.obj;
                for (String id : apkIdArray) {

                    // The strings are removed as package-name keys of the pending map on this same
                    // singleton.
                    getInstance().needUploadApks.remove(id);

                }
                if (!getInstance().needUploadApks.isEmpty()) {
                    uploadApks();
                }
            }
            break;
        }
        
        default:
            break;
        }
    }
    
    /**
     * 获取需要更新的应用信息
     * 
     * @param updateParamList 检查更新的请求参数
     */
    void collectApkInfo(List<UpdateCheckParam> updateParamList) {
        // Called from COLLECTLOCALAPKS. A null list posts no message, so listeners hear nothing.
        // Otherwise exactly one of CHECKUPDATE or CHECKUPDATE_FAILED is posted.
        TMLog.i(TAG, "enter");
        if (null != updateParamList) {
            //存放需要更新的AppInfoForUpdate组装
            ArrayList<AppInfoForUpdate> paramList = new ArrayList<AppInfoForUpdate>();
            
            //1 获取PackageManager
            PackageManager pm = NetworkTaskManager.getInstance().getContext().getPackageManager();
            
            //2 循环调用PackageManager.getPackageInfo(packageName)获取每个应用信息
            long urt = System.currentTimeMillis();
            
            TimeCostLog.log(TAG, "get apk info. updateParamList.size()=" + updateParamList.size());
            for (UpdateCheckParam param : updateParamList) {
                String packageName = param.packageName;
                int actionFlag = param.actionFlag;
                int targetVersionCode = param.targetVersionCode;
                int targetGrayVersionCode = param.targetGrayVersionCode;
                
                try {
                    // Empty names are skipped and add nothing to paramList.
                    if (TextUtils.isEmpty(packageName)) continue;
                    // A package that is not installed throws NameNotFoundException, which is
                    // caught below, so only that entry is dropped and the loop continues.
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    if (packageInfo == null) continue;
                    
                    AppInfoForUpdate appinfo = new AppInfoForUpdate();
                    
                    appinfo.packageName = packageName;
                    appinfo.versionCode = packageInfo.versionCode;

                    // FLAG_SYSTEM set gives appType 2; otherwise 1. For example, a preinstalled
                    // system app gets 2.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        appinfo.appType = 2;
                    } else {
                        appinfo.appType = 1;
                    }
                    appinfo.versionName = packageInfo.versionName;
                    // The cast narrows to a byte, so values outside -128..127 wrap; for example,
                    // 300 becomes 44.
                    appinfo.actionFlag = (byte) actionFlag;
                    
                    /* 读取本地灰度versionCode */
                    appinfo.grayVersionCode = GrayVersionManager.getInstance().getGrayVersionCode(packageName);
                    appinfo.targetVersionCode = targetVersionCode;
                    // Parameters built with the UpdateCheckParam constructor leave this at 0
                    // unless a caller sets the field.
                    appinfo.targetGrayVersionCode = targetGrayVersionCode;
                    
                    ApplicationInfo info = packageInfo.applicationInfo;
                    String sourceDir = info.sourceDir;
                    // Any exception while hashing is swallowed, so the record is still added with
                    // cutEocdMd5 unset.
                    try {
                        long beginMD5=System.currentTimeMillis();
                        
                        StringBuilder builder = new StringBuilder(packageName);
                        File file = new File(sourceDir);
                        // File.lastModified returns 0 for a missing file, which makes the key the
                        // package name followed by "0".
                        builder.append(file.lastModified());
                        
                        String key = builder.toString();
                        if (md5Cache.containsKey(key)){
                            appinfo.cutEocdMd5 = md5Cache.get(key);
                        }else {
                            appinfo.cutEocdMd5 = ApkFileUtils.getCutEocdMd5(sourceDir);
                            md5Cache.put(key, appinfo.cutEocdMd5);
                        }

                        
                        TimeCostLog.log(TAG, packageName + " -- getCutEocdMd5 cost:" + (System.currentTimeMillis() - beginMD5));
                    } catch (Exception e) {
                    }
                    
                    paramList.add(appinfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    TMLog.e("TAG", "exception:", e);
                }
            }


            TMLog.i("TAG", "updatecost=" + (System.currentTimeMillis() - urt));
            //3 将获取到的应用信息集合，以消息类型CHECKUPDATE发送消息
            if (paramList.size() > 0) {

                Message msg = getInstance().obtainMessage();
                msg.what = CHECKUPDATE;
                msg.obj = paramList;
                msg.sendToTarget();
                
                TMLog.i("TAG", "send Message ApkUpdateMessageHandler.CheckUpdate");
            }
            else {
                
                // Reached when every entry was skipped, so listeners get onUpdateFailed.
                Message msg = getInstance().obtainMessage();
                msg.what = CHECKUPDATE_FAILED;
                msg.sendToTarget();
                
                TMLog.i("TAG", "send Message ApkUpdateMessageHandler.CheckUpdateFailed");
            }
        }
        TMLog.i(TAG, "exit");
    }
    
    /* 将需要上传的apk添加进到缓存列表 */
    private synchronized int addNeedUploadApks(List<AppUpdateInfo> appUpdateInfos){
        // Holds the instance lock, the same lock uploadApks takes.
        if (null != appUpdateInfos && appUpdateInfos.size() > 0) {
            // 循环添加新安装的应用信息
            PackageManager pm = NetworkTaskManager.getInstance().getContext().getPackageManager();
            
            for (AppUpdateInfo appUpdateInfo : appUpdateInfos) {
                // Packages already pending are skipped, so the first apkId queued for a package is
                // the one kept.
                if (needUploadApks.containsKey(appUpdateInfo.packageName)) continue;
                ApkFileInfo info = null;
                try {
                    long getApkInfoST = System.currentTimeMillis();
                    
                    PackageInfo packageInfo = pm.getPackageInfo(appUpdateInfo.packageName, 0);
                    info = new ApkFileInfo();
                    
                    info.packageName = packageInfo.packageName;
                    info.apkId = appUpdateInfo.apkId;
                    info.fileCRC32 = new HashMap<>();
                    info.localVersionName = packageInfo.versionName;
                    info.localVersionCode = packageInfo.versionCode;
                    
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    String localPath = appInfo.sourceDir;
                    TMLog.i(TAG,
                            "<ApkUpdateMessageHandler#getNeedUploadApk> pkg=" + packageInfo.packageName + ",localPath=" + localPath);
                    // Built in the same format as collectApkInfo's key, so a hash computed by
                    // either method is reused by the other.
                    String key = appUpdateInfo.packageName + new File(localPath).lastModified();
                    
                    if (md5Cache.containsKey(key)){
                        info.manifestMd5 = md5Cache.get(key);
                    }else {
                        info.manifestMd5 = ApkFileUtils.getCutEocdMd5(localPath);
                        // Only non-null hashes are cached, so a failed hash is retried on the next
                        // call.
                        if (info.manifestMd5 != null) {
                            md5Cache.put(key, info.manifestMd5);
                        }
                    }
                    
                    //file name,content mds
                    Map<String, FileInfoV2> fileInfos = new LinkedHashMap<String, FileInfoV2>();
                    // Maps each entry name in the APK to its MD5 or CRC string; an empty map drops
                    // this package without queuing or reporting it.
                    Map<String, String> fileMD5sOrCRCs = ApkFileUtils.getFileMd5sOrCrcs(localPath);
                    if (fileMD5sOrCRCs.size() <= 0) {
                        TMLog.e(TAG,
                                "<ApkUpdateMessageHandler#getNeedUploadApk> fileMD5sOrCRCs.size() <= 0, pkg = " + packageInfo.packageName);
                        continue;
                    }
                    
                    Map<String, Integer> fileOffsets = ApkFileUtils.getFileOffsets(localPath);
                    if (fileOffsets.size() <= 0) {
                        TMLog.e(TAG,
                                "<ApkUpdateMessageHandler#getNeedUploadApk> fileOffsets.size() <= 0, pkg = " + packageInfo.packageName);
                        continue;
                    }
                    
                    // Each file name must have both a hash and an offset; a size mismatch skips
                    // this package.
                    if (fileMD5sOrCRCs.size() != fileOffsets.size()) {
                        TMLog.e(TAG,
                                "<ApkUpdateMessageHandler#getNeedUploadApk> fileMD5sOrCRCs.size() != fileOffsets.size(), pkg = "
                                        + packageInfo.packageName);
                        continue;
                    }
                    
                    // fileInfos keeps the iteration order of fileMD5sOrCRCs, because a
                    // LinkedHashMap preserves insertion order.
                    for (String fileName : fileMD5sOrCRCs.keySet()) {
                        String contentMD5 = fileMD5sOrCRCs.get(fileName);
                        int offset = fileOffsets.get(fileName);
                        
                        FileInfoV2 fileInf = new FileInfoV2(contentMD5, offset);
                        fileInfos.put(fileName, fileInf);
                    }
                    
                    info.fileInfos = fileInfos;
                    // Queued only after every check passed; the package name is the key.
                    needUploadApks.put(info.packageName, info);

                    long collectATime = System.currentTimeMillis() - getApkInfoST;
                    // Reports the collection time in milliseconds together with the package name.
                    StatReporter.getInstance().report("b_self_update_sdk_local_info_time_length",
                            new String[]{String.valueOf(collectATime), info.packageName});
                    
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    TMLog.e("TAG", "exception:", e);
                    continue;
                }
            }
            // Counts all pending entries, including ones queued by earlier calls.
            return needUploadApks.size();
        }
        return 0;
    }
    
    /*调用网络请求上报本地应用新信息*/
    private synchronized void uploadApks(){
        // Sends only the first key in HashMap iteration order, which is unspecified, as a
        // one-element list. The entry stays pending until an UPLOADAPKDETAIL message naming its
        // key removes it.
        TMLog.i("TAG", "enter");
        if (needUploadApks.size() <= 0){
            TMLog.i("TAG", "mNeedUploadApk.size() <= 0");
            return;
        }
        ArrayList<ApkFileInfo> tmpList = new ArrayList<ApkFileInfo>();
        String pkg = needUploadApks.keySet().iterator().next();
        tmpList.add(needUploadApks.get(pkg));
        TMLog.i("TAG", "startNewTask: UploadApkHttpRequest");
        NetworkTaskManager.getInstance().startNewTask(new UploadApkHttpRequest(tmpList));
        TMLog.i("TAG", "exit");
    }
    
    /**
     * A listener that is already registered is not added twice. The list is copied on write, so
     * the handler thread can iterate it while a listener is added.
     */
    public void addListener(UpdateListener listener) {
        TMLog.i("TAG", "enter");
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
        TMLog.i("TAG", "exit");
    }

    /**
     * Filled by addNeedUploadApks and drained by UPLOADAPKDETAIL messages that carry keys;
     * uploadApks only reads it.
     */
    private final HashMap<String/*packageName*/, ApkFileInfo> needUploadApks = new HashMap<String, ApkFileInfo>();

    /**
     * Forces every APK to be rehashed the next time it is collected.
     */
    public void clearMd5Cache(){
        if (null != md5Cache){
            md5Cache.clear();
        }
    }
}
