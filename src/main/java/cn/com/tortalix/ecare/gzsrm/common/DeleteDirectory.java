/*
 * Recurses depth-first, emptying each folder before deleting it. For a plain file listFiles gives
 * null, so only the file itself is deleted.
 */
package cn.com.tortalix.ecare.gzsrm.common;

import java.io.File;

/**
 * Deletes a folder with everything in it.
 */
public class DeleteDirectory {

	private static DeleteDirectory deleteDirectory = new DeleteDirectory();

	public static DeleteDirectory getDeleteDirectory() {
		return deleteDirectory;
	}

	public void deleteSDCardFolder(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteSDCardFolder(f);
			}
		}
		dir.delete();
	}
}
