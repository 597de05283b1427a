package com.oblaren.download;

public interface GBNetStateCallback
{
    /**
     * Receives the result of NetworkUtils.checkUrl: 0 reachable, -1 no network, -2 bad URL,
     * -3 other status or I/O failure.
     */
    public void onState(int state);
}
