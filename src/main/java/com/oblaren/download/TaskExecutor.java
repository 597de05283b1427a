/*
 * Fixed pool of workers fed through a fair SynchronousQueue. startWorkers submits one WorkerThread
 * per pool thread, each blocking on the queue. enqueue hands an entry over only if a worker is
 * already waiting, so calls before startWorkers, or while every worker is busy, return false.
 */
package com.oblaren.download;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;

public final class TaskExecutor
{
    /////////////
    // Members //
    /////////////

    final SynchronousQueue queue = new SynchronousQueue(true);
    final Context context;
    private final int threadCount;
    private final ExecutorService executor;
    final TaskListener listener;

    /////////////////
    // Constructor //
    /////////////////

    /**
     * NOTE: The referenced context must remain valid over the lifecycle of the
     * contained {@code ExecutorService}.
     */
    public TaskExecutor(Context context, int threadCount, TaskListener listener)
    {
        super();
        assert context != null;
        assert threadCount > 0;
        assert listener != null;
        // Keeps the application context rather than the caller's, because workers use it for the
        // whole pool lifetime.
        this.context = context.getApplicationContext();
        this.threadCount = threadCount;
        executor = Executors.newFixedThreadPool(this.threadCount);
        this.listener = listener;
    }

    ////////////
    // Public //
    ////////////

    public final void startWorkers()
    {
        for (int i = 0; i < threadCount; i++) {
            executor.submit(new WorkerThread(this));
        }
    }

    public final boolean enqueue(DownloadTask task, CancelCheck cancelCheck, Object tag)
    {
        boolean isOk = false;
        assert task != null;
        assert cancelCheck != null;

        try {
            // offer does not block: it succeeds only when a worker is waiting in take.
            isOk = queue.offer(new TaskEntry(this, task, cancelCheck, tag));
        }
        catch (Exception e) {
        }
        return isOk;
    }
}
