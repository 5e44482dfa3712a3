package com.priterio.pa;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log. Needs no context or initialisation. A null message is
 * logged as "null" (android.util.Log rejects null messages).
 */
public class PALog {

	private PALog() {}

	public static void d(String tag, String msg) {
		Log.d(tag, text(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, text(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, text(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, text(msg));
	}

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}
}
