/*
 * Ten static aliases map onto four android.util.Log levels (debug, error, info and verbose),
 * passing tag and message through unchanged. Aliases of one level, such as info, log and print,
 * produce identical output and differ only in name.
 */
package com.elvenia.controller.bluetooth;

import android.util.Log;

/**
 * The app's logger (the code also calls it LogUtil): each call goes to android.util.Log with the
 * caller's tag.
 */
public class AppLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }
}
