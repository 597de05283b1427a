/*
 * Relays executor events to the tasks. On start it publishes stage 61440. On end it first resets
 * the ManagedTask passed as data, making it restartable, and then publishes stage 61441.
 */
package com.oblaren.gdm.GBHFDM;

import com.oblaren.download.TaskListener;

class TaskEventHandler implements TaskListener {
	final GBHttpFileDownloadManager manager;

	TaskEventHandler(GBHttpFileDownloadManager m) {
		manager = m;
	}

	@Override
	public void onTaskStart(com.oblaren.download.DownloadTask task, Object data) {
		((DownloadTask) task).markTaskStarted();
	}

	@Override
	public void onTaskEnd(com.oblaren.download.DownloadTask task, Object data) {
		((ManagedTask) data).reset();

		((DownloadTask) task).markTaskEnded();
	}
}
