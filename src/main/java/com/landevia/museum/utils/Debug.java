package com.landevia.museum.utils;

import android.util.Log;

/**
 * Log wrapper of the stories screens; DEBUG switches the output off.
 */
public class Debug {
	public static boolean DEBUG = true;

	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, "" + msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, "" + msg);
	}
}
