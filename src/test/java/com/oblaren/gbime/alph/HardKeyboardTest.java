package com.oblaren.gbime.alph;

import android.graphics.RectF;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.oblaren.gbime.alph.alphabet.AlphabetSymbolKeyboard;
import com.oblaren.gbime.alph.skin.SkinResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The physical-keyboard mode (a qwerty keyboard in the configuration).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi-keysexposed-qwerty")
// Real text widths decide whether the candidates need a next page.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HardKeyboardTest {

	private ImeHost host;

	private View v(int id) {
		return host.ime.getWindow().getWindow().getDecorView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private void click(int id) {
		v(id).performClick();
		ImeHost.idle();
	}

	/** Physical keys: letters by name, or a KeyEvent key code. */
	private void press(String keys) {
		for (char c : keys.toCharArray()) {
			int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_A + c - 'a';
			host.ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			ImeHost.idle();
		}
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The IME window enters or leaves touch mode; the next field starts. */
	private void touchMode(boolean on) {
		ReflectionHelpers.callInstanceMethod(v(R.id.title).getViewRootImpl(), "ensureTouchModeLocally",
				ClassParameter.from(boolean.class, on));
		host.nextField(InputType.TYPE_CLASS_TEXT);
	}

	private CandidateView candidates() {
		return (CandidateView) v(R.id.candidates);
	}

	private HardSymbolInputView symbolPanel() {
		ViewGroup frame = (ViewGroup) v(android.R.id.inputArea);
		View view = frame.getChildAt(0);
		return view instanceof HardSymbolInputView ? (HardSymbolInputView) view : null;
	}

	@Test
	public void physicalKeysComposeAndKeypadActs() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE).focusWindow();
		assertTrue(host.ime.isHardKeyboard());
		assertEquals("English", text(R.id.title));

		press("hello");
		assertEquals("hello", text(R.id.composingText));
		assertEquals(View.GONE, v(R.id.icon).getVisibility());
		assertEquals(View.GONE, v(R.id.keysContainer).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.inputComposingContainer).getVisibility());
		assertEquals("hello", candidates().getActiveCandidate().getText());
		press("\n");
		assertEquals("hello", host.text());
		assertEquals(View.VISIBLE, v(R.id.keysContainer).getVisibility());

		// Keypad: right picks the next candidate, centre commits it.
		press("t");
		click(R.id.pKeyRightArrow);
		click(R.id.pKeyCenter);
		assertEquals("hellothe", host.text());
		// With no candidates the arrows move the cursor; delete deletes before it.
		click(R.id.pKeyLeftArrow);
		assertEquals(7, host.editor.getSelectionStart());
		click(R.id.pKeyDel);
		click(R.id.pKeyCancel);
		assertEquals("helloe", host.text());

		// The star opens the symbol panel in place of the keys; a tap commits a symbol.
		click(R.id.pKeyStar);
		((AlphabetSymbolKeyboard) InputMethodSwitcher.getActiveInputMethod().getKeyBoard()).setLocked(false);
		TextView symbol = (TextView) ((ViewGroup) symbolPanel().getChildAt(0)).getChildAt(0);
		symbol.performClick();
		assertEquals("hello" + symbol.getText() + "e", host.text());
		// A physical key commits its character and goes back to the letters.
		press("a");
		assertEquals("hello" + symbol.getText() + "ae", host.text());
		assertNull(symbolPanel());
		assertEquals("English", text(R.id.title));
		click(R.id.more);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void symbolRowsWrapAndShareSpareWidth() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		HardSymbolInputView panel = new HardSymbolInputView(host.ime, null);
		ViewGroup rows = (ViewGroup) panel.getChildAt(0);
		for (int w : new int[] { 100, 100, 120 }) {
			View cell = new View(host.ime);
			cell.setMinimumWidth(w);
			cell.setMinimumHeight(panel.rowHeight);
			rows.addView(cell);
		}
		rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		rows.layout(0, 0, 300, rows.getMeasuredHeight());
		// 320 overflows 300: the first two share the spare 100, the third starts the next row.
		assertEquals(150, rows.getChildAt(1).getLeft());
		assertEquals(300, rows.getChildAt(1).getRight());
		assertEquals(panel.rowHeight, rows.getChildAt(2).getTop());
		assertEquals(300, rows.getChildAt(2).getWidth());
		// Before it has a width the panel's viewWidth is the row limit.
		panel.viewWidth = 150;
		rows.layout(0, 0, 0, 0);
		assertEquals(2 * panel.rowHeight, rows.getChildAt(2).getTop());
		assertEquals(150, rows.getChildAt(0).getWidth());
		// An invisible last child still lets the final row be laid out.
		rows.getChildAt(2).setVisibility(View.INVISIBLE);
		rows.layout(0, 0, 250, 0);
		assertEquals(125, rows.getChildAt(1).getLeft());
		// With no width at all, each child stands in a row of its own.
		panel.viewWidth = 0;
		rows.layout(0, 0, 0, 0);
		assertEquals(panel.rowHeight, rows.getChildAt(1).getTop());
	}

	@Test
	public void symbolPanelPages() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		click(R.id.pKeyStar);
		HardSymbolInputView panel = symbolPanel();
		ViewGroup rows = (ViewGroup) panel.getChildAt(0);
		TextView page = (TextView) panel.getChildAt(1);
		// The country placeholder of the domain symbol is filled in.
		List<String> symbols = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			symbols.add(((TextView) rows.getChildAt(i)).getText().toString());
		}
		assertTrue(symbols.contains(".us"));
		// Drawn in the skin's key text colour, not the theme's faint grey.
		assertEquals(SkinResources.getColor("keyboard_text_color"), ((TextView) rows.getChildAt(0)).getCurrentTextColor());
		panel.rowCount = 1;
		rows.requestLayout();
		idleFor(100);
		int rowCount = rows.getChildAt(rows.getChildCount() - 1).getBottom() / panel.rowHeight;
		assertEquals("1/" + rowCount, page.getText().toString());
		page.performClick();
		assertEquals("2/" + rowCount, page.getText().toString());
		assertEquals(panel.rowHeight, rows.getScrollY());
	}

	@Test
	public void shiftLabels() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		boolean underlined = InputMethodSwitcher.getActiveInputMethod().getInputMode() == 6;
		assertEquals(underlined, ((Spanned) ((TextView) v(R.id.shiftText)).getText()).getSpans(0, 3,
				UnderlineSpan.class).length > 0);
		click(R.id.shift);
		assertEquals("Abc", text(R.id.shiftText));
		click(R.id.shift);
		assertEquals("ABC", text(R.id.shiftText));
		click(R.id.shift);
		assertEquals("abc", text(R.id.shiftText));
		// The physical shift key shifts the next letter.
		host.ime.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
		press("h\n");
		assertEquals("H", host.text());
		InputMethodSwitcher.togglePrediction();
		assertEquals(!underlined, ((Spanned) ((TextView) v(R.id.shiftText)).getText()).getSpans(0, 3,
				UnderlineSpan.class).length > 0);
		InputMethodSwitcher.togglePrediction();

		host.nextField(InputType.TYPE_CLASS_NUMBER);
		assertEquals("123", text(R.id.shiftText));
		host.nextField(InputType.TYPE_CLASS_PHONE);
		assertEquals("123", text(R.id.shiftText));
		// The IME-switch view shows only in touch mode.
		touchMode(true);
		assertEquals(View.VISIBLE, v(R.id.imeSwitch).getVisibility());
		touchMode(false);
		assertEquals(View.GONE, v(R.id.imeSwitch).getVisibility());
	}

	@Test
	public void pageArrowAndComposingTaps() {
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		press("t");
		idleFor(300);
		assertTrue(v(R.id.candmore).isEnabled());
		click(R.id.candmore);
		idleFor(300);
		assertTrue(v(R.id.candidatesScroll).getScrollX() > 0);
		assertFalse(v(R.id.candmore).isEnabled());
		press("\n");
		press("hello");
		idleFor(300);
		assertFalse(v(R.id.candmore).isEnabled());
		// Clear and the composing text commit, as enter does; so do the composing panel's views.
		click(R.id.clear);
		press("to");
		click(R.id.composingText);
		press("he");
		click(R.id.inputComposingContainer);
		press("hi");
		click(R.id.inputClear);
		assertEquals("thellotohe", host.text());
		assertEquals("h", text(R.id.composingText));
		// A tapped candidate commits; the keys come back.
		press("o");
		RectF first = (RectF) candidates().candRects.get(0);
		ImeHost.touch(candidates(), (int) first.centerX(), (int) first.centerY());
		assertEquals(View.VISIBLE, v(R.id.keysContainer).getVisibility());
	}
}
