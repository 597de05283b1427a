/*
 * FileStore rooted at the app's private files directory, resolved once in the constructor to an
 * absolute path.
 */
package com.oblaren.storage;

import android.content.Context;

//---------------//
// AppFilesStore //
//---------------//

public final class AppFilesStore extends FileStore
{
    /////////////
    // Members //
    /////////////

    private final String dirPath;

    //////////////////
    // Construction //
    //////////////////

    public AppFilesStore(Context context)
    {
        super();
        // getBasePath returns this fixed path for every FileStore helper.
        dirPath = context.getFilesDir().getAbsolutePath();
    }

    ////////////
    // Public //
    ////////////

    @Override
    public final String getBasePath()
    {
        return dirPath;
    }
}
