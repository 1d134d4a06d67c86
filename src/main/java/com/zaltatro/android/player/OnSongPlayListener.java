/*
 * Lazily created singleton that, on each song-play callback, sends a report and builds a string
 * map of fixed labels plus the song's name, its user's name and its id. A source code adds a local
 * or network label, and the map is then passed to ParamSetter with the application context. Calls
 * with a null song or user only log an error.
 */
package com.zaltatro.android.player;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.param.ParamSetter;
import com.dalvotix.client.model.Song;

import java.util.HashMap;

/**
 * 封装播放接口回调方法
 */
public class OnSongPlayListener implements IOnSongPlayListener {

	private static OnSongPlayListener onSongPlayListener;

	private OnSongPlayListener() {

	}

	public static OnSongPlayListener getInstance() {
		if (onSongPlayListener == null) {
			onSongPlayListener = new OnSongPlayListener();
		}
		return onSongPlayListener;
	}

	@Override
	public void onSongPlay(int source, Song song) {
		// 上报播放统计，拿不到song或其用户对象的时候报错
		if (song == null || song.getUser() == null) {
			KGLog.e("info", "播放回调的song实体为null或者歌曲user为null");
			return;
		}
		EventReporter.report(MyApplication.getContext());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "PlaySong");
		params.put("b", "播放");
		params.put("fa", "点击或自动换到下一首");
		params.put("sap", "0");
		params.put("sty", "音频");
		params.put("sn", song.getName());
		params.put("sar", song.getUser().getName());
		params.put("fs", "成功");
		params.put("sh", String.valueOf(song.getId()));
		// Codes 524289 and 524290 both give the local label and 524292 the network one; any other
		// code leaves no "pt" entry in the map.
		switch (source) {
		case 524289:
			params.put("pt", "本地播放");
			break;
		case 524290:
			params.put("pt", "本地播放");
			break;
		case 524292:
			params.put("pt", "网络播放");
			break;
		}
		ParamSetter.attachParams(MyApplication.getContext(), params);
	}
}
