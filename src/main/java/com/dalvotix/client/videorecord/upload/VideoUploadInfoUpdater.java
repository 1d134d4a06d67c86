/*
 * Inserts an upload record built from the info's content values through the application's upload
 * manager, and stores the returned id, cast to int, in recordId.
 */
package com.dalvotix.client.videorecord.upload;

import com.dalvotix.client.MyApplication;

public class VideoUploadInfoUpdater {

    /**
     * 插入上传记录并保存记录id
     */
    public static void updateUploadState(UploadVideoInfo uploadInfo) {
        uploadInfo.recordId = (int) MyApplication.getMyApplication().getUploadVideoManager().insertUpload(uploadInfo.toContentValues());
    }
}
