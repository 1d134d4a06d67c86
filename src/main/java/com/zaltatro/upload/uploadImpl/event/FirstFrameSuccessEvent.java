package com.zaltatro.upload.uploadImpl.event;

/**
 * 制作封面结束
 */
public class FirstFrameSuccessEvent {
}
