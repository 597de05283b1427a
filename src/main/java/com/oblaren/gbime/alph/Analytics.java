/*
 * Sends named events to the Umeng analytics agent, using the context that the first init call
 * stored; any later init call keeps that first context.
 */
package com.oblaren.gbime.alph;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class Analytics {
	private static Context context;
	private static boolean enabled = true;

	public static void init(final Context context) {
		if (Analytics.context == null) {
			Analytics.context = context;
		}
	}

	public static void logEvent(final String value) {
		if (enabled) {
			MobclickAgent.onEvent(context, value);
		}
	}
}
