/*
 * Opens fields of different input classes and editor actions and checks which input method, input
 * mode and return key each gets, then types on the 26-key and 9-key keyboards and reads the editor
 * text. field() starts a host for each case and turns it into one string of the method's class
 * name, input mode and return key. Tests that set the keyboard type call Settings.init first and
 * then start the host, so the new field sees T9 and the prediction setting.
 */
package com.oblaren.gbime.alph;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.oblaren.gbime.alph.alphabet.Alphabet9Mode;
import com.oblaren.gbime.alph.ta.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The field class picks the method and the return key label; 26-key and 9-key typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TypingTest {

	private static final int TEXT = InputType.TYPE_CLASS_TEXT;

	/**
	 * Read from the switcher on each call, so after a new field it is that field's method.
	 */
	private static Alphabet method() {
		return InputMethodSwitcher.getActiveInputMethod();
	}

	/**
	 * Matches a key's first code: letters use their character, as 'q' and 'g', other keys large
	 * codes such as 65506, the return key in field().
	 */
	private static Key key(ImeHost host, int code) {
		for (Key key : host.keyboardView().getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		throw new AssertionError("no key " + code);
	}

	/** The method the field got, shown on the keyboard, with its input mode and return key. */
	private static String field(int inputType, int imeOptions) {
		ImeHost host = new ImeHost(inputType, imeOptions);
		Key ret = key(host, 65506);
		// The shown keyboard must be the method's own object, not an equal copy.
		assertTrue(host.keyboardView().getKeyboard() == method().getKeyBoard());
		// For example "Alphabet26Mode 6 Go": class, mode, then the return key's text, or "icon"
		// when the key draws an icon.
		return method().getClass().getSimpleName() + " " + method().getInputMode() + " "
				+ (ret.icon != null ? "icon" : ret.text);
	}

	@Test
	public void textFieldGetsTheLettersAndItsAction() {
		assertEquals("Alphabet26Mode 6 Go", field(TEXT, EditorInfo.IME_ACTION_GO));
	}

	@Test
	public void fieldClassesAndActions() {
		assertEquals("MathSymbolMode 7 Next", field(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_NEXT));
		// A signed number field (its flag is the caps bit, so shift goes on) still types its digits.
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, 0);
		host.tap(65329);
		assertEquals("1", host.text());
		// A text field after a number field gets the letters again.
		assertEquals("Alphabet26Mode 6 Done", field(TEXT, EditorInfo.IME_ACTION_DONE));
		assertEquals("BasicAlphabetMode 7 Send", field(InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_SEND));
		assertEquals("MathSymbolMode 7 Search", field(InputType.TYPE_CLASS_DATETIME, EditorInfo.IME_ACTION_SEARCH));
		// IME_FLAG_NO_ENTER_ACTION gives the return key an icon despite the Go action.
		assertEquals("Alphabet26Mode 7 icon", field(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
		// This email field starts with shift off.
		assertEquals(AbstractGBKeyboard.SHIFT_OFF, method().getKeyBoard().getShiftState());
		assertEquals("Alphabet26Mode 7 Done", field(TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, 0));
	}

	@Test
	public void typesOnThe26Keys() {
		ImeHost host = new ImeHost(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0).focusWindow();
		host.type("shift");
		// Shift shows upper-case labels until one letter is typed, then they turn back to lower
		// case.
		assertEquals("Q", key(host, 'q').text.toString());
		host.type("h e l");
		assertEquals("q", key(host, 'q').text.toString());
		assertEquals("Hel", host.text());
		// Delete removes the l, and space then gives "He ".
		host.type("delete space");
		assertEquals("He ", host.text());
		host.type("delete");
		assertEquals("He", host.text());
		// In this multi-line field enter inserts a newline.
		host.type("enter");
		assertEquals("He\n", host.text());
	}

	@Test
	public void shiftLockAndEnter() {
		ImeHost host = new ImeHost(TEXT, EditorInfo.IME_ACTION_GO);
		final int[] action = { 0 };
		host.editor.setOnEditorActionListener((v, id, event) -> {
			action[0] = id;
			return true;
		});
		// Two shifts keep capitals for a and b; the third shift turns them off for c.
		host.type("shift shift a b shift c");
		assertEquals("ABc", host.text());
		// Enter commits what is composing, then sends the field's action.
		host.type("enter");
		assertEquals("ABc", host.text());
		// The first enter only commits, so no action yet; the listener gets Go on the second.
		assertEquals(0, action[0]);
		host.type("enter");
		assertEquals(EditorInfo.IME_ACTION_GO, action[0]);
	}

	@Test
	public void autoCapStartsEachSentence() {
		ImeHost host = new ImeHost(TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
		// After the period and the space, t is capitalized again.
		host.type("h i . space t o");
		assertEquals("Hi. To", host.text());
	}

	@Test
	public void nineKeysPredictWithComposingPopup() {
		Settings.init(RuntimeEnvironment.getApplication());
		Settings.setKeyboardType("T9");
		ImeHost host = new ImeHost(TEXT, 0);
		assertTrue(method() instanceof Alphabet9Mode);
		// The digit keys 4 3 5 5 6 make hello a candidate while the field stays empty and the
		// composing view is attached.
		host.type("4 3 5 5 6");
		boolean offered = false;
		for (Object cand : ((CandidateView) host.candidatesView).getCandList()) {
			offered |= ((CandidateInfo) cand).getText().equals("hello");
		}
		assertTrue(offered);
		// composingView is a private field of the IME, read by reflection.
		View composing = ReflectionHelpers.getField(host.ime, "composingView");
		assertTrue(composing.isAttachedToWindow());
		assertEquals("", host.text());
		// Space commits hello plus a space and removes the composing view.
		host.type("space");
		assertEquals("hello ", host.text());
		assertFalse(composing.isAttachedToWindow());
	}

	@Test
	public void nineKeysCarryLettersWithoutPrediction() {
		Settings.init(RuntimeEnvironment.getApplication());
		Settings.setKeyboardType("T9");
		Settings.setPrediction(false);
		ImeHost host = new ImeHost(TEXT, 0);
		// Without prediction the g key carries all three letters as its codes and label; one tap
		// types the first, g.
		Key ghi = key(host, 'g');
		assertEquals("ghi", ghi.label);
		assertEquals(3, ghi.codes.length);
		host.type("g");
		assertEquals("g", host.text());
	}
}
