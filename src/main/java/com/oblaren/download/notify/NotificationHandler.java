/*
 * Carries timer-posted progress onto the handler's thread and passes it to refreshProgress. The
 * url is read from msg.obj and the percentage from arg1.
 */
package com.oblaren.download.notify;

import android.os.Handler;
import android.os.Message;

class NotificationHandler extends Handler {
	final DownloadNotifier owner;

	NotificationHandler(DownloadNotifier notifier) {
		super();
		this.owner = notifier;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.owner.refreshProgress((String)msg.obj, msg.arg1);
	}
}
