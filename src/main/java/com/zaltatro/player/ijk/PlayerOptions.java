/*
 * Applies fixed ijkplayer options. Player options turn off MediaCodec and OpenSL ES, set an
 * overlay format, allow frame dropping and stop auto-start on prepare, and further options set the
 * loop filter and reconnection.
 */
package com.zaltatro.player.ijk;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerOptions {

	public static void applyOptions(IjkMediaPlayer ijkMediaPlayer) {
		
		ijkMediaPlayer.setOption(4, "mediacodec", 0L);
		ijkMediaPlayer.setOption(4, "overlay-format", 842225234L);
		ijkMediaPlayer.setOption(4, "framedrop", 5L);//是否允许丢帧
		
		ijkMediaPlayer.setOption(4, "opensles", 0L);
		
		ijkMediaPlayer.setOption(4, "start-on-prepared", 0L);
		ijkMediaPlayer.setOption(2, "skip_loop_filter", 0L);
		ijkMediaPlayer.setOption(1, "reconnect", 1L);
	}
}
