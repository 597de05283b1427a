/*
 * Keeps a registry of download tasks keyed by URL and routes start, cancel and status queries to
 * them. addTask wraps a DownloadTask in a ManagedTask, and startTask hands it to the TaskExecutor,
 * whose events return through TaskEventHandler. Locks are taken with tryLock, so a call returns -1
 * instead of waiting when the lock cannot be taken at once. Other shared codes are -2 for a bad
 * argument, -6 for an unknown URL and -4 for a duplicate URL.
 */
package com.oblaren.gdm.GBHFDM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.oblaren.download.RequestConfig;
import com.oblaren.download.TaskExecutor;
import com.oblaren.download.TaskListener;
import com.oblaren.storage.AppFilesStore;
import com.oblaren.lib.util.storage.SecureFileStore;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class GBHttpFileDownloadManager {
	/**
	 * Registered in the constructor for download-request broadcasts.
	 */
	BroadcastReceiver downloadRequestReceiver = new DownloadRequestReceiver(this);
	final Context context;
	private TaskListener taskListener = new TaskEventHandler(this);
	private final AppFilesStore storage;
	private final SecureFileStore secureStorage;
	final TaskExecutor downloader;
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();
	/**
	 * Maps each URL to its ManagedTask.
	 */
	private final HashMap tasks = new HashMap();
	private final LinkedList taskOrder = new LinkedList();

	public GBHttpFileDownloadManager(Context ctx, int maxWorkers) {
		// Broadcasts and receiver registration use the application context, which lives as long as
		// the process.
		context = ctx.getApplicationContext();
		downloader = new TaskExecutor(ctx, maxWorkers, taskListener);
		storage = new AppFilesStore(ctx);
		secureStorage = new SecureFileStore();

		context.registerReceiver(downloadRequestReceiver, new IntentFilter(
				"com.oblaren.gbime.keybroad.download.request"));
	}

	/**
	 * Returns null for a blank or unknown URL; callers hold one of the locks.
	 */
	private final ManagedTask findTask(String url) {
		if (isBlank(url)) {
			return null;
		}
		return (ManagedTask) tasks.get(url);
	}

	private static final boolean isBlank(String s) {
		return (s == null) || (s.length() <= 0);
	}

	public final int startTask(String url) {
		if (isBlank(url)) {
			return -2;
		}

		// A read lock suffices because start changes only the ManagedTask, which has its own lock.
		// The result is start's code: 0, -7 or -3.
		if (!readLock.tryLock()) {
			return -1;
		}

		try {
			ManagedTask task = findTask(url);
			if (task == null) {
				return -6;
			}

			return task.start();
		} finally {
			readLock.unlock();
		}
	}

	public final int addTask(String key, RequestConfig config, String tempDir,
			String outputPath, boolean secure, String label) {
		// Uses priority -1 when none is given.
		return addTask(key, config, tempDir, outputPath, secure, label, -1);
	}

	public final int addTask(String key, RequestConfig config, String tempDir,
			String outputPath, boolean secure, String label, int priority) {
		if (config == null) {
			return -2;
		}

		if (isBlank(tempDir)) {
			return -2;
		}

		if (isBlank(outputPath)) {
			return -2;
		}

		if (!writeLock.tryLock()) {
			return -1;
		}
		try {
			// The registry key is the config's URL, not the key argument, so a second task for the
			// same URL is refused with -4.
			String url = config.getUrl();
			ManagedTask task = findTask(url);
			if (task != null) {
				return -4;
			}

			DownloadTask downloadTask = new DownloadTask(context, key, config,
					secure ? secureStorage : storage, tempDir, outputPath, label);
			tasks.put(url, new ManagedTask(this, downloadTask, priority));
			taskOrder.add(url);
		} finally {
			writeLock.unlock();
		}
		return 0;
	}

	public final void startWorkers() {
		downloader.startWorkers();
	}

	/*
	 * Cancel a task
	 */
	public final int cancelTask(String url) {
		if (isBlank(url)) {
			return -2;
		}

		if (!readLock.tryLock()) {
			return -1;
		}

		try {
			ManagedTask task = findTask(url);
			if (task == null) {
				return -6;
			}

			// Returns 0, -5 if the task is idle, or -8 if it is already cancelled.
			return task.cancel();
		} finally {
			readLock.unlock();
		}
	}

	/*
	 * Check if the task is idle, returns -5 if it is idle and 0 if it is running.
	 */
	public final int checkTaskIdle(String url) {
		if (isBlank(url)) {
			return -2;
		}

		if (!readLock.tryLock()) {
			return -1;
		}

		try {
			ManagedTask task = findTask(url);
			if (task == null) {
				return -6;
			}

			return task.isIdle() ? -5 : 0;
		} finally {
			readLock.unlock();
		}
	}

	public final int hasTask(String url) {
		// Returns 0 when a task is registered for the URL, whatever its state.
		if (isBlank(url)) {
			return -2;
		}

		if (!readLock.tryLock()) {
			return -1;
		}

		try {
			ManagedTask task = findTask(url);
			if (task == null) {
				return -6;
			}

			return 0;
		} finally {
			readLock.unlock();
		}
	}
}
