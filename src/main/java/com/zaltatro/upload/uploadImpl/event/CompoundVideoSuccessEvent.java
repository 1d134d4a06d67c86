package com.zaltatro.upload.uploadImpl.event;

/**
 * 合并视频结束
 */
public class CompoundVideoSuccessEvent {
}
