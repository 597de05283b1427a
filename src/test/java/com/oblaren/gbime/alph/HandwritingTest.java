package com.oblaren.gbime.alph;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.oblaren.gbime.alph.handwrite.HandWriteInputMethod;
import com.oblaren.gbime.alph.handwrite.HandwriteSoftInputView;
import com.oblaren.gbime.alph.ta.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingTest {

	static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void stroke(View v, int... xy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i + 2 < xy.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xy[i], xy[i + 1], 0));
		}
	}

	String state(ImeHost host, HandwriteSoftInputView hw) {
		CharSequence t = host.editor.getText();
		int cs = android.view.inputmethod.BaseInputConnection.getComposingSpanStart((android.text.Spannable) t);
		int ce = android.view.inputmethod.BaseInputConnection.getComposingSpanEnd((android.text.Spannable) t);
		StringBuilder sb = new StringBuilder("text=\"" + t + "\" composing=" + cs + ".." + ce + " rec=[");
		for (Object o : hw.getRecognizeCharCandidateView().getCandList()) sb.append(((CandidateInfo) o).getText()).append(',');
		sb.append("] pred=[");
		for (Object o : hw.getPredictionWordCandateView().getCandList()) sb.append(((CandidateInfo) o).getText()).append(',');
		return sb + "]";
	}

	static void dumpTree(View v, String ind) {
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		String id = "";
		try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + l[0] + "," + l[1] + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dumpTree(g.getChildAt(i), ind + "  ");
		}
	}

	@Test
	public void explore() throws Exception {
		Settings.init(RuntimeEnvironment.getApplication());
		Settings.setInputMethod(HandWriteInputMethod.class.getName());
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		System.out.println("active " + InputMethodSwitcher.getActiveInputMethod());
		HandwriteSoftInputView hw = ReflectionHelpers.getField(host.ime, "handwriteView");
		System.out.println("hw " + hw);
		PopupWindow pw = ReflectionHelpers.getField(hw, "popupWindow");
		System.out.println("showing " + pw.isShowing());
		wait(400);
		System.out.println("showing " + pw.isShowing() + " " + pw.getWidth() + "x" + pw.getHeight());
		View ov = hw.mFullscreenFingerPaintView;
		System.out.println("overlay " + ov.getWidth() + "x" + ov.getHeight() + " area " + hw.getLocation());
		host.writePng("/tmp/j12/hw.png");
		stroke(ov, 300, 600, 300, 650, 300, 700, 300, 750, 300, 800);
		wait(300);
		System.out.println(state(host, hw));
		stroke(ov, 200, 600, 250, 700, 300, 800, 350, 700, 400, 600);
		wait(300);
		System.out.println(state(host, hw));
		host.writePng("/tmp/j12/hw2.png");
		int[] o = new int[2];
		ov.getLocationOnScreen(o);
		System.out.println("overlay at " + o[0] + "," + o[1]);
		CandidateView rec = hw.getRecognizeCharCandidateView();
		// tap second recognized char
		tapCand(ov, rec, 1);
		System.out.println("tap V: " + state(host, hw));
		CandidateView pred = hw.getPredictionWordCandateView();
		// write o, then tap a prediction
		stroke(ov, 300, 600, 380, 640, 400, 720, 360, 800, 300, 810, 240, 760, 230, 680, 260, 620, 300, 600);
		wait(300);
		System.out.println("o: " + state(host, hw));
		stroke(ov, 300, 600, 300, 650, 300, 700, 300, 750, 300, 800);
		wait(300);
		System.out.println("l: " + state(host, hw));
		tapKey(ov, hw, 65505);
		System.out.println("space: " + state(host, hw));
		stroke(ov, 300, 600, 300, 650, 300, 700, 300, 750, 300, 800);
		wait(300);
		System.out.println("l: " + state(host, hw));
		tapCand(ov, pred, 2);
		System.out.println("pred: " + state(host, hw));
		stroke(ov, 200, 600, 250, 700, 300, 800, 350, 700, 400, 600);
		wait(300);
		System.out.println("v: " + state(host, hw));
		ImeHost.touch(ov, 300, 900);
		System.out.println("tap-cancel: " + state(host, hw));
		tapCand(ov, rec, 1);
		System.out.println("tap rec after cancel: " + state(host, hw));
		tapKey(ov, hw, 65516);
		System.out.println("digits: " + state(host, hw) + " key1=" + ((KeyboardKey) keyOf(hw, 65515)).text + " sel=" + ((KeyboardKey) keyOf(hw, 65516)).getNormalIcon() + " other=" + ((KeyboardKey) keyOf(hw, 65514)).getNormalIcon());
		stroke(ov, 300, 600, 300, 650, 300, 700, 300, 750, 300, 800);
		wait(300);
		System.out.println("1: " + state(host, hw));
		tapKey(ov, hw, 65514);
		stroke(ov, 200, 600, 250, 700, 300, 800, 350, 700, 400, 600);
		wait(300);
		System.out.println("v: " + state(host, hw));
		tapKey(ov, hw, 65504);
		System.out.println("del: " + state(host, hw));
		tapKey(ov, hw, 65504);
		System.out.println("del: " + state(host, hw));
		stroke(ov, 200, 600, 250, 700, 300, 800, 350, 700, 400, 600);
		wait(300);
		System.out.println("v: " + state(host, hw));
		tapKey(ov, hw, 65522);
		System.out.println("sym: " + host.text() + " active=" + InputMethodSwitcher.getActiveInputMethod() + " popup " + pw.getWidth() + "x" + pw.getHeight());
		host.tap(65330);
		System.out.println("sym typed: " + host.text());
		dumpTree(host.ime.getWindow().getWindow().getDecorView(), "");
	}

	static Key keyOf(HandwriteSoftInputView hw, int code) {
		GBKeyboardView kv = ReflectionHelpers.getField(hw, "keyboardView");
		for (Key k : kv.getKeyboard().getKeys()) if (k.codes[0] == code) return k;
		return null;
	}

	static void tapKey(View ov, HandwriteSoftInputView hw, int code) {
		GBKeyboardView kv = ReflectionHelpers.getField(hw, "keyboardView");
		int[] l = new int[2];
		kv.getLocationOnScreen(l);
		Key k = keyOf(hw, code);
		ImeHost.touch(ov, l[0] + k.keyX + k.width / 2, l[1] + k.keyY + k.height / 2);
	}

	static void tapCand(View ov, CandidateView cv, int i) {
		int[] l = new int[2];
		cv.getLocationOnScreen(l);
		android.graphics.RectF r = (android.graphics.RectF) cv.candRects.get(i);
		ImeHost.touch(ov, l[0] + (int) r.centerX(), l[1] + (int) r.centerY());
	}
}
