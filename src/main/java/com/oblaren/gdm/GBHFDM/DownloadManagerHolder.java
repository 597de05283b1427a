/*
 * Holds one process-wide download manager, created lazily with five workers.
 */
package com.oblaren.gdm.GBHFDM;

import android.content.Context;

import com.oblaren.base.EmptyBase;

public final class DownloadManagerHolder extends EmptyBase {
	private static GBHttpFileDownloadManager instance = null;

	/**
	 * Returns null until getOrCreate has run once.
	 */
	public static final GBHttpFileDownloadManager getInstance() {
		return instance;
	}

	/**
	 * The context is used only on the first call; later calls ignore it.
	 */
	public static final GBHttpFileDownloadManager getOrCreate(Context context) {
		if (instance == null) {
			instance = new GBHttpFileDownloadManager(context, 5);
		}
		return instance;
	}
}
