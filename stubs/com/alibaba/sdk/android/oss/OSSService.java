// Stand-in for the Aliyun OSS Android SDK 1.x OSSService: hands out bucket and object handles.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public interface OSSService {
	OSSBucket getOssBucket(String bucketName);

	OSSData getOssData(OSSBucket bucket, String key);
}
