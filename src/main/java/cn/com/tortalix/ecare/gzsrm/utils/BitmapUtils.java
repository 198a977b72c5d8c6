/*
 * Turns text into a bitmap by asking zxing for a bit matrix and painting each module as a black or
 * white pixel.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BitmapUtils {

	/**
	 * Encodes content as a black-on-white code: a 300x300 QR code, or a 600x200 bar code for other
	 * formats such as CODE_128.
	 */
	public static Bitmap qr_code(String content, BarcodeFormat format) throws WriterException {
		boolean square = format == BarcodeFormat.QR_CODE;
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, square ? 300 : 600, square ? 300 : 200);
		// Sizes are read back from the matrix, so the pixel array always matches what the writer
		// returned.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major fill: with width 300, point x 5, y 2 lands at index 605.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
