/*
 * Runs a permission-then-download flow for a song and reports a numeric status to an optional
 * StatusListener as each permission response is sorted out. requestPermission sends request code 3
 * straight to this presenter's onResponseJson, with no APM timing or statistics. A granted
 * permission starts downloadSong (request code 2) for the song given to setSong, and the results
 * reach the BaseLogic callback tagged 4, 5, 6, 7 or 9. Responses for request codes 1 and 10, and
 * network errors, send no status.
 */
package com.dalvotix.client.songdownload;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.common.player.manager.provider.PlayStateNotifier;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;

import org.json.JSONObject;

public class SongPermissionPresenter extends BaseLogic implements JsonResponseListener2 {
    private Song song;
    /**
     * Optional; notifyStatus skips it when it is null.
     */
    private StatusListener listener;
    /**
     *
     * @param tag
     * @param logicCallback
     * @param listener 用来通知status的变化
     */
    public SongPermissionPresenter(String tag, LogicCallback logicCallback, StatusListener listener) {
        super(tag, logicCallback);
        this.listener = listener;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    /**
     * Sends the permission request with request code 3 and this presenter as the listener. setSong
     * must be called first, because a granted response reads the song field to start the download.
     */
    public void requestPermission(int songid, int songtype) {
        SongDownloadApi.getInstance().requestPermission(this, songid, songtype, 3,tag);
    }

    public void  requestDownloadUrl(Song song){
        SongDownloadApi.getInstance().requestDownloadUrl(this,song,1,tag);
    }

    /**
     * Uses its own listener because onResponseJson has no case 2. Success codes 1008 to 1011
     * return the code in arg2, the given arg1 and the data string through callback 6. Failure 1015
     * goes to callback 7, and everything else to 4.
     */
    public void downloadSong(int songId, int songtype, final int arg1) {
        SongDownloadApi.getInstance().requestDownload(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult lr = ResponseParser.getInstance().parseStandard(jsonObject);
                if (lr.isSuccess()) {
                    switch (lr.getReturnCode()) {
                        case 1008:
                        case 1009:
                        case 1010:
                        case 1011:
                            lr.setArg2(lr.getReturnCode());
                            lr.setArg1(arg1);
                            lr.setReturnObject(jsonObject.optString("data"));
                            logicCallback(lr, 6);
                            break;
                        default:
                            logicCallback(lr, 4);
                            break;
                    }
                } else {
                    switch (lr.getReturnCode()) {
                        case 1015:
                            logicCallback(lr, 7);
                            break;
                        default:
                            logicCallback(lr, 4);
                            break;
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                SongPermissionPresenter.this.onErrorResponse(volleyError, i);
            }
        }, songId, songtype, 2, tag);
    }


    @Override
    public void onResponseJson(JSONObject jsonObject, int i) {
        switch (i) {
            case 1:
                LogicResult lr = ResponseParser.getInstance().parseCode(jsonObject);
                if (lr.isSuccess()) {
                    logicCallback(lr, 6);
                } else {
                    logicCallback(lr, 4);
                }
                break;
            case 3://请求下载资格
                LogicResult lr3 = ResponseParser.getInstance().parseStandard(jsonObject);
                if (lr3.isSuccess()) {
                    // The status is sent before the download request: 1010 reports 1, while 1008
                    // and 1009 report 0, and all three start the download with arg1 0. Any other
                    // success code reports 4 and ends at callback 4.
                    switch (lr3.getReturnCode()) {
                        case 1010:
                            notifyStatus(1);
                            downloadSong(song.getId(),songTypeToCode(song),0);
                            break;
                        case 1008:
                        case 1009:
                            notifyStatus(0);
                            downloadSong(song.getId(),songTypeToCode(song),0);
                            break;
                        default:
                            notifyStatus(4);
                            logicCallback(lr3, 4);
                            break;
                    }
                } else {
                    JSONObject dataJsonObj;
                    switch (lr3.getReturnCode()) {
                        // Failure 1006 reports status 1 and carries the data object's gd value in
                        // arg1 (0 if absent) to callback 5.
                        case 1006:
                            notifyStatus(1);
                            dataJsonObj = jsonObject.optJSONObject("data");
                            if (dataJsonObj != null) {
                                lr3.setArg1(dataJsonObj.optInt("gd"));
                            }
                            logicCallback(lr3, 5);
                            break;
                        case 1005:
                            // Replaces the server message with fixed text before callback 4;
                            // status 2 is reported after the callback, not before.
                            lr3.setMessage("歌曲主人未开放设置铃声哦");
                            logicCallback(lr3, 4);
                            notifyStatus(2);
                            break;
                        case 200049:
                        case 200050:
                        case 200051:
                        case 200052:
                        case 200053://请求接口返回错误
                            // Within this group, 200051 gives status 3, 200049 gives 1, and
                            // 200050, 200052 and 200053 give 4. The status is sent before the
                            // album check below.
                            if (lr3.getReturnCode() == 200051) {
                                notifyStatus(3);
                            } else if (lr3.getReturnCode() == 200049) {
                                notifyStatus(1);
                            } else {
                                notifyStatus(4);
                            }
                            dataJsonObj = jsonObject.optJSONObject("data");
                            String picJumpSchema = "";
                            String albumId = "";
                            if (dataJsonObj != null && dataJsonObj.length() > 0) {
                                picJumpSchema = dataJsonObj.optString("msg");
                                albumId = dataJsonObj.optString ("albumId",null);
                            }

                            // Example: message "m", msg "s", code 200051 and albumId "7" give
                            // "m|s|200051|7", which is broadcast before callback 9. A missing
                            // albumId (null) or missing data ("") skips the broadcast and uses
                            // callback 4.
                            String data = String.format("%s|%s|%s|%s", lr3.getMessage(), picJumpSchema,lr3.getReturnCode(), albumId);
                            if (!TextUtils.isEmpty(albumId)) {
                                PlayStateNotifier.notifyActionChanged(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", data);
                                logicCallback(lr3, 9);
                            } else {
                                logicCallback(lr3, 4);
                            }
                            break;
                        default:
                            notifyStatus(4);
                            logicCallback(lr3, 4);
                            break;
                    }
                }
                break;
            // Request code 10 repeats the code-3 routing, but sends no status and keeps the server
            // message for 1005.
            case 10:
                LogicResult lr10 = ResponseParser.getInstance().parseStandard(jsonObject);
                if (lr10.isSuccess()) {
                    switch (lr10.getReturnCode()) {
                        case 1008:
                        case 1009:
                        case 1010:
                            downloadSong(song.getId(),songTypeToCode(song),0);
                            break;
                        default:
                            logicCallback(lr10, 4);
                            break;
                    }
                } else {
                    JSONObject dataJsonObj;
                    switch (lr10.getReturnCode()) {
                        case 1006:
                            dataJsonObj = jsonObject.optJSONObject("data");
                            if (dataJsonObj != null) {
                                lr10.setArg1(dataJsonObj.optInt("gd"));
                            }
                            logicCallback(lr10, 5);
                            break;
                        case 200049:
                        case 200050:
                        case 200051:
                        case 200052:
                        case 200053://请求接口返回错误
                            dataJsonObj = jsonObject.optJSONObject("data");
                            String picJumpSchema = "";
                            String albumId = "";
                            if (dataJsonObj != null && dataJsonObj.length() > 0) {
                                picJumpSchema = dataJsonObj.optString("msg");
                                albumId = dataJsonObj.optString ("albumId",null);
                            }

                            String data = String.format("%s|%s|%s|%s", lr10.getMessage(), picJumpSchema, lr10.getReturnCode(), albumId);
                            if (!TextUtils.isEmpty(albumId)) {
                                PlayStateNotifier.notifyActionChanged(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", data);
                                logicCallback(lr10, 9);
                            } else {
                                logicCallback(lr10, 4);
                            }
                            break;
                        default:
                            logicCallback(lr10, 4);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int i) {
        // For request codes 1 to 3, network failures become a callback-4 message chosen by the
        // Volley error type; the status listener is not told.
        switch (i) {
            case 1:
            case 2:
            case 3:
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 4);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 4);
                        break;
                    default:
                        logicCallback(volleyError.getMessage(), 4);
                        break;
                }
                break;
        }
    }

    /**
     * "yc" gives 1, "fc" 2, "bz" 3, and anything else 1; a null type throws NullPointerException.
     */
    private int songTypeToCode(Song song) {
        if (song.getType().equals("yc")) {
            return 1;
        } else if (song.getType().equals("fc")) {
            return 2;
        } else if (song.getType().equals("bz")) {
            return 3;
        }
        return 1;
    }

    /**
     * Passes the code to the listener if one was given; the permission handling sends codes 0 to
     * 4.
     */
    public void notifyStatus(int code){
        if (listener!=null) listener.onStatusChanged(code);
    }

    /**
     * The caller implements this to receive the status codes 0 to 4 sent while permission
     * responses are handled.
     */
    public interface StatusListener{
        void onStatusChanged(int status);
    }
}
