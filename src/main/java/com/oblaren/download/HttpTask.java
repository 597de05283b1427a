/*
 * Runs one HTTP GET or POST described by a RequestConfig and streams the response body to a
 * DownloadCallbacks receiver. run builds a client with the configured timeout, applies a proxy for
 * some network types, and executes the request through execute. It then walks the response,
 * content length and body, calling the matching callback at each step. Each step records a result
 * code and breaks out of a single-pass loop; after cleanup, one terminal callback is chosen.
 * responseInfo is shared state written by execute and read by run.
 */
package com.oblaren.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpTask
{
    private final RequestConfig config;
    /**
     * Set by execute after each request and passed to onResponse; null when no response came back.
     */
    private HttpResponseInfo responseInfo = null;

    public HttpTask(RequestConfig config)
    {
        super();
        assert config != null;
        this.config = config;
    }

    private final HttpResponse executeGet(HttpClient client) throws IOException
    {
        final List params = config.getParams(); // non-null
        HttpGet get;
        // With no params the URL is used as is; otherwise pairs are form-encoded in UTF-8 and
        // appended after '?', e.g. a=1 and b=x y give url?a=1&b=x+y.
        if (params == null || params.isEmpty()) {
            get = new HttpGet(config.getUrl());
        }
        else {
            final String paramString = URLEncodedUtils.format(params, "UTF-8");
            get = new HttpGet(config.getUrl() + "?" + paramString);
        }
        return client.execute(get);
    }

    private final HttpClient createClient()
    {
        BasicHttpParams clientParams = new BasicHttpParams();
        // The same millisecond timeout bounds both connecting and each socket read.
        HttpConnectionParams.setConnectionTimeout(clientParams, config.getTimeout());
        HttpConnectionParams.setSoTimeout(clientParams, config.getTimeout());
        return new DefaultHttpClient(clientParams);
    }

    private void applyProxy(Context ctx, HttpClient client)
    {
        HttpHost proxy = null;
        // Only two NetworkType values route through a fixed proxy on port 80; for any other type
        // the client connects directly.
        NetworkType netType = NetworkUtils.getNetworkType(ctx);
        if (netType.equals(NetworkType.TYPE_CM_CU_WAP) || netType.equals(NetworkType.TYPE_CT_WAP)) {
            if (netType.equals(NetworkType.TYPE_CT_WAP)) {
                proxy = new HttpHost("10.0.0.200", 80);
            } else {
                proxy = new HttpHost("10.0.0.172", 80);
            }
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    private final HttpResponse executePost(HttpClient client) throws IOException
    {
        HttpPost post = new HttpPost(config.getUrl());
        final List params = config.getParams(); // non-null
        // Params become a UTF-8 form-encoded request body; with none, the POST is sent without an
        // entity.
        if (params != null && !params.isEmpty()) {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        }
        return client.execute(post);
    }

    private final HttpResponse execute(HttpClient client) throws IOException
    {
        // Cleared first so a failed or null execution does not leave the previous response's info
        // behind.
        responseInfo = null;
        HttpResponse result;
        if (config.isPost()) {
            result = executePost(client);
        }
        else {
            result = executeGet(client);
        }
        if (result != null) {
            responseInfo = new HttpResponseInfo(result);
        }
        return result;
    }

    /**
     * Result codes: 0 complete, -1 cancelled, -2 failed, -3 rejected by a callback.
     *
     * @return true if the remote entity was completely downloaded
     */
    public final boolean run(Context ctx, Object tag, DownloadCallbacks callbacks, CancelCheck cancelCheck)
    {
        assert callbacks != null;
        assert cancelCheck != null;

        HttpClient client = createClient();
        HttpResponse response;
        // Body is read in chunks of at most 4096 bytes; onData gets the count actually read, so
        // only that prefix of buffer is valid.
        byte[] buffer = new byte[4096];
        // Every exit path from the loop overwrites it, so 0 at the end means the stream reached
        // its end.
        int lastResult = 0;

        InputStream downStream = null;

        try {
            applyProxy(ctx, client);
            // Fires before the first cancel check, so onStart runs even for a task cancelled while
            // queued.
            callbacks.onStart(tag);
            long byteCount;
            // Runs once; break jumps straight to cleanup and result dispatch from any step.
            do {
                // Cancellation is polled before and after each blocking call (execute, getEntity,
                // getContent) and before every read; a read already in progress is not
                // interrupted.
                if (cancelCheck.isCancelled()) {
                    lastResult = -1;
                    break;
                }

                response = execute(client);
                if (cancelCheck.isCancelled()) {
                    lastResult = -1;
                    break;
                }

                if (response == null) {
                    lastResult = -2;
                    break;
                }

                if (!callbacks.onResponse(tag, this.responseInfo)) {
                    lastResult = -3;
                    break;
                }

                HttpEntity httpEntity = response.getEntity();
                if (cancelCheck.isCancelled()) {
                    lastResult = -1;
                    break;
                }

                if (httpEntity == null) {
                    lastResult = -2;
                    break;
                }

                final long contentLength = httpEntity.getContentLength();

                // A length above Integer.MAX_VALUE is treated as failure before onContentLength
                // sees it.
                if (contentLength > Integer.MAX_VALUE) {
                    lastResult = -2;
                    break;
                }

                if (!callbacks.onContentLength(tag, contentLength)) {
                    lastResult = -3;
                    break;
                }

                downStream = httpEntity.getContent();
                if (cancelCheck.isCancelled()) {
                    lastResult = -1;
                    break;
                }

                if (downStream == null) {
                    lastResult = -2;
                    break;
                }

                callbacks.onDownloadStart(tag);

                do {
                    if (cancelCheck.isCancelled()) {
                        lastResult = -1;
                        break;
                    }
                    byteCount = downStream.read(buffer);

                    if (byteCount == -1) {
                        lastResult = 0;
                        break;
                    }
                    // Every chunk read is delivered before the next cancel check.
                    if (!callbacks.onData(tag, buffer, byteCount)) {
                        lastResult = -3;
                        break;
                    }
                } while (true);
            } while (false);
        }
        catch (ClientProtocolException cpe) {
            // Every exception type caught here and below maps to -2, which dispatches onFailure.
            lastResult = -2;
        }
        catch (final IOException ioe) {
            lastResult = -2;
        }
        catch (final IllegalStateException ise) {
            lastResult = -2;
        }
        catch (final Exception e) {
            lastResult = -2;
        }
        finally {
            // The content stream is closed only after a complete read
            if (downStream != null && lastResult == 0) {
                try {
                    downStream.close();
                } catch (final IOException e) {
                }
            }
            // Releases the client's connections on every outcome; client is non-null here because
            // createClient returns a new instance.
            if (client != null) client.getConnectionManager().shutdown();
        }

        // Exactly one terminal callback fires: 0 gives onSuccess and true, -3 onRejected, -1
        // onCancel, and -2 falls to onFailure.
        switch (lastResult) {
        case 0:
            callbacks.onSuccess(tag);
            return true;

        case -3:
            callbacks.onRejected(tag);
            break;

        case -1:
            callbacks.onCancel(tag);
            break;

        default:
            callbacks.onFailure(tag);
            break;
        }
        return false;
    }
}
