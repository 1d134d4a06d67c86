/*
 * Event carrying a state-change action string, with two integer type codes declared beside it.
 */
package com.zaltatro.android.player;

public class NotifyPlayStateEvent {

	public static final int TYPE_COUNT = 257;// 计数器为1的时候
	public static final int TYPE_LEVEL = 258;// 音频音量回调
	public String action;// 状态变更的动作

	public NotifyPlayStateEvent(String action) {
		this.action = action;
	}
}
