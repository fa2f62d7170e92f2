package com.sytevel.core.util;

import android.content.Context;

/**
 * Holds the log the app writes through, tagged with the app's package name.
 */
public class ExLog {
    private static DefaultLogImpl sLog;

    public static void initLog(Context context, DefaultLogImpl log) {
        sLog = log;
        sLog.info(context.getPackageName(), "Log started");
    }
}
