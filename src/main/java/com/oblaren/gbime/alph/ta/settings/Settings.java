package com.oblaren.gbime.alph.ta.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oblaren.gbime.alph.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The user's settings, kept in the default SharedPreferences, which the settings screen
 * (res/xml/settings.xml) edits under the same keys. init must run before any other call.
 */
public final class Settings {
	public static final String KEY_CURR_LANGUAGE = "curr_language";
	public static final String KEY_MY_LANGUAGE = "my_language";
	public static final String KEY_INPUT_METHOD = "input_method";
	public static final String KEY_KEYBOARD_TYPE = "keyboard_type";
	public static final String KEY_PREDICTION = "prediction";
	public static final String KEY_KEY_SOUND = "key_sound";
	public static final String KEY_SOUND_SYSTEM = "sound_system";
	public static final String KEY_VIBRATE = "vibrate";
	public static final String KEY_LANGUAGES = "languages";
	public static final String KEY_KEYBOARD_R2L_AR = "keyboard_r2l_ar";
	public static final String KEY_SKIN_TYPE = "skin_type";

	private static SharedPreferences prefs;

	/**
	 * Set when the settings screen changes a preference; the IME reads the settings again
	 * (message 208) when the next field starts.
	 */
	public static boolean changed = false;

	/**
	 * All language codes, in list order; the default of the enabled languages.
	 */
	private static String[] allLanguages;

	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		allLanguages = context.getResources().getStringArray(R.array.settings_language_values);
	}

	public static String getCurrLanguage() {
		return prefs.getString(KEY_CURR_LANGUAGE, "");
	}

	public static void setCurrLanguage(String lang) {
		prefs.edit().putString(KEY_CURR_LANGUAGE, lang).apply();
	}

	public static String getMyLanguage() {
		return prefs.getString(KEY_MY_LANGUAGE, "");
	}

	public static void setMyLanguage(String lang) {
		prefs.edit().putString(KEY_MY_LANGUAGE, lang).apply();
	}

	/**
	 * Class name of the input method applied last.
	 */
	public static String getInputMethod() {
		return prefs.getString(KEY_INPUT_METHOD, "");
	}

	public static void setInputMethod(String className) {
		prefs.edit().putString(KEY_INPUT_METHOD, className).apply();
	}

	/**
	 * A 26-key keyboard name or "T9"; "" for the language's default keyboard.
	 */
	public static String getKeyboardType() {
		return prefs.getString(KEY_KEYBOARD_TYPE, "");
	}

	public static void setKeyboardType(String type) {
		prefs.edit().putString(KEY_KEYBOARD_TYPE, type).apply();
	}

	public static boolean isPrediction() {
		return prefs.getBoolean(KEY_PREDICTION, true);
	}

	public static void setPrediction(boolean on) {
		prefs.edit().putBoolean(KEY_PREDICTION, on).apply();
	}

	/**
	 * Key sound level 0 (off) to 4; the list preference stores it as text.
	 */
	public static int getKeySound() {
		return Integer.parseInt(prefs.getString(KEY_KEY_SOUND, "0"));
	}

	/**
	 * Whether key sounds follow the system ring volume instead of getKeySound.
	 */
	public static boolean isSoundSystem() {
		return prefs.getBoolean(KEY_SOUND_SYSTEM, false);
	}

	/**
	 * Vibration level 0 (off) to 4, in steps of 15 ms.
	 */
	public static int getVibrate() {
		return Integer.parseInt(prefs.getString(KEY_VIBRATE, "0"));
	}

	/**
	 * The enabled language codes, in the order of the language list. All are enabled by default.
	 */
	public static String[] getLanguagesArray() {
		Set enabled = prefs.getStringSet(KEY_LANGUAGES, new HashSet(Arrays.asList(allLanguages)));
		ArrayList result = new ArrayList();
		for (int i = 0; i < allLanguages.length; i++) {
			if (enabled.contains(allLanguages[i])) {
				result.add(allLanguages[i]);
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * Matches like InputMethodSwitcher.findLangIndex: the code as it is, ignoring case, else the
	 * part before '_', so the system locale "en_US" is enabled when "en" is.
	 */
	public static boolean isLanguageEnabled(String code) {
		String[] enabled = getLanguagesArray();
		int sepIndex = code.indexOf('_');
		String lang = sepIndex > 0 ? code.substring(0, sepIndex) : code;
		for (int i = 0; i < enabled.length; i++) {
			if (enabled[i].equalsIgnoreCase(code) || enabled[i].equalsIgnoreCase(lang)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The system locale, e.g. "en_US".
	 */
	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * "default" or the package name of an installed skin.
	 */
	public static String getSkinType() {
		return prefs.getString(KEY_SKIN_TYPE, "default");
	}

	/**
	 * Whether a right-to-left language uses its right-to-left keyboard.
	 */
	public static boolean isKeyboardR2LAr() {
		return prefs.getBoolean(KEY_KEYBOARD_R2L_AR, false);
	}
}
