package com.elbero.version5.Adata;

import android.util.Log;

/**
 * The app's log: android.util.Log under the given tag; a null message is logged as "null".
 */
public class FNSV5Log {
	/**
	 * Tag constants for callers; every method takes any tag string.
	 */
	public static class Tags {
		public static final String INFO = "FNS-INFO";
		public static final String ERROR = "FNS-ERROR";
	}

	/**
	 * All three log under the caller's tag and accept a null message.
	 */
	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
