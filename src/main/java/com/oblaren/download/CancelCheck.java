/*
 * Polled by HttpTask.run between steps; returning true stops the transfer and ends in onCancel.
 */
package com.oblaren.download;

public interface CancelCheck
{
    public boolean isCancelled();
}
