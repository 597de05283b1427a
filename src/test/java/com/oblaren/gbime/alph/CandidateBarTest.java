/*
 * Checks the IME's candidate bar through ImeHost with native graphics on a 360x640dp xhdpi screen.
 * Typing fills the bar, and touches are sent to the centers of the rects each view keeps in
 * candRects. Delayed behavior is advanced by idling the main looper for set times. The tests cover
 * the press balloon, the expanded view of all candidates, paging by the arrow on a
 * physical-keyboard layout, and CandidatePopup's deferred show, update, dismiss and text cutting.
 */
package com.oblaren.gbime.alph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;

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
 * The candidate bar from the IME's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandidateBarTest {

	static void idleFor(int ms) {
		// Moves the looper clock forward by ms, running every delayed task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View view, int action, RectF r) {
		long t = SystemClock.uptimeMillis();
		// The event is sent at the rect's center with meta state 0, and ImeHost.idle then runs
		// what the touch posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
		ImeHost.idle();
	}

	static String text(CandidateView view, int i) {
		return ((CandidateInfo) view.getCandList().get(i)).getText();
	}

	@Test
	public void pressShowsBalloonAndTappingSecondCandidateCommitsIt() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		host.type("h e");
		idleFor(50);
		CandidateView bar = (CandidateView) host.candidatesView;
		assertTrue(bar.isShown());
		assertEquals("he", text(bar, 0));
		String second = text(bar, 1);
		CandidatePopup balloon = ReflectionHelpers.getField(host.ime, "balloonHint");
		RectF r = (RectF) bar.candRects.get(1);
		touch(bar, MotionEvent.ACTION_DOWN, r);
		assertTrue(balloon.isShowing());
		touch(bar, MotionEvent.ACTION_UP, r);
		assertEquals(second, host.text());
		// The balloon outlives the commit, and its delayed dismissal has run within 250 ms.
		assertTrue(balloon.isShowing());
		idleFor(250);
		assertFalse(balloon.isShowing());
	}

	@Test
	public void expandedViewShowsAllCandidatesAndAPickCommits() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		host.type("t");
		idleFor(50);
		CandidateView bar = (CandidateView) host.candidatesView;
		View decor = host.ime.getWindow().getWindow().getDecorView();
		decor.findViewById(R.id.candmore).performClick();
		idleFor(50);
		CandidateViewExtend all = decor.findViewById(R.id.candidatesExtend);
		assertTrue(all.isShown());
		assertEquals(bar.getCandList().size(), all.getCandListSize());
		int last = all.getCandListSize() - 1;
		RectF r = (RectF) all.candRects.get(last);
		// The row is wider than its scroller; here the rest goes on in a second row.
		assertTrue(bar.canTurnNextPage() && r.top > 0 && r.right <= all.getWidth());
		String word = text(all, last);
		touch(all, MotionEvent.ACTION_DOWN, r);
		touch(all, MotionEvent.ACTION_UP, r);
		assertEquals(word, host.text());
		// Picking from the expanded view also closes it.
		assertFalse(all.isShown());
	}

	/** The physical-keyboard bar's arrow pages the row while part of it lies to the right. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi-qwerty")
	public void arrowPagesTheRowUntilItsEnd() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		// The key goes through onKeyDown, as from the physical keyboard the qwerty qualifier sets
		// up.
		host.ime.onKeyDown(KeyEvent.KEYCODE_T, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T));
		idleFor(300);
		CandidateView bar = (CandidateView) host.candidatesView;
		HorizontalScrollView scroller = (HorizontalScrollView) bar.getParent();
		View arrow = host.ime.getWindow().getWindow().getDecorView().findViewById(R.id.candmore);
		assertTrue(bar.canTurnNextPage() && arrow.isEnabled());
		arrow.performClick();
		idleFor(300);
		// One click scrolls to the row's end: the largest scrollX is the bar's width minus the
		// scroller's width.
		assertEquals(bar.getWidth() - scroller.getWidth(), scroller.getScrollX());
		// At the end, both the bar and the arrow report that there is nothing more to page.
		assertFalse(bar.canTurnNextPage() || arrow.isEnabled());
	}

	@Test
	public void balloonDefersShowUpdateAndDismissAndEllipsizesInAnExactSize() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		// EXACTLY makes the balloon take the width and height given in setContent, here 120 by 60,
		// rather than measuring its text.
		CandidatePopup balloon = new CandidatePopup(host.ime, host.candidatesView, View.MeasureSpec.EXACTLY);
		balloon.setContent("international", 40, false, 0xFF000000, 120, 60);
		int[] pt = { 10, -80 };
		balloon.showAtAfter(100, pt);
		// Dismissing at once drops the pending show.
		balloon.dismissAfter(0);
		idleFor(150);
		// 150 ms is past the 100 ms delay, so the balloon stays hidden only because the dismiss
		// dropped the pending show.
		assertFalse(balloon.isShowing());
		balloon.showAtAfter(100, pt);
		assertFalse(balloon.isShowing());
		idleFor(150);
		assertTrue(balloon.isShowing());
		balloon.updateAfter(100, pt, 150, 90);
		idleFor(150);
		// The update's delay of 100 ms has passed, so the new width of 150 applies.
		assertEquals(150, balloon.getWidth());
		// A delayed dismiss first applies a pending show.
		balloon.dismiss();
		balloon.showAtAfter(100, pt);
		balloon.dismissAfter(50);
		// The pending show took effect at the dismissAfter call, before any idling. The 50 ms
		// dismiss then ends it by 60 ms.
		assertTrue(balloon.isShowing());
		idleFor(60);
		assertFalse(balloon.isShowing());
		// Text wider than the exact size gives is cut short with "...".
		final View content = balloon.getContentView();
		final String[] drawn = new String[1];
		// A Canvas override records the drawn string and marks it if it measures wider than the
		// content view.
		content.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint p) {
				drawn[0] = text + (p.measureText(text) <= content.getWidth() ? "" : " too wide");
			}
		});
		// The pattern needs a leading "in" and a final "..." after a non-dot character. A " too
		// wide" mark would fail the match and appear as the message.
		assertTrue(drawn[0], drawn[0].matches("in.*[^.]\\.\\.\\."));
	}
}
