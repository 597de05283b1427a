/*
 * Answers download-request broadcasts by looking up the URL extra in the manager. A result
 * broadcast with no extras is sent only when checkTaskIdle returns 0, meaning the task exists and
 * is running.
 */
package com.oblaren.gdm.GBHFDM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadRequestReceiver extends BroadcastReceiver {
	final GBHttpFileDownloadManager manager;

	DownloadRequestReceiver(GBHttpFileDownloadManager m) {
		manager = m;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("DownloadUrl");
		// Any other code (idle, unknown or blank URL, lock busy) ends the call silently.
		if (manager.checkTaskIdle(url) != 0) {
			return;
		}
		Intent broadcast = new Intent();
		broadcast.setAction("com.oblaren.gbime.keybroad.download.result");
		manager.context.sendBroadcast(broadcast);
	}
}
