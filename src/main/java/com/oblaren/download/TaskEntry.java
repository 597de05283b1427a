/*
 * Immutable record pairing a queued DownloadTask with its cancel check and tag, as passed from
 * TaskExecutor.enqueue to a worker.
 */
package com.oblaren.download;

final class TaskEntry
{
    /////////////
    // Members //
    /////////////

    final TaskExecutor owner;
    public final DownloadTask task;
    public final CancelCheck check;
    public final Object tag;

    ////////////////
    // Constructor //
    ////////////////

    TaskEntry(TaskExecutor owner, DownloadTask task, CancelCheck check, Object tag)
    {
        super();
        this.owner = owner;
        this.task = task;
        this.check = check;
        this.tag = tag;
    }
}
