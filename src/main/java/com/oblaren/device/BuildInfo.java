package com.oblaren.device;

import android.os.Build;

/**
 * Facade to wrap queries to android.os.Build
 */
final public class BuildInfo
{
    /////////////////////////
    // Public SDK Versions //
    /////////////////////////

    //
    // @see 'Build.VERSION_CODES'
    //

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /////////////
    // Methods //
    /////////////

    public static boolean isHoneycombOrLater()
    {
        // True on API level 11 and above; reads the same value that SDK_INT holds.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
