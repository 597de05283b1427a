/*
 * Adapter between HttpTask.run and a DownloadTask: each callback first records state or byte
 * counts on the task, then forwards to the task's hook and returns its answer. HttpTask calls them
 * in the order onStart, onResponse, onContentLength, onDownloadStart, repeated onData, then one
 * terminal callback.
 */
package com.oblaren.download;

class TaskCallbacks implements DownloadCallbacks
{
    final DownloadTask task;

    TaskCallbacks(DownloadTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void onStart(Object tag)
    {
        // Resets the counters so a reused task starts from zero.
        task.setState(1);
        task.contentLength = 0;
        task.bytesReceived = 0;
        task.onStart(tag);
    }

    @Override
    public boolean onContentLength(Object tag, long contentLength)
    {
        task.setState(4);
        task.contentLength = contentLength;
        return task.onContentLength(tag, contentLength);
    }

    @Override
    public boolean onResponse(Object tag, HttpResponseInfo response)
    {
        task.setState(2);
        return task.onResponse(tag, response);
    }

    @Override
    public boolean onData(Object tag, byte[] buffer, long byteCount)
    {
        // Added before the hook runs, so a chunk the hook rejects still counts.
        task.bytesReceived += byteCount;
        return task.onData(tag, buffer, byteCount);
    }

    @Override
    public void onDownloadStart(Object tag)
    {
        task.setState(8);
        task.onDownloadStart(tag);
    }

    @Override
    public void onSuccess(Object tag)
    {
        task.setState(240);
        task.onSuccess(tag);
    }

    @Override
    public void onCancel(Object tag)
    {
        task.setState(241);
        task.onCancel(tag);
    }

    @Override
    public void onFailure(Object tag)
    {
        task.setState(242);
        task.onFailure(tag);
    }

    @Override
    public void onRejected(Object tag)
    {
        task.setState(244);
        task.onRejected(tag);
    }
}
