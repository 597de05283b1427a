/*
 * Immutable description of one request: URL, GET or POST, timeout, and a mutable parameter list
 * that HttpTask encodes into the query or body.
 */
package com.oblaren.download;

import java.util.LinkedList;
import java.util.List;

public final class RequestConfig
{
    private final String url;
    private final boolean usePost;
    /**
     * Starts empty and is never null; elements must be NameValuePair objects because HttpTask
     * hands the list to URLEncodedUtils and UrlEncodedFormEntity.
     */
    private final List params = new LinkedList();
    private final int timeout;

    public RequestConfig(String url, boolean post, int timeout)
    {
        super();
        checkUrl(url);
        assert timeout > 0;
        this.url = url;
        this.usePost = post;
        this.timeout = timeout;
    }

    private final void checkUrl(String url)
    {
        assert url != null && url.length() > 0;
    }

    public final String getUrl()
    {
        return url;
    }

    public final boolean isPost()
    {
        return usePost;
    }

    public final List getParams()
    {
        return params;
    }

    public final int getTimeout()
    {
        return timeout;
    }
}
