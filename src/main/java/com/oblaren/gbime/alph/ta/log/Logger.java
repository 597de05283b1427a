package com.oblaren.gbime.alph.ta.log;

import android.util.Log;

/**
 * Writes the program's log lines to android.util.Log.
 */
public final class Logger {
	/**
	 * The tag is a string as given, or the simple class name of the object that logs.
	 */
	public static void log(Object tag, String msg) {
		Log.d(tagOf(tag), msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	private static String tagOf(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		return tag.getClass().getSimpleName();
	}
}
