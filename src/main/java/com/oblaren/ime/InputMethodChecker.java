/*
 * Checks whether the system's default input method setting names the given package.
 */
package com.oblaren.ime;

import android.content.Context;
import android.provider.Settings;

public class InputMethodChecker {
	public static boolean isDefaultInputMethod(final Context context, final String pkgName) {
    	final String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(),
        		Settings.Secure.DEFAULT_INPUT_METHOD);
        // Substring match; a missing setting gives false.
        return defaultInputMethod != null && defaultInputMethod.contains(pkgName);
    }
}
