/*
 * Drives the real IME from a plain text field and checks what its options menu, keyboard-type
 * dialog and language switching leave behind: the active input method, the keyboard shown, saved
 * settings and started activities. A test taps a key to raise a dialog, and open() takes the
 * latest dialog ShadowDialog recorded, so the tap must come before open() reads it. click() acts
 * on an item or a button, idles the main looper and then asserts the dialog closed. Languages come
 * from the default shared preferences, which prefs() writes before the switcher reads them.
 */
package com.oblaren.gbime.alph;

import android.app.AlertDialog;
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

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static com.oblaren.gbime.alph.InputMethodSwitcher.findDefaultLangIndex;
import static com.oblaren.gbime.alph.InputMethodSwitcher.findLangIndex;
import static com.oblaren.gbime.alph.InputMethodSwitcher.getActiveInputMethod;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Options menu, keyboard-type dialog and languages: from the IME's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenusAndLanguagesTest {

	/**
	 * A text field with no editor action, the starting point of every test here and of those in
	 * SettingsAndSkinsTest.
	 */
	static ImeHost start() {
		return new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
	}

	/**
	 * The locale name of the switcher's current language, such as "en" or "ar", which shown() puts
	 * first.
	 */
	static String lang() {
		return InputMethodSwitcher.getCurrentLang().getLocaleName();
	}

	/**
	 * With key 0 nothing is tapped and the dialog already open is returned, such as the language
	 * list the menu's item 3 leaves open. It fails when the latest recorded dialog is not showing.
	 */
	static AlertDialog open(ImeHost host, int key) {
		if (key != 0) {
			host.tap(key);
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Clicks an item, or a button (negative which); the dialog closes. */
	static void click(AlertDialog dialog, int which) {
		// Buttons are the negative DialogInterface constants (BUTTON_POSITIVE -1, BUTTON_NEGATIVE
		// -2, BUTTON_NEUTRAL -3) and items are zero-based indexes, so the sign picks the path.
		if (which < 0) {
			dialog.getButton(which).performClick();
		} else {
			shadowOf(dialog).clickOnItem(which);
		}
		// Idling runs the work the click posted before the close is checked.
		ImeHost.idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Takes the next started activity off the shadow's queue, so each call consumes one; with none
	 * started, getComponent is called on null and throws.
	 */
	static String started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/** The language and keyboard the IME shows. */
	static String shown(ImeHost host) {
		// Fails unless the view shows the very keyboard object of the active method, so a stale
		// view cannot pass; the result reads like "en QWERTY".
		assertSame(getActiveInputMethod().getKeyBoard(), host.keyboardView().getKeyboard());
		return lang() + " " + ((AbstractGBKeyboard) host.keyboardView().getKeyboard()).getName();
	}

	/** The saved current language, then the enabled ones. */
	static void prefs(String current, String... enabled) {
		// commit() writes synchronously, so the next read sees the values; the set drops
		// duplicates and keeps no order.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Settings.KEY_CURR_LANGUAGE, current)
				.putStringSet(Settings.KEY_LANGUAGES, new HashSet<>(Arrays.asList(enabled))).commit();
	}

	/**
	 * Code 65533 opens a four-item menu: item 1 gives input mode 7 with prediction off on QWERTY,
	 * item 0 starts SettingsActivity, item 3 opens the language list and item 2 moves to
	 * handwriting.
	 */
	@Test
	public void optionsMenu() {
		ImeHost host = start();
		AlertDialog menu = open(host, 65533);
		assertEquals(4, shadowOf(menu).getItems().length);
		click(menu, 1);
		assertEquals(7, getActiveInputMethod().getInputMode());
		assertFalse(Settings.isPrediction());
		assertEquals("en QWERTY", shown(host));
		click(open(host, 65533), 0);
		assertEquals(SettingsActivity.class.getName(), started());
		click(open(host, 65533), 3);
		// Item 3 closes the menu but leaves the language dialog showing, so open() with 0 reads it
		// without a tap; it lists the three languages in this order.
		assertArrayEquals(new String[] { "English", "العربية", "Русский" }, shadowOf(open(host, 0)).getItems());
		// Each of the two dialogs also closes through its negative button.
		click(open(host, 0), BUTTON_NEGATIVE);
		click(open(host, 65533), BUTTON_NEGATIVE);
		click(open(host, 65533), 2);
		assertTrue(getActiveInputMethod() instanceof HandWriteInputMethod);
	}

	/**
	 * Code 65531 opens the keyboard-type list: AZERTY is saved and shown at once, the neutral
	 * button starts SettingsActivity, and item 2, T9, selects Alphabet9Mode.
	 */
	@Test
	public void keyboardTypeDialog() {
		ImeHost host = start();
		AlertDialog types = open(host, 65531);
		assertArrayEquals(new String[] { "QWERTY", "AZERTY", "T9", "Hand writting" }, shadowOf(types).getItems());
		click(types, 1);
		assertEquals("AZERTY", Settings.getKeyboardType());
		assertEquals("en AZERTY", shown(host));
		click(open(host, 65531), BUTTON_NEUTRAL);
		assertEquals(SettingsActivity.class.getName(), started());
		click(open(host, 65531), BUTTON_NEGATIVE);
		click(open(host, 65531), 2);
		assertTrue(getActiveInputMethod() instanceof Alphabet9Mode);
	}

	/**
	 * Code 65523 steps through the enabled languages; the list from grantPrivilegedOps collects
	 * the input-method ids the system is asked to switch to.
	 */
	@Test
	public void languageKeyAndDialog() {
		ImeHost host = start();
		List<String> switched = host.grantPrivilegedOps();
		host.tap(65523);
		assertEquals("ar QWERTY", shown(host));
		// Russian is served by another package: the system switches to its input method.
		host.tap(65523);
		// The id has the form package/.class; only the Russian step asks for a switch.
		assertEquals(Arrays.asList("com.oblaren.gbime.ru/.GBIme"), switched);
		host.tap(65523);
		assertEquals("en QWERTY", shown(host));
		click(open(host, 65533), 3);
		// Index 1 of the language list both shows Arabic and saves it as the user's language,
		// which later text fields restore.
		click(open(host, 0), 1);
		assertEquals("ar QWERTY", shown(host));
		assertEquals("ar", Settings.getMyLanguage());
		// A password field takes the package's language; the next text field the user's again.
		host.nextField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// English here comes from the package, not from the saved Arabic.
		assertEquals("en", lang());
		host.nextField(InputType.TYPE_CLASS_TEXT);
		assertEquals("ar QWERTY", shown(host));
	}

	@Test
	public void rightToLeftKeyboardWhenTheSettingIsOn() {
		// Both preferences are written before start(), so the IME starts with them.
		prefs("ar", "en", "ar", "ru");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Settings.KEY_KEYBOARD_R2L_AR, true).commit();
		ImeHost host = start();
		assertEquals("ar R2L", shown(host));
		// The delete key's icon resource tells the R2L layout apart from QWERTY.
		assertEquals(R.drawable.keyboard_delete_r2l_blk, deleteIcon(host));
		// A chosen keyboard type wins over the setting.
		click(open(host, 65531), 0);
		assertEquals("ar QWERTY", shown(host));
		assertEquals(R.drawable.keyboard_delete_blk, deleteIcon(host));
	}

	/**
	 * Returns the resource the icon of the first key with primary code 65504 was created from, or
	 * 0 when no key has that code.
	 */
	static int deleteIcon(ImeHost host) {
		for (Key key : host.keyboardView().getKeyboard().getKeys()) {
			if (key.codes[0] == 65504) {
				return shadowOf(key.icon).getCreatedFromResId();
			}
		}
		return 0;
	}

	/**
	 * Runs with the system locale set to Russian; indexes below are positions in the full list en,
	 * ar, ru, whatever is enabled.
	 */
	@Test
	@Config(qualifiers = "ru-rRU-w360dp-h640dp-xhdpi")
	public void defaultLanguageFindAndWrap() {
		start().grantPrivilegedOps();
		// No saved language: the system's; the saved one disabled: the package's, else the first enabled.
		prefs("", "en", "ar", "ru");
		// Empty saved language: the system's ru, index 2.
		assertEquals(2, findDefaultLangIndex());
		prefs("ar", "en", "ar", "ru");
		// Saved and enabled: ar keeps index 1.
		assertEquals(1, findDefaultLangIndex());
		prefs("ar", "en", "ru");
		// ar disabled: the package's en, index 0.
		assertEquals(0, findDefaultLangIndex());
		prefs("ar", "ru");
		// ar and en both disabled: the first enabled, ru at 2.
		assertEquals(2, findDefaultLangIndex());
		// AR_eg still finds ar, so case and a country suffix do not matter here; zh, which is not
		// listed, gives 3, one past the last index, with or without a country.
		assertEquals(1, findLangIndex("AR_eg"));
		assertEquals(2, findLangIndex("ru"));
		assertEquals(3, findLangIndex("zh_CN"));
		assertEquals(3, findLangIndex("zh"));
		InputMethodSwitcher.selectLanguage("zh_CN");
		// After selecting the unlisted zh_CN the current language is English.
		assertEquals("en", lang());
		// Back from the first language: wraps to the last enabled one, past the disabled Arabic.
		prefs("en", "en", "ru");
		InputMethodSwitcher.prevLang();
		assertEquals("ru", lang());
		// Going back from ru returns to en, again past the disabled ar.
		InputMethodSwitcher.prevLang();
		assertEquals("en", lang());
	}
}
