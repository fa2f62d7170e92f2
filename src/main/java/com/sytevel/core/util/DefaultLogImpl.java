package com.sytevel.core.util;

import android.util.Log;

/**
 * Writes ExLog's lines to the Android log.
 */
public class DefaultLogImpl {

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
