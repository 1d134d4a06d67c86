/*
 * Callback that receives the video and audio durations with the frame size, plus a maximum time
 * and the current play time.
 */
package com.zaltatro.coolshot.callback;

import com.zaltatro.coolshot.framework.callback.EventCallback;

public interface VideoPlayCallback extends EventCallback {

	void onPlayVideoInfo(int videoDuration, long audioDuration,
			int width, int height);
    void onMaxTime(long maxTime);

    void onPlayTime(long playTime);

}
