package com.oblaren.gbime.alph;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: the candidate bar from the IME's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandidateBarTest {

	static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void press(View view, int action, RectF r) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
		ImeHost.idle();
	}

	@Test
	public void pressShowsBalloonAndTappingSecondCandidateCommitsIt() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		host.type("h e");
		wait(50);
		CandidateView bar = (CandidateView) host.candidatesView;
		assertTrue(bar.getCandListSize() > 2);
		assertEquals("he", ((CandidateInfo) bar.getCandList().get(0)).getText());
		String second = ((CandidateInfo) bar.getCandList().get(1)).getText();
		CandidatePopup balloon = ReflectionHelpers.getField(host.ime, "balloonHint");
		RectF r = (RectF) bar.candRects.get(1);
		press(bar, MotionEvent.ACTION_DOWN, r);
		assertTrue(balloon.isShowing());
		press(bar, MotionEvent.ACTION_UP, r);
		assertEquals(second, host.text());
		wait(250);
		assertFalse(balloon.isShowing());
		System.out.println("bar: " + bar.getWidth() + " text " + host.text());
	}
}
