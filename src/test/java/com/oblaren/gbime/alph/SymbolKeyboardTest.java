package com.oblaren.gbime.alph;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.oblaren.gbime.alph.alphabet.Alphabet26Mode;
import com.oblaren.gbime.alph.alphabet.AlphabetNumberKeyboard;
import com.oblaren.gbime.alph.alphabet.AlphabetSymbolKeyboard;
import com.oblaren.gbime.alph.alphabet.MathSymbolMode;
import com.oblaren.gbime.alph.alphabet.SymbolMode;
import com.oblaren.gbime.alph.ta.settings.Settings;
import com.oblaren.gbime.engine.InputEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The symbol keyboard opened from the letters keyboard, and the number keyboard of number fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SymbolKeyboardTest {

	private static KeyboardKey key(ImeHost host, int code) {
		for (Key k : host.keyboardView().getKeyboard().getKeys()) {
			if (k.codes[0] == code) {
				return (KeyboardKey) k;
			}
		}
		throw new AssertionError("no key " + code);
	}

	private static String label(ImeHost host, int code) {
		return key(host, code).text.toString().trim();
	}

	/** Opens the symbol keyboard, unlocked (the lock is shared by all symbol keyboards). */
	private static AlphabetSymbolKeyboard openSymbols(ImeHost host) {
		host.tap(65522);
		AlphabetSymbolKeyboard kb = (AlphabetSymbolKeyboard) host.keyboardView().getKeyboard();
		if (kb.isLocked()) {
			host.tap(65529);
		}
		return kb;
	}

	@Test
	public void symbolKeyboardCommitsSymbolsAndGoesBack() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		openSymbols(host);
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof SymbolMode);
		// The first page is the engine's punctuation.
		assertEquals(",", label(host, 65329));
		assertEquals("@", label(host, 65340));

		// The candidate bar offers the symbols; choosing one commits it.
		CandidateView bar = (CandidateView) host.candidatesView;
		assertEquals(",", ((CandidateInfo) bar.getCandList().get(0)).getText());
		RectF r = (RectF) bar.candRects.get(3);
		ImeHost.touch(bar, (int) r.centerX(), (int) r.centerY());
		assertEquals("!", host.text());

		// A symbol key commits its symbol and, unlocked, goes back to the letters.
		host.tap(65331);
		assertEquals("!?", host.text());
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof Alphabet26Mode);

		openSymbols(host);
		host.tap(65508);
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof Alphabet26Mode);
		host.type("h i");
		assertEquals("!?hi", host.text());
	}

	@Test
	public void pagesWrapAndLockKeepsTheKeyboard() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		AlphabetSymbolKeyboard kb = openSymbols(host);
		// The second page holds the rest of the engine's two candidate pages, the country filled in.
		host.tap(65528);
		assertEquals(".us", label(host, 65329));
		assertEquals("", label(host, 65340));
		host.tap(65528);
		assertEquals(",", label(host, 65329));

		Drawable unlocked = key(host, 65529).icon;
		host.tap(65529);
		assertTrue(kb.isLocked());
		assertNotSame(unlocked, key(host, 65529).icon);
		host.tap(65330);
		host.tap(65331);
		assertEquals(".?", host.text());
		assertSame(kb, host.keyboardView().getKeyboard());
		host.tap(65529);
		host.tap(65329);
		assertEquals(".?,", host.text());
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof Alphabet26Mode);
	}

	@Test
	public void typeKeysSwitchTypeAndRestyle() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		openSymbols(host);
		Drawable selected = key(host, 65524).getNormalIcon();
		Drawable plain = key(host, 65525).getNormalIcon();
		assertNotSame(selected, plain);
		host.tap(65525);
		assertSame(selected, key(host, 65525).getNormalIcon());
		assertSame(plain, key(host, 65524).getNormalIcon());
		// The face, math and other types show the language's symbol set; a tap commits the key's symbol.
		assertEquals(":-)", label(host, 65329));
		host.tap(65528);
		assertEquals("(T_T)", label(host, 65340));
		host.tap(65528);
		host.tap(65329);
		openSymbols(host);
		host.tap(65526);
		host.tap(65331);
		openSymbols(host);
		host.tap(65527);
		host.tap(65340);
		assertEquals(":-)×♂", host.text());
		openSymbols(host);
		host.tap(65524);
		assertEquals(",", label(host, 65329));
	}

	@Test
	public void lockedSymbolsStayOnTheBarAndInTheNextField() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		AlphabetSymbolKeyboard kb = openSymbols(host);
		host.tap(65529);
		// A symbol chosen on the bar is committed; the bar keeps the symbols.
		CandidateView bar = (CandidateView) host.candidatesView;
		RectF r = (RectF) bar.candRects.get(3);
		ImeHost.touch(bar, (int) r.centerX(), (int) r.centerY());
		assertEquals(",", ((CandidateInfo) bar.getCandList().get(0)).getText());
		// Nothing changed in the settings: the next field keeps the keyboard.
		host.nextField(InputType.TYPE_CLASS_TEXT);
		assertSame(kb, InputMethodSwitcher.createSymbolMethod().getKeyBoard());
		// After a change the settings are read again; the new registry's symbol keyboard shows.
		SettingsAndSkinsTest.tap(Robolectric.buildActivity(SettingsActivity.class).setup().get(), Settings.KEY_PREDICTION);
		host.nextField(InputType.TYPE_CLASS_TEXT);
		assertNotSame(kb, host.keyboardView().getKeyboard());
		assertSame(InputMethodSwitcher.createSymbolMethod(), InputMethodSwitcher.getActiveInputMethod());
		host.tap(65330);
		host.tap(65505);
		assertEquals(".", label(host, 65330));
		host.tap(65330);
		assertEquals("!. .", host.text());
		host.tap(65529); // unlocked again: the lock is shared
	}

	@Test
	public void numberFieldGetsDigitsFromTheEngine() {
		InputEngine.setInputLang(0);
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_NONE);
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof MathSymbolMode);
		assertTrue(host.keyboardView().getKeyboard() instanceof AlphabetNumberKeyboard);
		assertEquals(0, InputEngine.getInputLang());
		// '1'..'9' fill slots 0..8, '0' slot 10; slots 9 and 11 stay blank.
		assertEquals("1", label(host, 65329));
		assertEquals("9", label(host, 65337));
		assertEquals("", label(host, 65338));
		assertEquals("0", label(host, 65339));
		assertEquals("", label(host, 65340));
		host.tap(65329);
		host.tap(65339);
		host.tap(65337);
		assertEquals("109", host.text());
		assertTrue(host.keyboardView().getKeyboard() instanceof AlphabetNumberKeyboard);
	}
}
