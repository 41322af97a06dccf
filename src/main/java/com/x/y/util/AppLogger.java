/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.x.y.util;

import android.util.Log;

public class AppLogger {
	private static final String TAG = "Downloads";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
