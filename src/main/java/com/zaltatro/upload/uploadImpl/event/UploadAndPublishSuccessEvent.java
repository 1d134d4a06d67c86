package com.zaltatro.upload.uploadImpl.event;

/**
 * 发布成功
 */
public class UploadAndPublishSuccessEvent {
}
