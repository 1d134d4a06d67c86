/*
 * Event that wraps one VideoFuncEntity in a public field.
 */
package com.zaltatro.svedit.event;

import com.zaltatro.svedit.entity.VideoFuncEntity;

public class VideoFuncMessage {
	public VideoFuncEntity func;

	public VideoFuncMessage(VideoFuncEntity func) {
		this.func = func;
	}
}
