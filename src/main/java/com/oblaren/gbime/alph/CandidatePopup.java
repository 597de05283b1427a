/*
 * Shows a non-touchable popup holding a CandidateTextView, sized from the text plus the background
 * drawable's padding and placed relative to the anchor's position in its window. setContent
 * measures and resizes the popup. showAtAfter, updateAfter and dismissAfter each cancel whatever
 * the single DelayedTask still has pending, then either act at once or hand the work to that task.
 * The task reads anchor and locationInWindow directly, so both stay package-visible.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class CandidatePopup extends PopupWindow {

	private CandidateTextView contentView;
	private int measureMode;

	/**
	 * Created in the constructor, so there is exactly one deferred action slot per popup.
	 */
	private DelayedTask delayedTask;
	private boolean layoutPending;

	private Rect padding = new Rect();
	int[] locationInWindow = new int[2];

	View anchor;

	public CandidatePopup(Context context, View anchor, int measureMode) {
		super(context);
		this.anchor = anchor;
		this.measureMode = measureMode;

		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setTouchable(false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		contentView = new CandidateTextView(this, context);
		contentView.setClickable(false);
		setContentView(contentView);

		delayedTask = new DelayedTask(this);
	}

	private void measureAndResize(int maxWidth, int maxHeight) {
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, measureMode);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, measureMode);
		contentView.measure(widthSpec, heightSpec);

		int oldWidth = getWidth();
		// Size is the measured content plus the padding last read from the background, so
		// setBackgroundImage must run before setContent for new padding to count.
		int w = contentView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		int h = contentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		setWidth(w);
		setHeight(h);

		layoutPending = false;
		if (isShowing()) {
			// This turns true only when a showing popup's width changes by more than one pixel:
			// from 100 to 101 it stays false, from 100 to 103 it becomes true.
			layoutPending = oldWidth - w > 1 || w - oldWidth > 1;
		}
	}

	public int getPaddingLeft() {
		return padding.left;
	}

	public int getPaddingTop() {
		return padding.top;
	}

	public int getPaddingRight() {
		return padding.right;
	}

	public int getPaddingBottom() {
		return padding.bottom;
	}

	public void dismissAfter(long delay) {
		if (delayedTask.isPending()) {
			delayedTask.cancelPending();

			// A cancelled show or update is run now so that it isn't lost before the later
			// dismiss; with delay 0 it is dropped, since the popup closes at once.
			if (delay != 0 && delayedTask.getMode() != DelayedTask.MODE_DISMISS) {
				delayedTask.run();
			}
		}

		if (delay <= 0) {
			dismiss();
		} else {
			delayedTask.schedule(delay, DelayedTask.MODE_DISMISS, null, -1, -1);
		}
	}

	public void cancelPending() {
		if (delayedTask.isPending()) {
			delayedTask.cancelPending();
		}
	}

	public void showAtAfter(long delay, int[] pt) {
		if (delayedTask.isPending()) {
			delayedTask.cancelPending();
		}

		if (delay <= 0) {
			anchor.getLocationInWindow(locationInWindow);
			// Only y is shifted by the anchor's y in the window, so pt (10, 20) with the anchor at
			// y 300 shows at (10, 320).
			showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, pt[0], pt[1] + locationInWindow[1]);
		} else {
			delayedTask.schedule(delay, DelayedTask.MODE_SHOW, pt, -1, -1);
		}
	}

	public void updateAfter(long delay, int[] pt, int w, int h) {
		// The content redraws right away, even when the move itself is delayed.
		contentView.invalidate();
		if (delayedTask.isPending()) {
			delayedTask.cancelPending();
		}

		if (delay <= 0) {
			anchor.getLocationInWindow(locationInWindow);
			update(pt[0], pt[1] + locationInWindow[1], w, h);
		} else {
			delayedTask.schedule(delay, DelayedTask.MODE_UPDATE, pt, w, h);
		}
	}

	public void setBackgroundImage(Drawable img) {
		if (contentView.getBackground() != img) {
			contentView.setBackgroundDrawable(img);

			if (img != null) {
				// The padding is only stored here; it takes effect at the next setContent.
				img.getPadding(padding);
			} else {
				padding.set(0, 0, 0, 0);
			}
		}
	}

	public void setAnchor(View newAnchor) {
		anchor = newAnchor;
	}

	public void setContent(String text, float size, boolean highlight, int color, int maxWidth, int maxHeight) {
		contentView.setText(text, size, highlight, color);
		measureAndResize(maxWidth, maxHeight);
	}
}
