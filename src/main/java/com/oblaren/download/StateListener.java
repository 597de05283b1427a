/*
 * Declares a callback that receives a new integer state value.
 */
package com.oblaren.download;

public interface StateListener
{
    public void onStateChanged(int newState);
}
