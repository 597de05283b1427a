package com.oblaren.gbime.alph;

import com.oblaren.gbime.alph.ta.settings.Settings;

/**
 * 用户在语言对话框中选择的语言。
 */
class LanguageConfig {

	/**
	 * The chosen language's code is kept as the user's language.
	 */
	public void setLanguage(String code) {
		Settings.setMyLanguage(code);
	}
}
