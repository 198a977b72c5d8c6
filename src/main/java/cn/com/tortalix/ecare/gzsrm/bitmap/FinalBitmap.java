/*
 * create is synchronized, so concurrent first calls still build only one instance, which every
 * later call returns.
 */
package cn.com.tortalix.ecare.gzsrm.bitmap;

import android.content.Context;

/**
 * Application-wide image loader handle; create returns the one instance.
 */
public class FinalBitmap {

	private static FinalBitmap mFinalBitmap;

	public static synchronized FinalBitmap create(Context ctx) {
		if (mFinalBitmap == null) {
			mFinalBitmap = new FinalBitmap();
		}
		return mFinalBitmap;
	}
}
