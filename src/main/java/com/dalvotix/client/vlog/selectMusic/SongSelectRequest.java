/*
 * Sends song download requests through SongDownloadApi and turns the replies into LogicResult
 * callbacks with call points: 4 failure, 5 donation needed, 6 success, 7 low balance and 9
 * forwarded notice. The permission reply chains into requestSongsWithType when its return code is
 * 1008 to 1010. Error handling is shared by all paths. The song field must be set before replies
 * arrive, because chaining and error reporting read it.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.common.player.manager.provider.PlayStateNotifier;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.songdownload.SongDownloadApi;

import org.json.JSONObject;

public class SongSelectRequest extends BaseLogic implements JsonResponseListener2 {
    /**
     * Read when chaining the second request and when adding song data to APM error reports.
     */
    private Song song;

    public SongSelectRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void requestSongs(final int songId, final int typeCode) {
        // Starts APM timing under the key -2. The branch for request id 3 in onResponseJson ends
        // it with the same key.
        ApmRecorder.getInstance().recordStart(ApmEvents.getDownloadUrl, -2L);

        SongDownloadApi.getInstance().requestPermission(this, songId, typeCode, 3, tag);
    }

    /**
     * Uses this object as the listener, so the reply is handled in onResponseJson.
     */
    public void submitSong(Song song) {
        SongDownloadApi.getInstance().requestDownloadUrl(this, song, 1, tag);
    }

    /**
     * Uses its own listener, so its reply skips the main switch. Return codes 1008 to 1011 give
     * point 6, and return code 1015 on failure gives point 7. Everything else gives point 4.
     */
    public void requestSongsWithType(int songId, int typeCode, final int donate) {
        SongDownloadApi.getInstance().requestDownload(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestId) {
                LogicResult ret = ResponseParser.getInstance().parseStandard(response);
                if (ret.isSuccess()) {
                    switch (ret.getReturnCode()) {
                        case 1008:
                        case 1009:
                        case 1010:
                        case 1011:
                            // arg2 keeps the exact code so the controller can tell 1011 apart.
                            // arg1 carries the donation amount, and the return object holds the
                            // "data" string, which is empty when that key is absent.
                            ret.setArg2(ret.getReturnCode());
                            ret.setArg1(donate);
                            ret.setReturnObject(response.optString("data"));
                            logicCallback(ret, 6);
                            break;
                        default:
                            logicCallback(ret, 4);
                            break;
                    }
                } else {
                    if (ret.getReturnCode() == 1015) {
                        logicCallback(ret, 7);
                    } else {
                        logicCallback(ret, 4);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                // Errors are routed to the outer handler, which reports only request ids 1, 2 and
                // 3 and ignores any other.
                SongSelectRequest.this.onErrorResponse(error, requestId);
            }
        }, songId, typeCode, 2, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestId) {
        LogicResult ret = null;
        // Branch 1 uses parseCode, while branches 3 and 10 use parseStandard. Replies for any
        // other id are ignored.
        switch (requestId) {
            case 1:
                ret = ResponseParser.getInstance().parseCode(response);
                if (ret.isSuccess()) {
                    logicCallback(ret, 6);
                } else {
                    logicCallback(ret, 4);
                }
                break;
            case 3:
                ApmRecorder.getInstance().recordEnd(ApmEvents.getDownloadUrl, -2L);

                ret = ResponseParser.getInstance().parseStandard(response);
                if (ret.isSuccess()) {
                    // For codes 1008 to 1010 the second request is built from the song field, not
                    // from the arguments of the first call, and uses a donation of 0.
                    switch (ret.getReturnCode()) {
                        case 1008:
                        case 1009:
                        case 1010:
                            requestSongsWithType(song.getId(), getTypeCode(song), 0);
                            break;
                        default:
                            logicCallback(ret, 4);
                            break;
                    }
                } else {
                    JSONObject data = response.optJSONObject("data");

                    String subMsg = "";
                    String albumId = "";
                    switch (ret.getReturnCode()) {
                        // albumId defaults to null and subMsg to an empty string. A missing or
                        // empty data object therefore leads to point 4. With an albumId, the
                        // joined string is broadcast before point 9: for example message "m",
                        // subMsg "s", code 200050 and albumId "77" give "m|s|200050|77".
                        case 200049:
                        case 200050:
                        case 200051:
                        case 200052:
                        case 200053:
                            if (null != data && data.length() > 0) {
                                subMsg = data.optString("msg");
                                albumId = data.optString("albumId", null);
                            }
                            //抛送
                            String message = ret.getMessage();
                            int returnCode = ret.getReturnCode();
                            if (!TextUtils.isEmpty(albumId)) {
                                String msg = String.format("%s|%s|%s|%s", message, subMsg, returnCode, albumId);
                                PlayStateNotifier.notifyActionChanged(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", msg);// 以拼接形式一次性传入
                                logicCallback(ret, 9);
                            } else {
                                logicCallback(ret, 4);
                            }
                            break;
                        // arg1 is set to "gd", or to 0 if the key is missing; without data it
                        // stays unchanged. The controller shows this value as the donation amount.
                        case 1006:
                            if (null != data) {
                                ret.setArg1(data.optInt("gd"));
                            }
                            logicCallback(ret, 5);
                            break;
                        default:
                            logicCallback(ret, 4);
                            break;
                    }
                }
                break;
            // Handled the same way as branch 3, except that no APM timing is ended.
            case 10:
                ret = ResponseParser.getInstance().parseStandard(response);
                if (ret.isSuccess()) {
                    switch (ret.getReturnCode()) {
                        case 1008:
                        case 1009:
                        case 1010:
                            requestSongsWithType(song.getId(), getTypeCode(song), 0);
                            break;
                        default:
                            logicCallback(ret, 4);
                            break;
                    }
                } else {
                    JSONObject data = response.optJSONObject("data");
                    switch (ret.getReturnCode()) {
                        case 200049:
                        case 200050:
                        case 200051:
                        case 200052:
                        case 200053:
                            String subMsg = "";
                            String albumId = "";
                            if (null != data && data.length() > 0) {
                                subMsg = data.optString("msg");
                                albumId = data.optString("albumId", null);
                            }
                            //抛送
                            String message = ret.getMessage();
                            int returnCode = ret.getReturnCode();
                            if (!TextUtils.isEmpty(albumId)) {
                                String msg = String.format("%s|%s|%s|%s", message, subMsg, returnCode, albumId);
                                PlayStateNotifier.notifyActionChanged(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", msg);
                                logicCallback(ret, 9);
                            } else {
                                logicCallback(ret, 4);
                            }
                            break;
                        case 1006:
                            if (null != data) {
                                ret.setArg1(data.optInt("gd"));
                            }
                            logicCallback(ret, 5);
                            break;
                        default:
                            logicCallback(ret, 4);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        // Ids 1 and 2 only classify the error, and id 3 also reports it to APM with song data.
        // Other ids return without any callback.
        switch (requestId) {
            case 1:
            case 2:
                break;
            case 3:
                ApmErrorHelper.reportVolleyError(ApmErrorHelper.addSongData(ApmEvents.getDownloadUrl, song), error, "00");
                break;
            default:
                return;
        }
        // Server and network errors use fixed string resources, and any other error passes its own
        // message. All of them become point 4.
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
    }

    /**
     * Same mapping as the controller: "yc" gives 1, "fc" 2, "bz" 3, anything else 1. The type must
     * not be null.
     */
    private int getTypeCode(Song song) {
        if (song.getType().equals("yc")) {
            return 1;
        } else if (song.getType().equals("fc")) {
            return 2;
        } else if (song.getType().equals("bz")) {
            return 3;
        } else {
            return 1;
        }
    }

}
