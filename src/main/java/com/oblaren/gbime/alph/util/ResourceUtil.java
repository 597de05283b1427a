package com.oblaren.gbime.alph.util;

import android.content.res.Resources;

import java.io.InputStream;

/**
 * some basically operation for resource reading
 */
public final class ResourceUtil {
	/**
	 * read all data from a static file  from resource;
	 *  
	 */
	public static byte[] readRawResource(Resources res, int resId) {
		// Returns null when the resource cannot be opened, reports 0 available bytes or hits end
		// of stream. Errors print a stack trace.
		byte[] data = null;

		try {
			// Open the data file.
			InputStream input = res.openRawResource(resId);

			if (input != null) {
				try {
					// Read file's whole bytes.
					int dataLen = input.available();

					// The buffer is sized from available(), and only that many bytes are read.
					if (dataLen > 0) {
						data = new byte[dataLen];

						if (input.read(data, 0, dataLen) != -1) {
							return data;
						}
					}
				} finally {
					input.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
