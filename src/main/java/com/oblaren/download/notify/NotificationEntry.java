/*
 * Holds one download's notification state: its id for the notification manager, the shown text,
 * the last drawn progress and the Notification itself.
 */
package com.oblaren.download.notify;

import android.app.Notification;

class NotificationEntry {
	NotificationEntry(DownloadNotifier notifier) {
		super();
		this.owner = notifier;
		this.progress = 0;
	}
	final DownloadNotifier owner;
	int id;
	/** 通知上显示的文本 */
	public String text;
	/** 进度条的当前进度数值 */
	int progress;
	Notification notification;
}
