package com.oblaren.lib.util.storage;

import android.os.Environment;

import com.oblaren.storage.FileStore;

//-----------------//
// SecureFileStore //
//-----------------//

/**
 * A store at the root of the SD card (external storage).
 */
public final class SecureFileStore extends FileStore
{
    //////////////////
    // Construction //
    //////////////////

    public SecureFileStore()
    {
        super();
    }

    ////////////
    // Public //
    ////////////

    /**
     * Asked at every call, since the card can be mounted and removed while the store lives.
     *
     * @return null when no card is mounted
     */
    @Override
    public final String getBasePath()
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
