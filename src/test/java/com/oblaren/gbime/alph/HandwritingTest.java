/*
 * Drives handwriting mode through ImeHost. start() reaches it either from a saved input-method
 * setting or through the keyboard-type dialog, then sends every stroke and key press to the
 * full-screen overlay in window coordinates. write() sends a stroke's points 10 ms apart in event
 * time and then idles 300 ms, so the character is recognized before the next step. Assertions read
 * the two candidate rows through row() and rows(). They read the field through field(), which
 * brackets the composing span so that pending text stands apart from committed text.
 */
package com.oblaren.gbime.alph;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

import com.oblaren.gbime.alph.handwrite.HandWriteInputMethod;
import com.oblaren.gbime.alph.handwrite.HandwriteKeyboard;
import com.oblaren.gbime.alph.handwrite.HandwriteSoftInputView;
import com.oblaren.gbime.alph.ta.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Handwriting from the IME's start. Every touch goes to the full-screen overlay, as a finger's
 * would; strokes are drawn below the rows and keyboard, which lie at the top of the window here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HandwritingTest {

	/**
	 * The strokes are x, y pairs in overlay pixels: LINE is a vertical line, VEE goes down and
	 * back up, and RING is a loop ending where it began.
	 */
	private static final int[] LINE = { 300, 600, 300, 700, 300, 800 };
	private static final int[] VEE = { 200, 600, 300, 800, 400, 600 };
	private static final int[] RING = { 300, 600, 380, 640, 400, 720, 360, 800, 300, 810, 240, 760, 230, 680, 260, 620, 300, 600 };

	private ImeHost host;
	private HandwriteSoftInputView hw;
	private View overlay;

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens handwriting (saved as the last method, or from the keyboard-type dialog), type "All". */
	private void start(boolean saved) {
		if (saved) {
			Settings.init(RuntimeEnvironment.getApplication());
			Settings.setInputMethod(HandWriteInputMethod.class.getName());
		}
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE).focusWindow();
		if (!saved) {
			host.tap(65531);
			// The tapped key brings up the dialog read here, and its last item is taken to be
			// handwriting.
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			dialog.clickOnItem(dialog.getItems().length - 1);
		}
		// The handwriting view is reached through the IME's private field, and its overlay then
		// receives all touches.
		hw = ReflectionHelpers.getField(host.ime, "handwriteView");
		overlay = hw.mFullscreenFingerPaintView;
		idleFor(400);
		key(65514);
	}

	/** One stroke, then the pause that ends the character. */
	private void write(int[] xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first point is DOWN, the last is UP and the others are MOVE. For LINE's three
			// points, the events fall at t, t + 20 and t + 40, since i steps by 2.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i + 2 < xy.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
		}
		idleFor(300);
	}

	private void tap(View view, RectF r) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// A view-local rect center is shifted by the view's screen position, because the touch is
		// sent to the overlay rather than to the view.
		ImeHost.touch(overlay, at[0] + (int) r.centerX(), at[1] + (int) r.centerY());
	}

	private void pick(CandidateView row, String text) {
		for (int i = 0; i < row.getCandListSize(); i++) {
			if (((CandidateInfo) row.getCandList().get(i)).getText().equals(text)) {
				tap(row, (RectF) row.candRects.get(i));
				return;
			}
		}
		throw new AssertionError("no candidate " + text + " in " + row(row));
	}

	private KeyboardKey keyOf(int code) {
		for (Key k : ((GBKeyboardView) ReflectionHelpers.getField(hw, "keyboardView")).getKeyboard().getKeys()) {
			if (k.codes[0] == code) {
				return (KeyboardKey) k;
			}
		}
		throw new AssertionError("no key " + code);
	}

	private void key(int code) {
		hold(code, 50);
	}

	/** Presses the key for ms. */
	private void hold(int code, int ms) {
		Key k = keyOf(code);
		int[] at = new int[2];
		((View) ReflectionHelpers.getField(hw, "keyboardView")).getLocationOnScreen(at);
		long t = SystemClock.uptimeMillis();
		// The key's center is placed in screen coordinates from the keyboard view's position plus
		// the key's own offset.
		int x = at[0] + k.keyX + k.width / 2, y = at[1] + k.keyY + k.height / 2;
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling between down and up lets any hold timers of the key run for the given time.
		idleFor(ms);
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
		ImeHost.idle();
	}

	private static String row(CandidateView row) {
		StringBuilder sb = new StringBuilder();
		for (Object c : row.getCandList()) {
			sb.append(((CandidateInfo) c).getText());
		}
		return sb.toString();
	}

	private String rows() {
		// Gives the recognition row's text, then the prediction row's size, so "|0" means both
		// rows are empty.
		return row(hw.getRecognizeCharCandidateView()) + "|" + row(hw.getPredictionWordCandidateView()).length();
	}

	/** The field's text with its composing part in brackets. */
	private String field() {
		Spannable text = host.editor.getText();
		int start = BaseInputConnection.getComposingSpanStart(text);
		// A start below 0 means there is no composing span.
		return start < 0 ? text.toString() : text.subSequence(0, start) + "[" + text.subSequence(start,
				BaseInputConnection.getComposingSpanEnd(text)) + "]" + text.subSequence(BaseInputConnection.getComposingSpanEnd(text), text.length());
	}

	@Test
	public void writesPicksAndLeavesHandwriting() {
		start(false);
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof HandWriteInputMethod);
		assertTrue(hw.getRecognizeCharCandidateView().isShown());
		// The overlay would cover the letter keyboard: handwriting hides it.
		assertFalse(host.inputView.isShown());
		assertTrue(((GBKeyboardView) ReflectionHelpers.getField(hw, "keyboardView")).getKeyboard() instanceof HandwriteKeyboard);
		// At xhdpi's factor of 2, the 360x640dp screen gives 720 by 1280 pixels.
		assertEquals(720, overlay.getWidth());
		assertEquals(1280, overlay.getHeight());

		write(LINE);
		assertEquals("l1I|", row(hw.getRecognizeCharCandidateView()));
		assertEquals("[l]", field());
		write(RING);
		assertEquals("[lo]", field());
		pick(hw.getRecognizeCharCandidateView(), "O");
		assertEquals("[lO]", field());
		pick(hw.getPredictionWordCandidateView(), "look");
		assertEquals("look", field());
		// Picking a prediction commits the word and empties both rows.
		assertEquals("|0", rows());

		write(VEE);
		assertEquals("look[v]", field());
		ImeHost.touch(overlay, 300, 900);
		// A single touch at (300, 900) drops the pending "v" and clears both rows.
		assertEquals("look", field());
		assertEquals("|0", rows());

		write(VEE);
		key(65522);
		// Leaving handwriting shrinks the overlay to 1 pixel wide and shows the letter keyboard
		// again, with the pending "v" committed.
		assertEquals(1, overlay.getWidth());
		assertTrue(host.inputView.isShown());
		assertEquals("lookv", field());
		host.tap(65330);
		// The tapped key adds exactly one character after "lookv".
		assertEquals(6, host.text().length());
		assertTrue(host.text().startsWith("lookv"));
	}

	@Test
	public void casePickFollowsTheLetterBefore() {
		start(true);
		write(LINE);
		write(VEE);
		assertEquals("[lv]", field());
		pick(hw.getRecognizeCharCandidateView(), "V");
		write(VEE);
		// After "V" is picked, the next VEE is also recognized in upper case.
		assertEquals("[lVV]", field());
		key(65505);
		write(LINE);
		pick(hw.getRecognizeCharCandidateView(), "I");
		write(VEE);
		// After only one upper-case letter the lower case stays.
		assertEquals("lVV [Iv]", field());
	}

	@Test
	public void typeKeysSwitchRecognitionAndResetRows() {
		start(true);
		write(LINE);
		key(65516);
		// The key commits the pending "l" and empties the rows.
		assertEquals("l", field());
		assertEquals("|0", rows());
		// Keys 65514 and 65515 share an icon while 65516's differs, and 65515 is labelled with the
		// active method's short name.
		assertNotSame(keyOf(65514).getNormalIcon(), keyOf(65516).getNormalIcon());
		assertSame(keyOf(65514).getNormalIcon(), keyOf(65515).getNormalIcon());
		assertEquals(InputMethodSwitcher.getActiveInputMethod().getShortName(), keyOf(65515).text);
		write(LINE);
		// With 65516 active, LINE gives only "1". After 65515, it gives "l" and "I" again.
		assertEquals("1", row(hw.getRecognizeCharCandidateView()));
		key(65515);
		write(LINE);
		assertEquals("lI", row(hw.getRecognizeCharCandidateView()));
		assertEquals("l1[l]", field());
	}

	@Test
	public void deleteSpaceAndEnterFlushThePendingCharacter() {
		start(true);
		write(LINE);
		write(VEE);
		key(65504);
		// The delete removes the pending "v" and leaves "l" composing.
		assertEquals("[l]", field());
		// Flushed: a recognized character now follows the text instead of replacing the last one.
		pick(hw.getRecognizeCharCandidateView(), "V");
		assertEquals("[lV]", field());
		key(65506);
		// This key commits the composing "lV" and empties the rows.
		assertEquals("lV", field());
		assertEquals("|0", rows());
		key(65504);
		assertEquals("l", field());
		write(VEE);
		key(65505);
		// Writing VEE and pressing key 65505 commits the pending "v" and adds a trailing space.
		assertEquals("lv ", field());
		assertFalse(hw.getRecognizeCharCandidateView().getCandListSize() > 0);
		// Held, delete flushes as a tap does: its first send is the press, not a repeat.
		write(LINE);
		write(VEE);
		// The delete is held for 420 ms.
		hold(65504, 420);
		pick(hw.getRecognizeCharCandidateView(), "V");
		assertEquals("lv [lV]", field());
	}
}
