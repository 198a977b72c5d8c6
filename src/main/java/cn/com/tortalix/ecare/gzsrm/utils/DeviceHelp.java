/*
 * Wraps a context to read this app's own versionCode from PackageManager.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceHelp {

	private Context context;

	public DeviceHelp(Context context) {
		this.context = context;
	}

	/**
	 * The installed app's versionCode as text.
	 */
	public String getPackageVersionCode() {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// Should the app's own package not be found, "0" is returned instead of an exception.
			return "0";
		}
	}
}
