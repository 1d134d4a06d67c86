/*
 * Holds two content URIs under one provider authority: one for single upload rows, one for row
 * state.
 */
package com.dalvotix.client.videorecord.upload;

import android.net.Uri;

public class UploadVideoContract {
	public static final Uri uploadsUri = Uri.parse("content://com.dalvotix.client.uploadsvideo/single_uploads");
	public static final Uri rowStateUri = Uri.parse("content://com.dalvotix.client.uploadsvideo/row_state");
}
