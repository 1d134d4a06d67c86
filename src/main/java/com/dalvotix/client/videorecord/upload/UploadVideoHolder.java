/*
 * Holds one upload task's UploadVideoInfo in a public, reassignable field.
 */
package com.dalvotix.client.videorecord.upload;

/**
 * 用于描述每个上传的任务
 */
public class UploadVideoHolder {
    public UploadVideoInfo info;

    public UploadVideoHolder(UploadVideoInfo info) {
        this.info = info;
    }

}
