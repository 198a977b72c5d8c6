/*
 * Decodes an image file in two passes: a bounds-only pass reads its size without allocating
 * pixels, then a second pass decodes it subsampled by the largest power of two that still leaves
 * the width at least 480 and the height at least 800.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	/**
	 * Decodes the image file scaled down by a power of two to about 480x800.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles only while halving again keeps both sides at or above the target. For a
		// 2000x3000 file: 1000 and 1500 pass, giving 2; then 500 passes but 750 is under 800, so
		// the loop stops at 2 and the result is 1000x1500.
		while (options.outWidth / (inSampleSize * 2) >= 480 && options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
