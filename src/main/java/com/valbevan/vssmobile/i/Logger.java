/*
 * Passes info-level messages straight to Android's Log.i with the caller's tag.
 */
package com.valbevan.vssmobile.i;

import android.util.Log;

/**
 * Logger util wrapper
 */
public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

}
