package com.tencent.tmassistantbase.jce;

/** Stand-in for the update server's upload data: one entry of an APK, its digest and offset. */
public class FileInfoV2 {
    public String md5OrCrc;
    public int offset;

    public FileInfoV2(String md5OrCrc, int offset) {
        this.md5OrCrc = md5OrCrc;
        this.offset = offset;
    }
}
