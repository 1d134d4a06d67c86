/*
 * Runs the same permission-then-download flow as the plain download request. The difference is
 * that permission replies to request code 3 also push a numeric state to an optional
 * StateListener. Replies to request code 10, download replies and network errors carry the same
 * logicCallback actions but report no state. A reply with code 1008, 1009 or 1010 sets the state
 * first and then chains into requestDownload for the song given to setSong.
 */
package com.dalvotix.client.songdownload;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.common.player.manager.provider.PlaybackBroadcaster;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;

import org.json.JSONObject;

/**
 * 需要解析歌曲下载权限的歌曲下载请求
 *
 */
public class SongStateDownloadRequest extends BaseLogic implements
		JsonResponseListener {

	/**
	 * May be null, in which case setState does nothing.
	 */
	private StateListener stateListener;
	private Song song;

	public SongStateDownloadRequest(String tag, LogicCallback logicCallback, StateListener l) {
		super(tag, logicCallback);
		stateListener = l;
	}

	public void setSong(Song song) {
		this.song = song;
	}

	public void requestPermission(int songId, int songTypeCode) {
		SongDownloadApi.getInstance().requestPermission(this, songId,
				songTypeCode, 3, tag);
	}

	public void requestDownloadUrl(Song song) {
		SongDownloadApi.getInstance().requestDownloadUrl(this, song, 1, tag);
	}

	/**
	 * Replies go to the anonymous listener, not onResponseJson, so no state is reported for the
	 * download step.
	 */
	public void requestDownload(int songId, int songTypeCode, final int dirId) {
		SongDownloadApi.getInstance().requestDownload(new JsonResponseListener() {

			@Override
			public void onResponseJson(JSONObject json, int request_code) {
				LogicResult lr = ResponseParser.getInstance().parse(json);
				if (lr.isSuccess()) {
					switch (lr.getReturnCode()) {
					case 1008:
					case 1009:
					case 1010:
					case 1011:
						// The return code goes in arg2 and dirId in arg1 so the caller can tell
						// which success code and directory applied.
						lr.setArg2(lr.getReturnCode());
						lr.setArg1(dirId);
						lr.setReturnObject(json.optString("data"));
						logicCallback(lr, 6);
						break;
					default:
						logicCallback(lr, 4);
					}
				} else {
					switch (lr.getReturnCode()) {
					case 1015:
						logicCallback(lr, 7);
						break;
					default:
						logicCallback(lr, 4);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error, int request_code) {
				// Qualified with the outer class name so the call reaches this class's handler
				// rather than recursing into the anonymous one.
				SongStateDownloadRequest.this
						.onErrorResponse(error, request_code);
			}
		}, songId, songTypeCode, 2, tag);
	}

	@Override
	public void onResponseJson(JSONObject json, int request_code) {
		LogicResult lr = null;
		switch (request_code) {
		case 1:// 获取下载链接
			lr = ResponseParser.getInstance().parse(json);
			if (lr.isSuccess()) {
				logicCallback(lr, 6);
			} else {
				logicCallback(lr, 4);
			}
			break;
		case 3:// 下载权限请求
			lr = ResponseParser.getInstance().parse(json);
			if (lr.isSuccess()) {
				switch (lr.getReturnCode()) {
				case 1008:
				case 1009:
					// The state is set before the download request, so the listener sees 0 for
					// codes 1008 and 1009 and 1 for 1010.
					setState(0);
					requestDownload(song.getId(), getSongTypeCode(song), 0);
					break;
				case 1010:
					setState(1);
					requestDownload(song.getId(), getSongTypeCode(song), 0);
					break;
				// Any other success code is treated as a failure, with state 4 and action 4.
				default:
					setState(4);
					logicCallback(lr, 4);
				}
			} else {
				JSONObject data = json.optJSONObject("data");
				switch (lr.getReturnCode()) {
            case 1006:
                setState(1);
							// optInt yields 0 when "gd" is absent.
							if (data != null) lr.setArg1(data.optInt("gd"));
              logicCallback(lr, 5);
              break;
            case 1005:
              // Replaces the server message before the callback; the state is set only after the
              // callback returns.
              lr.setMessage("歌曲主人未开放设铃声哦");
              logicCallback(lr, 4);
              setState(2);
              break;
            case 200049:
            case 200050:
            case 200051:
            case 200052:
            case 200053:
              // 200051 maps to state 3, 200049 to 1, and 200050, 200052 and 200053 to 4. The
              // broadcast decision below is the same for all five codes.
              if (lr.getReturnCode() == 200051) {
                setState(3);
              } else if (lr.getReturnCode() == 200049) {
                setState(1);
              } else {
                setState(4);
              }
							String msg = "", albumId = "";
							if (data != null && data.length() > 0) {
								msg = data.optString("msg");
								// Null when the key is absent, so isEmpty below rejects both a
								// missing and an empty album id. If data is null or empty, albumId
								// stays "".
								albumId = data.optString("albumId", null);
							}
							String state = lr.getMessage(), code = lr.getReturnCode() + "";
							if (!TextUtils.isEmpty(albumId)) {
								// For example, message "m", data msg "t", code 200049 and album
								// "7" give "m|t|200049|7", sent with the action string as the
								// broadcast payload.
								msg = String.format("%s|%s|%s|%s", state, msg, code, albumId);
								PlaybackBroadcaster.sendBroadcast(MyApplication.getContext(),
										"com.dalvotix.android.music.player.delayed.state.notify.foreground", msg);
								logicCallback(lr, 9);
							}else
								logicCallback(lr, 4);
						break;
            default:
              setState(4);
              logicCallback(lr, 4);
				}
			}
			break;
		// Mirrors the request code 3 branch but never calls setState.
		case 10:
			lr = ResponseParser.getInstance().parse(json);
			if (lr.isSuccess()) {
				switch (lr.getReturnCode()) {
				case 1008:
				case 1009:
				case 1010:
					requestDownload(song.getId(), getSongTypeCode(song), 0);
					break;
				default:
					logicCallback(lr, 4);
				}
			} else {
				JSONObject data = json.optJSONObject("data");
				switch (lr.getReturnCode()) {
          case 200049:
				case 200050:
				case 200051:
				case 200052:
				case 200053:
					String msg = "", albumId = "";
					if (data != null && data.length() > 0) {
						msg = data.optString("msg");
						albumId = data.optString("albumId", null);
					}
					String state = lr.getMessage(), code = lr.getReturnCode() + "";
					if (!TextUtils.isEmpty(albumId)) {
						msg = String.format("%s|%s|%s|%s", state, msg, code, albumId);
						PlaybackBroadcaster.sendBroadcast(MyApplication.getContext(),
								"com.dalvotix.android.music.player.delayed.state.notify.foreground", msg);
						logicCallback(lr, 9);
					}else
						logicCallback(lr, 4);
					break;
				case 1006:
					if (data != null) lr.setArg1(data.optInt("gd"));
					logicCallback(lr, 5);
					break;
				default:
					logicCallback(lr, 4);
				}
			}
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int request_code) {
		// Request codes other than 1 to 3 are dropped without any callback or state.
		switch (request_code) {
		case 1:
		case 2:
		case 3:
			switch (error.getType()) {
			case SERVER:
				logicCallback(getContextString(R.string.server_err), 4);
				break;
			case NETWORK:
				logicCallback(getContextString(R.string.other_net_err), 4);
				break;
			default:
				logicCallback(error.getMessage(), 4);
				break;
			}
			break;
		}
	}
	/**
	 * "yc" and unrecognised types give 1, "fc" gives 2 and "bz" gives 3.
	 */
	private int getSongTypeCode(Song song) {
		int code = 1;
		if (!song.getType().equals("yc")) {
			if (song.getType().equals("fc")) {
				code = 2;
			} else if (song.getType().equals("bz")) {
				code = 3;
			}
		}
		return code;
	}
	public void setState(int newState) {
		if (stateListener != null) {
			stateListener.onStateChanged(newState);
		}
	}
	/**
	 * Receives the numbers 0 to 4 that the permission branch passes to setState.
	 */
	public static interface StateListener {
		void onStateChanged(int newState);
	}
}
