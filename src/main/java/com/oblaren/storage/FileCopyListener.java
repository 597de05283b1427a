/*
 * Receives start, per-chunk byte counts, and finish from FileStore.copyFile.
 */
package com.oblaren.storage;

public interface FileCopyListener
{
    public void onStart();
    public void onProgress(long byteCount);
    public void onFinish();
}
