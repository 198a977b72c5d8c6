// Stand-in for the Aliyun OSS Android SDK 1.x OSSData: an object whose upload() writes its bytes to a local file.
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OSSData {
	private File file;
	private byte[] data;
	private String contentType;

	public OSSData(File file) {
		this.file = file;
	}

	/**
	 * contentType goes unused in this stub; OSS stores it as the object's Content-Type.
	 */
	public void setData(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	public void upload() throws IOException {
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
