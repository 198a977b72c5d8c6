/*
 * loadImageS starts a new thread per call. That thread uses the blocking static save to fetch into
 * a .tmp file beside the target, then renames it.
 */
package cn.com.tortalix.ecare.gzsrm.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.tortalix.ecare.gzsrm.utils.IO;

/**
 * Downloads a file in the background into the app's files directory.
 */
public class AsyncImageLoader {

	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Saves url to getFilesDir()/fileName. It is written to a temporary file first, so a failed
	 * download leaves any earlier copy in place.
	 */
	public void loadImageS(final String fileName, final String url) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(context.getFilesDir(), fileName);
				File tmp = new File(context.getFilesDir(), fileName + ".tmp");
				try {
					save(url, tmp);
					tmp.renameTo(file);
				} catch (Exception e) {
					tmp.delete();
				}
			}
		}.start();
	}

	/** Downloads url into file (blocking). */
	public static void save(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and thirty per read, so a stalled server ends in an exception
		// rather than a thread that waits forever.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		byte[] data = IO.readData(conn.getInputStream());
		conn.disconnect();
		// A null from IO.readData is treated as failure and thrown before the file is opened.
		if (data == null)
			throw new IOException("download failed: " + url);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
