/*
 * A process-wide singleton that forwards every IUploadInterface call to the implementation handed
 * to register, so callers reach the app's buckets, auth and publish task through one object.
 */
package com.zaltatro.api.upload;

import com.zaltatro.task.Task;

public class SvUploadConfig implements IUploadInterface {

	private IUploadInterface mUploadInterface;

	private volatile static SvUploadConfig mInstance = null;

	/**
	 * Double-checked locking on the volatile field builds exactly one instance even when threads
	 * race.
	 */
	public static SvUploadConfig getInstance() {
		if (mInstance == null) {
			synchronized (SvUploadConfig.class) {
				if (mInstance == null) {
					mInstance = new SvUploadConfig();
				}
			}
		}
		return mInstance;
	}

	/**
	 * This must run before any getter, because each getter calls through the delegate without a
	 * null check.
	 */
	public void register(IUploadInterface uploadInterface) {
		mUploadInterface = uploadInterface;
	}

	@Override
	public String getUploadImgBucket() {
		return mUploadInterface.getUploadImgBucket();
	}

	@Override
	public String getUploadVideoBucket() {
		return mUploadInterface.getUploadVideoBucket();
	}

	@Override
	public String getUploadAuth(String bucket, int type) {
		return mUploadInterface.getUploadAuth(bucket, type);
	}

	@Override
	public Task getPublishTask() {
		return mUploadInterface.getPublishTask();
	}
}
