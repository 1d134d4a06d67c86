/*
 * Lists what the app supplies for uploads: image and video buckets, an auth string per bucket and
 * type, and the publish task.
 */
package com.zaltatro.api.upload;

import com.zaltatro.task.Task;

public interface IUploadInterface {

	int MEDIA_TYPE = 1;

	int IMG_TYPE = 2;

	String getUploadImgBucket();

	String getUploadVideoBucket();

	String getUploadAuth(String bucket, int type);

	Task getPublishTask();
}
