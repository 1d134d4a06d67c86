/*
 * Runs a song download behind a server permission check. requestPermission sends request code 3,
 * and a success reply with return code 1008, 1009 or 1010 chains into requestDownload for the song
 * given to setSong. Results reach the caller through logicCallback with an action number: 6 for a
 * usable result, 5 for refusal 1006, 7 for refusal 1015, 9 after an album notice broadcast, and 4
 * for other failures.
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
public class SongDownloadRequest extends BaseLogic implements JsonResponseListener {

  /**
   * Only read when a permission reply chains into requestDownload, so setSong must run before that
   * reply arrives.
   */
  private Song song;

  public SongDownloadRequest(String tag, BaseLogic.LogicCallback logicCallback) {
    super(tag, logicCallback);
  }

  public void setSong(Song song) {
    this.song = song;
  }

  /**
   * Request code 3 routes the reply to the permission branch of onResponseJson.
   */
  public void requestPermission(int songId, int songTypeCode) {
    SongDownloadApi.getInstance().requestPermission(this, songId, songTypeCode, 3, tag);
  }

  public void requestDownloadUrl(Song song) {
    SongDownloadApi.getInstance().requestDownloadUrl(this, song, 1, tag);
  }

  /**
   * Passes its own listener, so download replies never enter onResponseJson. dirId is final
   * because the anonymous class captures it.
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
            // The caller gets the return code in arg2, dirId in arg1 and the raw "data" string as
            // the return object. For example, code 1011 with dirId 0 gives arg2 1011 and arg1 0.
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
        // Forwards to the outer handler, which only produces a message for request codes 1 to 3.
        SongDownloadRequest.this.onErrorResponse(error, request_code);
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
        case 1010:
          // Chains with directory id 0; the permission reply itself is not passed to the caller.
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
						// A default of null lets a missing key fail the isEmpty check below just
						// as an empty value does. With no data, albumId stays "" and the result is
						// action 4.
						albumId = data.optString("albumId", null);
					}
					String state = lr.getMessage(), code = lr.getReturnCode() + "";
					if (!TextUtils.isEmpty(albumId)) {
						// For example, message "m", data msg "t", code 200051 and album "7" give
						// the payload "m|t|200051|7".
						msg = String.format("%s|%s|%s|%s", state, msg, code, albumId);
						PlaybackBroadcaster.sendBroadcast(MyApplication.getContext(),
								"com.dalvotix.android.music.player.delayed.state.notify.foreground", msg);
						logicCallback(lr, 9);
					}else
						logicCallback(lr, 4);
					break;
          case 1006:
            // optInt yields 0 when "gd" is absent.
            if (data != null) lr.setArg1(data.optInt("gd"));
            logicCallback(lr, 5);
            break;
          default:
            logicCallback(lr, 4);
        }
      }
      break;
    // Same handling as request code 3.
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
    // Request codes outside 1 to 3, including 10, get no callback.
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

  private int getSongTypeCode(Song song) {
    int code = 1;
    // "yc" and any unrecognised type give 1, "fc" gives 2 and "bz" gives 3.
    if (!song.getType().equals("yc")) {
      if (song.getType().equals("fc")) {
        code = 2;
      } else if (song.getType().equals("bz")) {
        code = 3;
      }
    }
    return code;
  }
}
