package com.qq.e.comm.plugin.util;

import com.qq.e.comm.managers.GDTADManager;

import java.io.File;

public class StoragePaths {

    /**
     * The folder of downloaded APKs under the app's files.
     */
    public static File getApkDir() {
        // Needs the ad manager to be initialised first. The folder is not created here.
        return new File(GDTADManager.getInstance().getAppContext().getFilesDir(), "gdt_apk");
    }
}
