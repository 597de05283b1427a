/*
 * Handler that posts itself as its own Runnable to carry out one deferred show, dismiss or update
 * of a CandidatePopup. schedule records the mode and arguments and then posts; run performs the
 * action and clears pending. schedule doesn't remove an earlier post, so callers cancel first.
 */
package com.oblaren.gbime.alph;

import android.os.Handler;
import android.view.Gravity;

class DelayedTask extends Handler implements Runnable {
	static final int MODE_SHOW = 1;
	static final int MODE_DISMISS = 2;
	static final int MODE_UPDATE = 3;

	final CandidatePopup popup;
	private int mode;
	private int[] position = new int[2];
	private int width, height;

	private boolean pending = false;

	DelayedTask(CandidatePopup popup) {
		// The no-argument Handler binds to the looper of the constructing thread, which is where
		// run later executes.
		super();
		this.popup = popup;
	}

	public void schedule(long delay, int mode, int[] position, int width, int height) {
		this.mode = mode;
		// The coordinates are copied, so the caller may reuse its array; a dismiss may pass null.
		if (MODE_DISMISS != mode) {
			this.position[0] = position[0];
			this.position[1] = position[1];
		}
		this.width = width;
		this.height = height;

		postDelayed(this, delay);
		pending = true;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean cancelPending() {
		boolean removed = false;
		if (this.pending) {
			this.pending = false;
			removeCallbacks(this);
			removed = true;
		}
		// True only when a post was pending and has now been removed.
		return removed;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void run() {
		switch (mode) {
			case MODE_SHOW: {
				popup.anchor.getLocationInWindow(popup.locationInWindow);
				popup.showAtLocation(popup.anchor, Gravity.LEFT | Gravity.TOP, position[0], position[1]
				        + popup.locationInWindow[1]);
				break;
			}

			case MODE_DISMISS: {
				popup.dismiss();
				break;
			}

			case MODE_UPDATE: {
				popup.anchor.getLocationInWindow(popup.locationInWindow);
				popup.update(position[0], position[1] + popup.locationInWindow[1], width, height);
				break;
			}
		}

		pending = false;
	}
}
