/*
 * Thin static wrappers that pass a tag and message unchanged to android.util.Log at debug, info
 * and error levels.
 */
package com.valbevan.vssmobile.utils;

import android.util.Log;

public class LogHelper {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
