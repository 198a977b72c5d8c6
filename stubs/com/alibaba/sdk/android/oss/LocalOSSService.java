// Stand-in for the Aliyun OSS service: stores objects as files <root>/<bucket>/<key> on this device.
package com.alibaba.sdk.android.oss;

import java.io.File;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class LocalOSSService implements OSSService {
	private File root;

	public LocalOSSService(File root) {
		this.root = root;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSData getOssData(OSSBucket bucket, String key) {
		return new OSSData(new File(new File(root, bucket.getBucketName()), key));
	}
}
