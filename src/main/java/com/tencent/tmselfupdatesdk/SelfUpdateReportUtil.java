package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.d.b;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantbase.util.m;

public class SelfUpdateReportUtil {
    /**
     * Fields are pipe-separated with a trailing pipe; for type 6 an extra "0|" is appended, for
     * example "1700000000|50801|pkg|3|0|" where other types give "1700000000|50801|pkg|3|".
     */
    public static void reportYybInstall(int i, int i2, String str) {
        // Timestamp is in whole seconds, not milliseconds.
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        String str2 = i != 6 ? currentTimeMillis + "|50801|" + str + "|" + i2 + "|" : currentTimeMillis + "|50801|" + str + "|" + i2 + "|0|";
        TMLog.d("TMSelfUpdateReportUtil", "test0629 type=" + i + ", status=" + i2 + ",yybInstallReport.data: " + str2);
        b.b().a(i, str2);
    }

    public static void reportInstallTest(int i) {
        String str = (System.currentTimeMillis() / 1000) + "|50801|com.tencent.android.qqdownloader|";
        TMLog.d("TMSelfUpdateReportUtil", "test0629 installTest type=" + i + ",yybInstallReport.data: " + str);
        b.b().a(i, str);
    }

    public static void reportYybStatus(int i, int i2, int i3) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        String value = m.b(m.a().b());
        // The i3 field is included whenever it is non-zero or the type is 6; otherwise the record
        // ends after i2.
        String str = (i3 != 0 || i == 6) ? currentTimeMillis + "||" + value + "|" + i2 + "|" + i3 + "|" : currentTimeMillis + "||" + value + "|" + i2 + "|";
        TMLog.d("TMSelfUpdateReportUtil", "test0629 type=" + i + ", status=" + i2 + ",yybInstallReport.data: " + str);
        b.b().a(i, str);
    }

    /**
     * Layout is seconds|empty field|value|each extra string|; with null or no extras it ends after
     * value, for example "1700000000||v|".
     */
    public static void reportData(int i, String... strArr) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        String value = m.b(m.a().b());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(currentTimeMillis).append("|");
        stringBuilder.append("").append("|");
        stringBuilder.append(value).append("|");
        if (strArr != null && strArr.length > 0) {
            for (int i2 = 0; i2 < strArr.length; i2++) {
                stringBuilder.append(strArr[i2]).append("|");
            }
        }
        String stringBuilder2 = stringBuilder.toString();
        TMLog.d("TMSelfUpdateReportUtil", "type=" + i + ",data = " + stringBuilder2);
        b.b().a(i, stringBuilder2);
    }
}
