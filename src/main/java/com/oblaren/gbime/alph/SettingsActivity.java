package com.oblaren.gbime.alph;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.oblaren.gbime.alph.skin.SkinResources;
import com.oblaren.gbime.alph.ta.settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 设置界面。修改保存在默认SharedPreferences中，输入法在下一个输入框开始时（消息208）重新读取。
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		// The keyboard types the keyboard-type dialog offers: the current language's 26-key
		// keyboards (known once the input method has started) and T9; "" is the default keyboard.
		List names = new ArrayList();
		List values = new ArrayList();
		names.add(getString(R.string.settings_keyboard_type_default));
		values.add("");
		if (GBIme.getInstance() != null) {
			List alphabets = InputMethodSwitcher.getLangInputMethods();
			for (int i = 0; i < alphabets.size(); i++) {
				String name = ((Alphabet) alphabets.get(i)).getKeyBoard().getName();
				names.add(name);
				values.add(name);
			}
		}
		names.add("T9");
		values.add("T9");
		ListPreference keyboardType = (ListPreference) findPreference(Settings.KEY_KEYBOARD_TYPE);
		keyboardType.setEntries((CharSequence[]) names.toArray(new CharSequence[names.size()]));
		keyboardType.setEntryValues((CharSequence[]) values.toArray(new CharSequence[values.size()]));

		// Skins: "default" and the installed skin packages.
		SkinResources.init(getApplicationContext());
		SkinResources.loadSkinList();
		ListPreference skin = (ListPreference) findPreference(Settings.KEY_SKIN_TYPE);
		skin.setEntries(SkinResources.getSkinNames());
		skin.setEntryValues(SkinResources.getSkinValues());

		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			getPreferenceScreen().getPreference(i).setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * Every change is noted for the IME's next field. A new skin is saved before
	 * SkinResources.scheduleExit refreshes the input method, then the process exits. At least one
	 * language must stay enabled, since the language switch loops until it finds one.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (Settings.KEY_LANGUAGES.equals(preference.getKey()) && ((Set) newValue).isEmpty()) {
			return false;
		}
		Settings.changed = true;
		if (Settings.KEY_SKIN_TYPE.equals(preference.getKey())) {
			((ListPreference) preference).setValue((String) newValue);
			SkinResources.scheduleExit();
		}
		return true;
	}
}
