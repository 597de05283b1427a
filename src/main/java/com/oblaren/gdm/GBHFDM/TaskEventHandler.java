package com.oblaren.gdm.GBHFDM;

import com.oblaren.lib.download.HttpTask;
import com.oblaren.download.TaskListener;

class TaskEventHandler implements TaskListener {
	final GBHttpFileDownloadManager manager;

	TaskEventHandler(GBHttpFileDownloadManager m) {
		manager = m;
	}

	@Override
	public void onTaskStart(HttpTask task, Object data) {
		((DownloadTask) task).markPaused();
	}

	@Override
	public void onTaskEnd(HttpTask task, Object data) {
		((ManagedTask) data).reset();

		((DownloadTask) task).markResumed();
	}
}
