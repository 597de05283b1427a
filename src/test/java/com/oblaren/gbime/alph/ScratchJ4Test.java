package com.oblaren.gbime.alph;

import android.graphics.RectF;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchJ4Test {
	static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Config(qualifiers = "w360dp-h640dp-xhdpi-qwerty")
	public void hard() throws Exception {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		System.out.println("hard: input " + host.inputView + " cand " + host.candidatesView);
		host.ime.onKeyDown(KeyEvent.KEYCODE_T, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T));
		wait(300);
		CandidateView bar = (CandidateView) host.candidatesView;
		HorizontalScrollView sc = (HorizontalScrollView) bar.getParent();
		View decor = host.ime.getWindow().getWindow().getDecorView();
		View arrow = ((View) bar.getParent().getParent()).findViewById(R.id.candmore);
		System.out.println("hard: n=" + bar.getCandListSize() + " w=" + bar.getWidth() + " sc=" + sc.getWidth() + " can=" + bar.canTurnNextPage() + " arrowVis=" + arrow.getVisibility() + " en=" + arrow.isEnabled() + " composing=" + InputEngine_composing());
		arrow.performClick();
		wait(300);
		System.out.println("hard: after click scrollX=" + sc.getScrollX() + " can=" + bar.canTurnNextPage() + " en=" + arrow.isEnabled());
		arrow.performClick();
		wait(300);
		System.out.println("hard: after click2 scrollX=" + sc.getScrollX() + " can=" + bar.canTurnNextPage() + " en=" + arrow.isEnabled());
		host.writePng("/tmp/scratch/hard.png");
	}

	static String InputEngine_composing() { return com.oblaren.gbime.engine.InputEngine.getComposing(); }

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void extend() throws Exception {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		host.type("t");
		wait(50);
		CandidateView bar = (CandidateView) host.candidatesView;
		HorizontalScrollView sc = (HorizontalScrollView) bar.getParent();
		System.out.println("soft: n=" + bar.getCandListSize() + " w=" + bar.getWidth() + " sc=" + sc.getWidth() + " can=" + bar.canTurnNextPage());
		View decor = host.ime.getWindow().getWindow().getDecorView();
		decor.findViewById(R.id.candmore).performClick();
		wait(50);
		CandidateViewExtend ext = (CandidateViewExtend) decor.findViewById(R.id.candidatesExtend);
		System.out.println("ext: vis=" + ext.getVisibility() + " n=" + ext.getCandListSize() + " h=" + ext.getHeight() + " rects=" + ext.candRects);
		host.writePng("/tmp/scratch/ext.png");
		for (View v = ext; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) System.out.println("  " + v + " vis=" + v.getVisibility() + " h=" + v.getHeight()+" y="+v.getTop());
		RectF r = (RectF) ext.candRects.get(ext.candRects.size() - 1);
		ImeHost.touch(ext, (int) r.centerX(), (int) r.centerY());
		System.out.println("ext: text=" + host.text() + " vis=" + ext.getVisibility());
	}
}
