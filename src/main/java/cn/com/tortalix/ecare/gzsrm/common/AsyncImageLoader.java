package cn.com.tortalix.ecare.gzsrm.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					tmp.renameTo(file);
				} catch (Exception e) {
					tmp.delete();
				}
			}
		}.start();
	}
}
