/*
 * On each tick, makes its ProgressThread post the current url and progress to the notifier's
 * handler.
 */
package com.oblaren.download.notify;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
	final ProgressThread owner;

	ProgressTimerTask(ProgressThread thread) {
		super();
		this.owner = thread;
	}

	@Override
	public void run() {
		System.out.println("mTimer run");
		this.owner.postProgress();
	}
}
