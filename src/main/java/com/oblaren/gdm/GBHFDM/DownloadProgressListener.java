/*
 * Feeds file-copy events back into a DownloadTask. Copy start sets stage 18, zeroes progress and
 * broadcasts, and each chunk adds its count to downloadedBytes.
 */
package com.oblaren.gdm.GBHFDM;

import com.oblaren.storage.FileCopyListener;

class DownloadProgressListener implements FileCopyListener {
	final DownloadTask task;

	DownloadProgressListener(DownloadTask t) {
		task = t;
	}

	@Override
	public void onStart() {
		task.stage = 18;
		task.progress = 0;
		task.broadcastStatus();
	}

	@Override
	public void onProgress(long counts) {
		task.downloadedBytes += counts;
	}

	@Override
	public void onFinish() {
	}
}
