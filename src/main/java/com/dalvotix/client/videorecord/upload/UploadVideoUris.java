/*
 * Content URIs for the provider's upload table and for its row_state change poll.
 */
package com.dalvotix.client.videorecord.upload;

import android.net.Uri;

public class UploadVideoUris {
    public static final Uri SINGLE_UPLOADS_URI = Uri.parse("content://com.dalvotix.client.uploadsvideo/single_uploads");
    public static final Uri ROW_STATE_URI = Uri.parse("content://com.dalvotix.client.uploadsvideo/row_state");

}
