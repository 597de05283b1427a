/*
 * Static file helpers (copy, append, delete, create) that return false rather than throw on I/O
 * failures, plus instance methods that resolve paths under a base directory supplied by subclasses
 * through getBasePath. Every helper rejects a null or empty path up front via isEmptyPath. The
 * instance methods treat a null or empty base as an unavailable store and return null, false or
 * -1.
 */
package com.oblaren.storage;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Simple interface to a storage device or the local filesystem.
 */
public abstract class FileStore
{
    ////////////////
    // Statics //
    ////////////////

    /**
     * NOTE: Ensure correct read/write permissions are set.
     */
    public static final boolean copyFile(String srcPath, String dstPath, int bufferSize,
                                         FileCopyListener callback)
    {
        boolean isOk = false;
        // Rejects empty paths and non-positive buffer sizes without touching the filesystem.
        if (!isEmptyPath(srcPath) && !isEmptyPath(dstPath) && bufferSize > 0) {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(srcPath);
                final File outFile = new File(dstPath);
                final boolean exists = outFile.exists();
                // An existing destination is overwritten from the start; a missing one is created
                // first, and its parent directory must already exist.
                if (exists || outFile.createNewFile()) {
                    out = new FileOutputStream(outFile);
                    final byte[] buffer = new byte[bufferSize];
                    if (callback != null) {
                        callback.onStart();
                    }
                    // Copies chunk by chunk, reporting each count; with a 4096 buffer, a
                    // 10000-byte file typically reports 4096, 4096 and 1808.
                    while (true) {
                        final int bytesRead = in.read(buffer);
                        if (bytesRead != -1) {
                            out.write(buffer, 0, bytesRead);
                            if (callback != null) {
                                callback.onProgress(bytesRead);
                            }
                        }
                        else {
                            // Set at end of input, but a failing flush below resets it through the
                            // catch.
                            isOk = true;
                            break;
                        }
                    }
                    out.flush();
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
            catch (final FileNotFoundException fnfe) {
                isOk = false;
            }
            catch (final IOException ioe) {
                isOk = false;
            }
            finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (final IOException ioe) {
                }
            }
        }
        return isOk;     
    }

    public static final boolean appendBytes(String filePath, byte[] data, int length)
    {
        boolean isOk = false;
        // length must not exceed data.length; a larger value throws out of the method, since only
        // I/O exceptions are caught.
        if (!isEmptyPath(filePath) && data != null && length >= 0) {
            FileOutputStream out = null;
            try {
            	// Append mode creates the file if missing and adds after existing content; a zero
            	// length still creates it and returns true.
            	out = new FileOutputStream(filePath, true);
            	out.write(data, 0, length);
                out.flush();
            	isOk = true;
            }
            catch (final FileNotFoundException fnfe) {
            	isOk = false;
            }
            catch (final IOException ioe) {
            	isOk = false;
            }
            finally {
                try {
                	if (out != null) out.close();
                } catch (final IOException ioe) {
                }
            }
        }
        return isOk;
    }

    public static final boolean deleteFile(String filePath)
    {
        boolean isDeleted = false;
        if (!isEmptyPath(filePath)) {
            final File file = new File(filePath);
            // Only regular files are deleted; directories and missing paths give false.
            if (file.exists() && file.isFile()) {
                isDeleted = file.delete();
            }
        }
        return isDeleted;
    }

    public static final boolean createFile(String filePath)
    {
        boolean isOk = false;
        if (!isEmptyPath(filePath)) {
            final File file = new File(filePath);
            try {
                // False when the file already exists, the parent is missing, or an I/O error
                // occurs.
                isOk = file.createNewFile();
            }
            catch (final IOException ioe) {
            }
        }
        return isOk;
    }

    private static final boolean isEmptyPath(String path)
    {
        return path == null || path.length() <= 0;
    }

    ///////////////////
    // Construction //
    ///////////////////

    protected FileStore()
    {
    }

    ////////////
    // Public //
    ////////////

    /**
     * Return the base (root) path of the store. The string can
     * return null if store is inaccessible or otherwise unavailable.
     */
    public abstract String getBasePath();

    /**
     * NOTE: Does not check if file exists.
     */
    public final String joinPath(String name, String fileName)
    {
        // Example: base /base, name logs and fileName a.txt give /base/logs/a.txt; an empty name
        // or fileName is simply left out.
        String result = getBasePath();
        if (isEmptyPath(result)) {
            result = null;
        }
        else {
            if (!isEmptyPath(name)) {
                result += File.separator + name;
            }
            if (!isEmptyPath(fileName)) {
                result += File.separator + fileName;
            }
        }
        return result;
    }

    public final boolean makeDir(String name)
    {
        boolean mkdirSuccess = false;
        if (!isEmptyPath(name)) {
            String path = getBasePath();
            if (!isEmptyPath(path)) {
                // Creates one level only; false if the directory already exists or the parent is
                // missing.
                final File targetDir = new File(path + File.separator + name);
                if (!targetDir.exists()) {
                    mkdirSuccess = targetDir.mkdir();
                }
            }
        }
        return mkdirSuccess;
    }

    /**
     * In bytes.
     *
     * @return -1 if no store
     */
    public final long getAvailableSpace()
    {
        long result;
        final String path = getBasePath();
        if (isEmptyPath(path)) {
            result = -1;
        }
        else {
            final StatFs stat = new StatFs(path);
            // Held as long before multiplying so large volumes do not overflow int: 1,000,000
            // blocks of 4096 bytes is 4,096,000,000.
            final long bytesPerBlock = stat.getBlockSize();
            final long numAvailableBlocks = stat.getAvailableBlocks();
            result = numAvailableBlocks * bytesPerBlock;
        }
        return result;
    }
}
