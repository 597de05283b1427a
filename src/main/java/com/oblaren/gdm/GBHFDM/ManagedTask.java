/*
 * Tracks one DownloadTask's run state with idle and cancelled flags under its own read-write lock,
 * and acts as the executor's cancel check. start enqueues the task and clears idle; cancel sets
 * cancelled. reset, called by TaskEventHandler when the executor ends the task, makes it idle
 * again so that it can be restarted.
 */
package com.oblaren.gdm.GBHFDM;

import com.oblaren.download.CancelCheck;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class ManagedTask implements CancelCheck {
	final GBHttpFileDownloadManager manager;
	public final int priority;
	public final DownloadTask task;
	private boolean cancelled = false;
	private boolean idle = true;
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private Lock readLock = rwLock.readLock();
	private Lock writeLock = rwLock.writeLock();

	public ManagedTask(GBHttpFileDownloadManager m, DownloadTask t, int p) {
		cancelled = false;
		idle = true;

		rwLock = new ReentrantReadWriteLock();
		readLock = rwLock.readLock();
		writeLock = rwLock.writeLock();

		manager = m;
		task = t;
		priority = p;

		reset();
	}

	public final int start() {
		writeLock.lock();
		try {
			// Returns -7 while the task is still running.
			if (isActive()) {
				return -7;
			}

			cancelled = false;

			// This object is passed both as event data, which TaskEventHandler casts back to
			// ManagedTask, and as the cancel check.
			if (!manager.downloader.enqueue(task, this, this)) {
				// On a failed enqueue, idle stays true and the task records stage 48 with error
				// -5.
				task.cancel();
				return -3;
			}

			idle = false;
		} finally {
			writeLock.unlock();
		}
		return 0;
	}

	public final void reset() {
		writeLock.lock();
		cancelled = false;
		idle = true;
		writeLock.unlock();
	}

	public final int cancel() {
		writeLock.lock();
		try {
			// The write-lock holder may also take the read lock inside isIdle, because
			// ReentrantReadWriteLock allows that downgrade.
			if (isIdle()) {
				return -5;
			}

			if (isCancelled()) {
				return -8;
			}

			task.markCancelling();
			cancelled = true;
		} finally {
			writeLock.unlock();
		}
		return 0;
	}

	public final boolean isIdle() {
		readLock.lock();
		try {
			return idle;
		} finally {
			readLock.unlock();
		}
	}

	public final boolean isActive() {
		return !isIdle();
	}

	@Override
	public boolean isCancelled() {
		readLock.lock();
		try {
			return cancelled;
		} finally {
			readLock.unlock();
		}
	}
}
