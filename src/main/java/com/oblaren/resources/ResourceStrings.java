package com.oblaren.resources;

import android.content.Context;
import android.content.res.Resources;

/**
 * Methods for accessing string resources in a context.
 */
public final class ResourceStrings
{
    /////////////////////////
    // Ancillary Functions //
    /////////////////////////

    public static int getResourceId(Resources resources, String filePackage, String type, String name)
    {
        // -1 marks an empty name; getIdentifier itself returns 0 when no resource matches.
        int result = -1;
        if (isNonEmpty(name)) {
            try {
                result = resources.getIdentifier(name, type, filePackage);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Return a string resource of the context's package by name.
     */
    public static String getStringByName(Context context, String resourceName)
    {
        return getStringFromResources(context.getResources(), context.getPackageName(), resourceName);
    }

    /**
     * Return a string resource by name, or null if it is not found.
     */
    public static String getStringFromResources(Resources resources, String filePackage, String resourceName)
    {
        String result = null;
        final int resourceId = getResourceId(resources, filePackage, "string", resourceName);
        // The positive check rejects both not-found values, -1 and 0.
        if (resourceId > 0) {
            try {
                // Lookup errors, even out of memory, yield null instead of propagating.
                result = resources.getString(resourceId);
            }
            catch (final Exception e) {
            }
            catch (final OutOfMemoryError oom) {
            }
        }
        return result;
    }

    //----------------//
    // Miscellaneous  //
    //----------------//

    private static final boolean isNonEmpty(String s)
    {
        return s != null && s.length() > 0;
    }
}
