package com.oblaren.gbime.alph.util;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * File operation tools, include read and write functions
 */
public final class FileUtil {
	/**
	 * save byte array data to target path
	 */
	public static boolean writeBytes(String realPath, byte[] bytes) {
		// An existing file is overwritten. Any failure, including null bytes, prints the stack
		// trace and returns false.
		try {
			FileOutputStream fos = new FileOutputStream(realPath);
			try {
				fos.write(bytes, 0, bytes.length);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	/**
	 * read a file's data as bytes[] from target path
	 */
	public static byte[] readBytes(String filename) {
		// Returns null for a missing, unreadable or empty file, so callers cannot tell these cases
		// apart.
		byte[] data = null;

		try {
			RandomAccessFile raf = new RandomAccessFile(filename,"r");

			try {
				// Read file's whole bytes.
				int dataLen = (int)raf.length();

				if (dataLen > 0) {
					data = new byte[dataLen];

					// The whole file is requested in one read call, and the result is only checked
					// against -1.
					if (raf.read(data, 0, dataLen) != -1) {
						return data;
					}
				}
			} finally {
				raf.close();
			}
		} catch (Exception e) {
		}

		return null;
	}
}
