package com.oblaren.gbime.alph.session;

import com.oblaren.gbime.alph.InputMethodSwitcher;
import com.oblaren.gbime.alph.skin.SkinResources;
import com.oblaren.gbime.alph.ta.settings.Settings;

/**
 * Re-reads what the settings screen may have changed (message 208).
 */
public final class SessionHelper {
	public static void load() {
		Settings.changed = false;
		InputMethodSwitcher.refreshKeyboardType();
		InputMethodSwitcher.refreshLangList();
		SkinResources.reloadSkin();
	}
}
