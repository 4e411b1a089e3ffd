/*
 * Forwards a tag and message to Android's error or info log; a null message is logged as "null".
 */
package com.landevia.shmuseum.helper;

import android.util.Log;

/**
 * Log wrappers.
 */
public class Debug {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
