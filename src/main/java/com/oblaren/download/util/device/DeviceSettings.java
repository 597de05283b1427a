package com.oblaren.download.util.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Device-wide settings, read from Settings.System.
 */
public final class DeviceSettings {
	/**
	 * @return the value of key, null when it is not set
	 */
	public static String getValue(Context context, String key) {
		return Settings.System.getString(context.getContentResolver(), key);
	}
}
