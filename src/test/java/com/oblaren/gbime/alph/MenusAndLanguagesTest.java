package com.oblaren.gbime.alph;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.oblaren.gbime.alph.alphabet.Alphabet9Mode;
import com.oblaren.gbime.alph.handwrite.HandWriteInputMethod;
import com.oblaren.gbime.alph.ta.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 options menu and keyboard-type dialog, J10 languages: from the IME's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenusAndLanguagesTest {

	static AlertDialog open(ImeHost host, int key) {
		host.tap(key);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void click(AlertDialog dialog, int item) {
		shadowOf(dialog).clickOnItem(item);
		ImeHost.idle();
		assertFalse(dialog.isShowing());
	}

	static void button(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ImeHost.idle();
		assertFalse(dialog.isShowing());
	}

	static boolean settingsOpened() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName()
				.equals(SettingsActivity.class.getName());
	}

	static String keyboard(ImeHost host) {
		assertEquals(InputMethodSwitcher.getActiveInputMethod().getKeyBoard(), host.keyboardView().getKeyboard());
		return InputMethodSwitcher.getCurrentLang().getLocaleName() + " " + ((AbstractGBKeyboard) host.keyboardView().getKeyboard()).getName();
	}

	static void prefs(String... keyValues) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Settings.KEY_CURR_LANGUAGE, keyValues[0])
				.putStringSet(Settings.KEY_LANGUAGES, new HashSet<>(Arrays.asList(keyValues).subList(1, keyValues.length)))
				.commit();
	}

	@Test
	public void optionsMenu() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		AlertDialog menu = open(host, 65533);
		assertEquals(4, shadowOf(menu).getItems().length);
		click(menu, 1);
		assertEquals(7, InputMethodSwitcher.getActiveInputMethod().getInputMode());
		assertFalse(Settings.isPrediction());
		assertEquals("en QWERTY", keyboard(host));

		click(open(host, 65533), 0);
		assertTrue(settingsOpened());
		click(open(host, 65533), 3);
		AlertDialog langs = (AlertDialog) ShadowDialog.getLatestDialog();
		assertArrayEquals(new String[] { "English", "العربية", "Русский" }, shadowOf(langs).getItems());
		button(langs, DialogInterface.BUTTON_NEGATIVE);
		button(open(host, 65533), DialogInterface.BUTTON_NEGATIVE);
		click(open(host, 65533), 2);
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof HandWriteInputMethod);
	}

	@Test
	public void keyboardTypeDialog() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		AlertDialog types = open(host, 65531);
		assertArrayEquals(new String[] { "QWERTY", "AZERTY", "T9", "Hand writting" }, shadowOf(types).getItems());
		click(types, 1);
		assertEquals("AZERTY", Settings.getKeyboardType());
		assertEquals("en AZERTY", keyboard(host));
		button(open(host, 65531), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(settingsOpened());
		button(open(host, 65531), DialogInterface.BUTTON_NEGATIVE);
		click(open(host, 65531), 2);
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof Alphabet9Mode);
	}

	@Test
	public void languageKeyAndDialog() {
		prefs("", "en", "ar", "ru");
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		List<String> switched = host.grantPrivilegedOps();
		host.tap(65523);
		assertEquals("ar QWERTY", keyboard(host));
		// Russian is served by another package: the system switches to its input method.
		host.tap(65523);
		assertEquals(Arrays.asList("com.oblaren.gbime.ru/.GBIme"), switched);
		host.tap(65523);
		assertEquals("en QWERTY", keyboard(host));

		click(open(host, 65533), 3);
		click((AlertDialog) ShadowDialog.getLatestDialog(), 1);
		assertEquals("ar QWERTY", keyboard(host));
		assertEquals("ar", Settings.getMyLanguage());
	}

	@Test
	public void rightToLeftKeyboardWhenTheSettingIsOn() {
		prefs("ar", "en", "ar", "ru");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Settings.KEY_KEYBOARD_R2L_AR, true).commit();
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		assertEquals("ar R2L", keyboard(host));
		assertEquals(R.drawable.keyboard_delete_r2l_blk, deleteIcon(host));
		// A chosen keyboard type wins over the setting.
		click(open(host, 65531), 0);
		assertEquals("ar QWERTY", keyboard(host));
		assertEquals(R.drawable.keyboard_delete_blk, deleteIcon(host));
	}

	static int deleteIcon(ImeHost host) {
		for (Key key : host.keyboardView().getKeyboard().getKeys()) {
			if (key.codes[0] == 65504) {
				return shadowOf(key.icon).getCreatedFromResId();
			}
		}
		return 0;
	}

	@Test
	public void defaultLanguageAndLanguageSteps() {
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("ru", "RU"));
			new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE).grantPrivilegedOps();
			// No saved language: the system's.
			prefs("", "en", "ar", "ru");
			assertEquals(2, InputMethodSwitcher.findDefaultLangIndex());
			prefs("ar", "en", "ar", "ru");
			assertEquals(1, InputMethodSwitcher.findDefaultLangIndex());
			// The saved language disabled: the package's, else the first enabled one.
			prefs("ar", "en", "ru");
			assertEquals(0, InputMethodSwitcher.findDefaultLangIndex());
			prefs("ar", "ru");
			assertEquals(2, InputMethodSwitcher.findDefaultLangIndex());
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(1, InputMethodSwitcher.findLangIndex("AR_eg"));
		assertEquals(2, InputMethodSwitcher.findLangIndex("ru"));
		assertEquals(3, InputMethodSwitcher.findLangIndex("zh_CN"));
		assertEquals(3, InputMethodSwitcher.findLangIndex("zh"));
		InputMethodSwitcher.selectLanguage("zh_CN");
		assertEquals("en", InputMethodSwitcher.getCurrentLang().getLocaleName());

		// Steps skip the disabled Arabic and wrap both ways.
		prefs("en", "en", "ru");
		InputMethodSwitcher.prevLang();
		assertEquals("ru", InputMethodSwitcher.getCurrentLang().getLocaleName());
		InputMethodSwitcher.prevLang();
		assertEquals("en", InputMethodSwitcher.getCurrentLang().getLocaleName());
		InputMethodSwitcher.nextLang();
		assertEquals("ru", InputMethodSwitcher.getCurrentLang().getLocaleName());
	}
}
