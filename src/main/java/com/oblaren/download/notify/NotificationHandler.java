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
		String url = (String)msg.obj;
		int progress = msg.arg1;
		this.owner.refreshProgress(url, progress);
	}
}
