/*
 * Turns single-finger flings on the keyboard view into swipe calls, using distance and speed
 * thresholds scaled by the view's scale factor.
 */
package com.oblaren.gbime.alph;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.oblaren.gbime.alph.ta.log.Logger;

class KeyboardGestureListener extends GestureDetector.SimpleOnGestureListener {
	final KeyboardView keyboardView;
	KeyboardGestureListener( KeyboardView keyboardView ) {
		this.keyboardView = keyboardView;
	}

	@Override
	public boolean onFling(
			MotionEvent e1, MotionEvent e2, float velocityX, float velocityY
			) {
		// 两个及以上手指的手势不处理
		if ( e1.getPointerCount() > 1 || e2.getPointerCount() > 1 ) {
			return false;
		}

		boolean result = false;

		final float x1 = e1.getX();
		final float y1 = e1.getY();
		final float x2 = e2.getX();
		final float y2 = e2.getY();

		final float moveX = Math.abs( x2 - x1 );
		final float moveY = Math.abs( y2 - y1 );

		// With scale 2, a horizontal swipe needs more than 84 px of travel, a downward one more
		// than 120 px, and either needs a speed above 400.
		final float minMoveX = keyboardView.scale * 42;
		final float minMoveY = keyboardView.scale * 60;
		final float minVelocity = keyboardView.scale * 200;

		final float absX = Math.abs( velocityX );
		final float absY = Math.abs( velocityY );
        
	    Logger.info( "KeyboardView", "onFling: "+minMoveX+" moveY: "+(int)moveY+" moveX: "+(int)moveX+" velocityX: "+(int)velocityX+" velocityY: "+(int)velocityY );
		// Horizontal swipes also need more X travel than Y travel, so diagonal flings fall through
		// to the later branches.
		if ( velocityX > minVelocity && moveY <moveX && moveX>minMoveX ) {//向右滑
			keyboardView.swipeRight();
			result = true;
		} // end of if

		else if ( velocityX < -minVelocity && moveY < moveX && moveX>minMoveX) {//向左滑
			keyboardView.swipeLeft();
			result = true;
		} // end of if

		else if ( velocityY < -minVelocity && absX < absY) {//向上滑，不处理
		} // end of if

		else if ( velocityY > minVelocity && moveY>moveX && moveY>minMoveY) {//向下滑
			keyboardView.swipeDown();
			result = true;
		} // end of if
		else if ( absX > 800 || absY > 800 ) { // 速度较大时消费该事件
			// Any fast fling that no branch above took is still consumed, with no action; the 800
			// limit is not scaled.
			result = true;
		} // end of if
		// An upward fling stops at its empty branch and returns false, leaving the event
		// unconsumed.
		return result;
	}

}
