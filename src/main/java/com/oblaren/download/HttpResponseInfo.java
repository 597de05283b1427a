/*
 * Snapshot of an HTTP response status line (protocol, version, reason phrase, status code), taken
 * once at construction so it outlives the response; only the status code is exposed.
 */
package com.oblaren.download;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;

public final class HttpResponseInfo
{
    private final int versionMajor;
    private final int versionMinor;
    private final String protocol;
    private final String versionString;
    private final String reasonPhrase;
    private final int statusCode;

    /**
     * Reads every field from the response's status line, so the response must carry one.
     */
    public HttpResponseInfo(HttpResponse response)
    {
        super();
        ProtocolVersion protocolVersion = response.getStatusLine().getProtocolVersion();
        versionMajor = protocolVersion.getMajor();
        versionMinor = protocolVersion.getMinor();
        protocol = protocolVersion.getProtocol();
        versionString = response.getStatusLine().getProtocolVersion().toString();
        reasonPhrase = response.getStatusLine().getReasonPhrase();
        statusCode = response.getStatusLine().getStatusCode();
    }

    public final int getStatusCode()
    {
        return statusCode;
    }
}
