package com.tencent.yybsdk.apkpatch.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the patch library's APK file helpers, read straight from the zip's central
 * directory: each entry's CRC32, each entry's offset (its local header) in the file, and the MD5 of
 * the file without its end-of-central-directory record.
 */
public class ApkFileUtils {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;
    private static final int EOCD_SIZE = 22;

    public static String getCutEocdMd5(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long eocd = findEocd(file);
            long length = eocd < 0 ? file.length() : eocd;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            file.seek(0);
            for (long left = length; left > 0; ) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                md5.update(buffer, 0, n);
                left -= n;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Entry name to the hex CRC32 of its content; empty for a file that isn't a zip. */
    public static Map<String, String> getFileMd5sOrCrcs(String path) {
        Map<String, String> crcs = new LinkedHashMap<String, String>();
        for (Map.Entry<String, long[]> entry : readCentralDirectory(path).entrySet()) {
            crcs.put(entry.getKey(), Long.toHexString(entry.getValue()[0]));
        }
        return crcs;
    }

    /** Entry name to the offset of its local header in the file; empty for a file that isn't a zip. */
    public static Map<String, Integer> getFileOffsets(String path) {
        Map<String, Integer> offsets = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, long[]> entry : readCentralDirectory(path).entrySet()) {
            offsets.put(entry.getKey(), (int) entry.getValue()[1]);
        }
        return offsets;
    }

    private static long findEocd(RandomAccessFile file) throws IOException {
        long length = file.length();
        long stop = Math.max(0, length - EOCD_SIZE - 0xffff);
        for (long pos = length - EOCD_SIZE; pos >= stop; pos--) {
            file.seek(pos);
            if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                return pos;
            }
        }
        return -1;
    }

    /** Entry name to {crc32, local header offset}, in central directory order. */
    private static Map<String, long[]> readCentralDirectory(String path) {
        Map<String, long[]> entries = new LinkedHashMap<String, long[]>();
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long eocd = findEocd(file);
            if (eocd < 0) {
                return entries;
            }
            ByteBuffer end = read(file, eocd, EOCD_SIZE);
            int count = end.getShort(10) & 0xffff;
            long size = end.getInt(12) & 0xffffffffL;
            ByteBuffer dir = read(file, end.getInt(16) & 0xffffffffL, (int) size);
            int pos = 0;
            for (int i = 0; i < count && dir.getInt(pos) == CENTRAL_SIGNATURE; i++) {
                int nameLength = dir.getShort(pos + 28) & 0xffff;
                int extraLength = dir.getShort(pos + 30) & 0xffff;
                int commentLength = dir.getShort(pos + 32) & 0xffff;
                byte[] name = new byte[nameLength];
                dir.position(pos + 46);
                dir.get(name);
                entries.put(new String(name, "UTF-8"),
                        new long[] {dir.getInt(pos + 16) & 0xffffffffL, dir.getInt(pos + 42) & 0xffffffffL});
                pos += 46 + nameLength + extraLength + commentLength;
            }
        } catch (Exception e) {
            entries.clear();
        }
        return entries;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
