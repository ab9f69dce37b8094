package com.tencent.tmassistantbase.util;

/** Stand-in for the base library's store of gray (pre-release) versions; none are kept here. */
public class GrayVersionManager {

    private static final GrayVersionManager INSTANCE = new GrayVersionManager();

    public static GrayVersionManager getInstance() {
        return INSTANCE;
    }

    public int getGrayVersionCode(String packageName) {
        return 0;
    }
}
