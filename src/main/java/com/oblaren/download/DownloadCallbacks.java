package com.oblaren.download;

/**
 * HttpTask calls onStart, onResponse, onContentLength, onDownloadStart, then onData repeatedly. It
 * ends with exactly one of onSuccess, onCancel, onFailure or onRejected.
 */
public interface DownloadCallbacks
{
    /**
     * Called once the content stream is open, before any data is read.
     */
    public void onDownloadStart(Object tag);

    /**
     * @return false to abort transfer
     */
    public boolean onContentLength(Object tag, long totalBytes);

    public void onStart(Object tag);

    /**
     * @return false to abort transfer
     */
    public boolean onResponse(Object tag, HttpResponseInfo info);

    /**
     * @return false to abort transfer
     */
    public boolean onData(Object tag, byte[] buffer, long count);

    /**
     * Called when the whole entity was read.
     */
    public void onSuccess(Object tag);

    public void onCancel(Object tag);

    public void onFailure(Object tag);

    /**
     * A callback returned false and aborted the transfer.
     */
    public void onRejected(Object tag);
}
