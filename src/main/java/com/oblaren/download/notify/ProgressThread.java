/*
 * Pushes the latest download progress to DownloadNotifier once a second. StatusReceiver stores url
 * and progress through the setters. start schedules a Timer task that fires at once and then every
 * 1000 ms, and each run posts those two values through the notifier's handler.
 */
package com.oblaren.download.notify;

import android.os.Message;

import java.util.Timer;

class ProgressThread extends Thread {
	final DownloadNotifier owner;
	private volatile int progress = 0;
	private volatile String url = "";
	private Timer timer = new Timer();

	public ProgressThread(DownloadNotifier notifier) {
		super();
		this.owner = notifier;
	}

	final void postProgress() {
		Message msg = this.owner.handler.obtainMessage();
		msg.arg1 = this.progress;
		msg.obj = url;
		this.owner.handler.sendMessage(msg);
	}

	public void setProgress(int value) {
		System.out.println("mProgress: " + this.progress);
		this.progress = value;
	}

	public void setUrl(String urlIn) {
		this.url = urlIn;
	}

	@Override
	public void interrupt() {
		this.progress = 0;
		this.url = "";
		// A cancelled Timer cannot be scheduled again, so after interrupt a new ProgressThread is
		// needed; StatusReceiver creates one at each task start.
		this.timer.cancel();
		super.interrupt();
		System.out.println("DownLoadThread interrupt");
	}

	@Override
	public synchronized void start() {
		super.start();
		System.out.println("mTimer start");
		this.timer.schedule(new ProgressTimerTask(this), 0, 1000);
	}

}
