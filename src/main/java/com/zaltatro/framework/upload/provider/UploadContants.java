package com.zaltatro.framework.upload.provider;

import android.net.Uri;

public class UploadContants {

	// The authority for the upload provider
	public static final String AUTHORITY = "com.dalvotix.client.uploads1";

	// 单首歌上传id表
	public static final Uri SINGLE_UPLOAD_URI = Uri
			.parse("content://com.dalvotix.client.uploads1/single_uploads");

	// 所有歌曲的id
	public static final Uri ROW_STATE_URI = Uri
			.parse("content://com.dalvotix.client.uploads1/row_state");

	public static final String ISUPLOADSTATE = "isUploadState";

	public static final int HAS_PROGRESS_UPDATE = 0;
	public static final int HAS_ROW_UPDATE = 1;
	public static final int HAS_STATE_UPDATE = 2;

	/**
	 * 没有网络
	 */
	public final static int STATUS_NO_NETWORK = 198;
	/**
	 * 2g,3g网络
	 */
	public final static int STATUS_2g_3g_NETWORK = 195;

	/**
	 * The upload has been started and not yet finished.
	 */
	public final static int STATUS_RUNNING = 192;

	/**
	 * The request has been received but not yet acted upon.
	 */
	public final static int STATUS_PENDING = 190;

	/**
	 * The upload was paused.
	 */
	public final static int STATUS_PAUSED = 450;

	/**
	 * The upload was canceled.
	 */
	public final static int STATUS_CANCELED = 490;

	/**
	 * The upload has successfully completed.
	 */
	public final static int STATUS_SUCCESS = 200;
	/**
	 * The request could not be processed.
	 */
	public final static int STATUS_BAD_REQUEST = 400;

}
