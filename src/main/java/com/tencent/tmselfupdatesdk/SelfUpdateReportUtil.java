/*
 * Builds pipe-delimited report records, logs them, and hands each record with its type to b.b().a.
 * Each record starts with the current time in whole seconds and ends with a trailing pipe.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.d.b;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantbase.util.m;

public class SelfUpdateReportUtil {
    public static void reportYybInstall(int type, int status, String packageName) {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // Type 6 adds a trailing 0 field: for package p and status 2 the record is T|50801|p|2|0|,
        // otherwise T|50801|p|2|, where T is the seconds value.
        String data = type != 6 ? currentTimeSeconds + "|50801|" + packageName + "|" + status + "|" : currentTimeSeconds + "|50801|" + packageName + "|" + status + "|0|";
        TMLog.d("TMSelfUpdateReportUtil", "test0629 type=" + type + ", status=" + status + ",yybInstallReport.data: " + data);
        b.b().a(type, data);
    }

    public static void reportInstallTest(int type) {
        // The package name here is fixed, and no status field follows it.
        String data = (System.currentTimeMillis() / 1000) + "|50801|com.tencent.android.qqdownloader|";
        TMLog.d("TMSelfUpdateReportUtil", "test0629 installTest type=" + type + ",yybInstallReport.data: " + data);
        b.b().a(type, data);
    }

    public static void reportYybStatus(int type, int status, int i3) {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        String value = m.b(m.a().b());
        // The i3 field is included whenever it is non-zero or the type is 6; otherwise the record
        // ends after the status.
        String data = (i3 != 0 || type == 6) ? currentTimeSeconds + "||" + value + "|" + status + "|" + i3 + "|" : currentTimeSeconds + "||" + value + "|" + status + "|";
        TMLog.d("TMSelfUpdateReportUtil", "test0629 type=" + type + ", status=" + status + ",yybInstallReport.data: " + data);
        b.b().a(type, data);
    }

    public static void reportData(int type, String... extras) {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        String value = m.b(m.a().b());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(currentTimeSeconds).append("|");
        // The second field is left empty, so the record starts T||value| before any extras, the
        // same shape reportYybStatus uses.
        stringBuilder.append("").append("|");
        stringBuilder.append(value).append("|");
        // Null or empty extras leave just the three leading fields. Each extra, the last one
        // included, is followed by a pipe, so extras a and b give T||value|a|b|.
        if (extras != null && extras.length > 0) {
            for (int i = 0; i < extras.length; i++) {
                stringBuilder.append(extras[i]).append("|");
            }
        }
        String data = stringBuilder.toString();
        TMLog.d("TMSelfUpdateReportUtil", "type=" + type + ",data = " + data);
        b.b().a(type, data);
    }
}
