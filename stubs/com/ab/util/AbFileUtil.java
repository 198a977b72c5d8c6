// Stand-in for the AndBase framework's AbFileUtil: the folder for downloaded/taken images.
package com.ab.util;

import java.io.File;

import android.os.Environment;

public class AbFileUtil {
	/** Returns the image folder on external storage, created if missing, or null when storage is unavailable. */
	public static String getDefaultImageDownPathDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "ecare/images");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}
}
