/*
 * onStartCommand only checks the extra and returns; the worker thread saves the file, launches the
 * installer and ends the service whether or not that worked.
 */
package cn.com.tortalix.ecare.gzsrm.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

import cn.com.tortalix.ecare.gzsrm.common.AsyncImageLoader;

/**
 * Downloads the APK at extra "apkurl" in the background, opens the package installer on it and
 * stops.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent is treated like a missing extra.
		final String apkUrl = intent == null ? null : intent.getStringExtra("apkurl");
		if (apkUrl == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread() {
			@Override
			public void run() {
				File dir = getExternalFilesDir(null);
				// The external files dir can be null when shared storage is unavailable, so the
				// cache dir stands in.
				File apk = new File(dir != null ? dir : getCacheDir(), "update.apk");
				try {
					AsyncImageLoader.save(apkUrl, apk);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Required when starting an activity from a Service context.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					// Any failure in saving or launching deletes the partial file.
					apk.delete();
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
