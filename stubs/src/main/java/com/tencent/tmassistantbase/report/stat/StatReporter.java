package com.tencent.tmassistantbase.report.stat;

import android.text.TextUtils;
import android.util.Log;

/** Stand-in for the base library's statistics reporter: logs each report. */
public class StatReporter {

    private static final StatReporter INSTANCE = new StatReporter();

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    public void report(String event, String[] values) {
        Log.i("TMAssistantStat", event + ":" + TextUtils.join("|", values));
    }
}
