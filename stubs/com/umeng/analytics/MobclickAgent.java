package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK, which Maven Central does not serve. Events are only
 * counted in memory, per event id; nothing leaves the device.
 */
public final class MobclickAgent {
	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	public static synchronized void onEvent(final Context context, final String eventId) {
		final Integer n = counts.get(eventId);
		counts.put(eventId, n == null ? 1 : n + 1);
	}

	/** How often the event was logged. */
	public static synchronized int getEventCount(final String eventId) {
		final Integer n = counts.get(eventId);
		return n == null ? 0 : n;
	}
}
