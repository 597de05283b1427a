package com.oblaren.download.util.storage;

import android.os.Environment;

import java.io.File;

/**
 * Names files in a folder of the external storage: the value of a key is the path of the file
 * called so in that folder.
 */
public final class KeyValueStore {
	/**
	 * Makes the folder on external storage; does nothing when none is mounted.
	 */
	public void init(String dir) {
		File root = externalRoot();
		if (root != null) {
			new File(root, dir).mkdirs();
		}
	}

	/**
	 * @return the path of fileName in dir on external storage, null when none is mounted
	 */
	public String getValue(String dir, String fileName) {
		File root = externalRoot();
		if (root == null) {
			return null;
		}
		return new File(new File(root, dir), fileName).getAbsolutePath();
	}

	private static File externalRoot() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory();
	}
}
