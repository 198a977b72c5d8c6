// Stand-in for the Aliyun OSS Android SDK 1.x OSSBucket: names a bucket.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
	private String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
}
