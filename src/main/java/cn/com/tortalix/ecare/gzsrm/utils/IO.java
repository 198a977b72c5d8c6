/*
 * Static helpers that read a stream or reader fully into memory and then close it. Results come
 * back as bytes, UTF-8 text or a decoded Bitmap. Read and decode errors are swallowed and return
 * null, so callers must treat null both as failure and as missing input.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * 读取机
 * 
 */
public class IO {
	/**
	 * A shared zero-length array. readData does not return it; readData returns null instead.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	public static final Charset UTF_8 = Charset.forName("UTF-8");

	private IO() {
	}

	/**
	 * 关闭流(stream)
	 * 
	 * @param closeable
	 */
	public static void close(Closeable closeable) {
		// Accepts null, and any error from close is ignored.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 读取出输入流(InputStream)中的二进制数据(byte[])</br> 不用用于读取大数据量的文件
	 * 
	 * @param in
	 */
	public static byte[] readData(InputStream in) {
		// data stays null when in is null or a read fails. Bytes read before the failure are
		// discarded.
		byte[] data = null;
		if (in != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int i = -1;
			try {
				// Reads in chunks of up to 1024 bytes. For example, a 2500-byte stream usually
				// arrives as 1024, 1024 and 452 bytes, after which read returns -1.
				while ((i = in.read(buffer)) != -1) {
					out.write(buffer, 0, i);
				}
				data = out.toByteArray();
			} catch (IOException e) {
			} finally {
				// The stream is closed on success and on failure alike, so the caller must not use
				// it afterwards.
				close(in);
			}
		}
		return data;
	}

	/**
	 * 读取出输入流(InputStream)中的文本中(String)</br> 不用用于读取大文本文件
	 * 
	 * @param in
	 */
	public static String readString(InputStream in) {
		// Always decodes as UTF-8, whatever encoding the source uses.
		return in == null ? null : readString(new InputStreamReader(in, UTF_8));
	}

	/**
	 * 读取出输入流(Reader)中的文本中(String)</br> 不用用于读取大文本文件
	 * 
	 * @param reader
	 */
	public static String readString(Reader reader) {
		String data = null;
		if (reader != null) {

			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			int i = -1;
			try {
				while ((i = reader.read(buffer)) != -1) {
					sb.append(buffer, 0, i);
				}
				data = sb.toString();
			} catch (IOException e) {
			} finally {
				close(reader);
			}
		}
		return data;
	}

	/**
	 * 的到位图</br>
	 * 
	 * @param in
	 */
	public static Bitmap readBitmap(InputStream in) {
		Bitmap bitmap = null;
		if (in != null) {
			try {
				// decodeStream returns null for data it cannot decode as an image. Any exception
				// also leaves bitmap as null.
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	public static Bitmap readBitmap(AssetManager manager, String fileName){
		Bitmap bitmap = null;
		try {
			// If the asset does not exist, open throws IOException and the result is null.
			bitmap = readBitmap(manager.open(fileName));
		} catch (IOException e) {
		}
		return bitmap;
	}

}
