/*
 * Abstract download job that holds its request config and tag, and gets progress through a
 * TaskCallbacks adapter. The adapter updates state and byte counters before forwarding to the
 * protected hooks that subclasses override. A worker passes getCallbacks() to HttpTask.run, so
 * every state change arrives through that adapter.
 */
package com.oblaren.download;

public abstract class DownloadTask
{
    private final RequestConfig config;
    private final Object tag;
    /**
     * Created once per task and handed out by getCallbacks; it writes state, contentLength and
     * bytesReceived directly.
     */
    private DownloadCallbacks callbacks = new TaskCallbacks(this);
    // 0 created, 1 starting, 2 has response, 4 got size, 8 in progress,
    // 240 success, 241 cancelled, 242 failed, 244 rejected
    private int state = 0;

    /**
     * Package-private so TaskCallbacks can reset and update it; it is reset to 0 at each start.
     */
    long contentLength = 0;
    long bytesReceived = 0;

    private int pendingState = -1;

    protected DownloadTask(RequestConfig config, Object tag)
    {
        super();
        assert config != null;
        this.config = config;
        this.tag = tag;
    }

    final void setState(int newState)
    {
        this.state = newState;
    }

    ///////////////
    // Callbacks //
    ///////////////

    protected void onStart(Object tag) {}

    protected abstract boolean onContentLength(Object tag, long contentLength);
    protected abstract boolean onResponse(Object tag, HttpResponseInfo response);
    protected abstract boolean onData(Object tag, byte[] buffer, long byteCount);

    protected void onDownloadStart(Object tag) {}

    protected void onSuccess(Object tag) {}

    protected void onCancel(Object tag) {}

    protected void onFailure(Object tag) {}

    protected void onRejected(Object tag) {}

    /////////////
    // Methods //
    /////////////

    public final RequestConfig getConfig()
    {
        return config;
    }

    public final DownloadCallbacks getCallbacks()
    {
        return callbacks;
    }

    public final Object getTag()
    {
        return tag;
    }

    public final long getContentLength()
    {
        return contentLength;
    }

    public final long getBytesReceived()
    {
        return bytesReceived;
    }

    public final String getUrl()
    {
        return getConfig().getUrl();
    }

    public final boolean isSuccessful()
    {
        // True only after the success state and when the received count matches the reported
        // length, e.g. 10000 of 10000 bytes.
        return state == 240 && (contentLength == bytesReceived);
    }
}
