package com.nordedex.tw.radio.utils;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log as "method: message", tagged with the caller's
 * class name.
 */
public class Logs {

    public static void d(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }

    public static void d(String tag, String method, String msg, String more) {
        Log.d(tag, method + ": " + msg + " " + more);
    }

    public static void e(String tag, String method, String msg) {
        Log.e(tag, method + ": " + msg);
    }
}
