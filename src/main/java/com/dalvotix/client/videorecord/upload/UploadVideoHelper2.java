/*
 * Inserts an upload row through the application's upload manager and stores the returned row id,
 * cast to int, in recordId.
 */
package com.dalvotix.client.videorecord.upload;

import com.dalvotix.client.MyApplication;

public class UploadVideoHelper2 {
    public static void refreshUploadId(UploadVideoInfo uploadInfo) {
        int rowId = (int) MyApplication.getMyApplication().getUploadVideoManager().insertUpload(uploadInfo.toContentValues());
        uploadInfo.recordId = rowId;
    }
}
