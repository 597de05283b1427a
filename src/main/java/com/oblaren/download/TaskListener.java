/*
 * Notified by a worker before and after each queued task runs.
 */
package com.oblaren.download;

public interface TaskListener
{
    public void onTaskStart(DownloadTask task, Object tag);
    public void onTaskEnd(DownloadTask task, Object tag);
}
