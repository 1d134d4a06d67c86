package com.zaltatro.framework.upload.provider;

/**
 * 上传列表有变化（状态更新、删除）时通过 EventBus 发出的事件
 */
public class UploadEvent {
}
