/*
 * Endless loop run on a pool thread: each pass takes one entry, notifies the listener, runs the
 * task through a fresh HttpTask with the task's config, tag and callbacks, then notifies the
 * listener again.
 */
package com.oblaren.download;

class WorkerThread extends Thread
{
    /////////////
    // Members //
    /////////////

    final TaskExecutor manager;

    ////////////////
    // Constructor //
    ////////////////

    WorkerThread(TaskExecutor manager)
    {
        super();
        this.manager = manager;
    }

    @Override
    public void run()
    {
        for (;;) {
            TaskEntry entry = null;
            try {
                entry = (TaskEntry) manager.queue.take();
                if (manager.listener != null) {
                    manager.listener.onTaskStart(entry.task, entry.tag);
                }
                DownloadTask task = entry.task;
                // The tag passed here comes from the task, not from the entry; the entry's tag
                // only goes to the listener.
                new HttpTask(task.getConfig()).run(manager.context, task.getTag(), task.getCallbacks(), entry.check);
            }
            catch (InterruptedException e) {
                // Continue consumption of queue
            }
            catch (Exception e) {
                // Keep the worker alive on unhandled exceptions
            }
            finally {
                // onTaskEnd fires after any failure past take, but not when take itself was
                // interrupted.
                if (entry != null &&
                    manager.listener != null) {
                    manager.listener.onTaskEnd(entry.task, entry.tag);
                }
            }
        }
    }
}
