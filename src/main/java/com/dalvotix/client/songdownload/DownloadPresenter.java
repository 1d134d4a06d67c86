/*
 * Drives a song download as a chain of server calls: a permission check sent with request code 3,
 * and, when its return code allows it, a download request sent with request code 2. A separate
 * download-URL lookup uses request code 1. Each outcome reaches the BaseLogic callback as a
 * LogicResult or a message, tagged with a number such as 4, 5, 6, 7 or 9. The Song given to
 * setSong supplies the id and type when a permission response starts the download.
 * requestPermission wraps the shared handler so the call is timed with ApmRecorder and failed
 * permission results are reported to StatisticsReporter.
 */
package com.dalvotix.client.songdownload;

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
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.model.Song;

import org.json.JSONObject;

public class DownloadPresenter extends BaseLogic implements JsonResponseListener2 {
    /**
     * Read when a permission response (request code 3 or 10) starts downloadSong; its id and type
     * code become the download parameters. It must be set before such a response is handled, or
     * song.getId() throws NullPointerException.
     */
    private Song song;
    public DownloadPresenter(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void setSong(Song song) {
        this.song = song;
    }

    /**
     * Sends the permission request with request code 3 through a wrapper listener. songid and
     * songtype go to the server, while item is used only for failure statistics and may be null; a
     * granted download still takes its id and type from the song field.
     */
    public void requestPermission(final int songid, final int songtype, final Song item) {
        ApmRecorder.getInstance().recordStart(ApmEvents.getDownloadUrl, -2);
        SongDownloadApi.getInstance().requestPermission(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                // The shared code-3 handling runs first, so the APM end mark below comes after
                // that handling, including any download request it starts.
                DownloadPresenter.this.onResponseJson(jsonObject, i);
                ApmRecorder.getInstance().recordEnd(ApmEvents.getDownloadUrl, -2);
                // Parses the same response a second time, only to decide whether to report
                // statistics.
                LogicResult lr = ResponseParser.getInstance().parseStandard(jsonObject);
                if (!lr.isSuccess()) {
                    // Failure codes listed in these cases are not reported. Any other failure is
                    // reported with the server message and the item's type, id, name and play
                    // page, but only when item is not null.
                    switch (lr.getReturnCode()) {
                        case 1010:
                        case 1009:
                        case 1008:
                        case 1006:
                        case 1005:
                        case 1004:
                        case 1003:
                        case 1002:
                        case 1001:
                        case 1000:
                        case 1016:
                        case 200049:
                        case 200050:
                        case 200051:
                        case 200052:
                            break;
                        default:
                            if (item!=null) StatisticsReporter.reportDownload("歌曲",item.getStrType(),"失败",lr.getMessage(),String.valueOf(item.getId()),item.getName(),item.getPlayPage());
                            break;
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                // The error path has no recordEnd; it reports to APM through ApmErrorHelper with
                // data from the song field, then uses the shared error handling.
                ApmErrorHelper.reportVolleyError(ApmErrorHelper.addSongData(ApmEvents.getDownloadUrl, song), volleyError, "00");
                DownloadPresenter.this.onErrorResponse(volleyError, i);
            }
        }, songid, songtype, 3, tag);
    }

    /**
     * Asks for the download URL with request code 1; the answer is handled in onResponseJson case
     * 1.
     */
    public void  requestDownloadUrl(Song song){
        SongDownloadApi.getInstance().requestDownloadUrl(this,song,1,tag);
    }

    /**
     * Sends the download request with request code 2 and its own listener, because onResponseJson
     * has no case 2. arg1 is echoed back in the result on the callback-6 path; this presenter
     * passes 0.
     */
    public void downloadSong(int songId, int songtype, final int arg1) {
        SongDownloadApi.getInstance().requestDownload(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult lr = ResponseParser.getInstance().parseStandard(jsonObject);
                if (lr.isSuccess()) {
                    // Success codes 1008 to 1011 carry the return code in arg2 and the raw data
                    // string as the return object (empty if the key is missing). Example: success
                    // code 1009 with arg1 0 gives arg2 1009, arg1 0 and callback 6. Other success
                    // codes go to callback 4.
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
                    // Among failures, only 1015 goes to callback 7; all others use 4.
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
                // Network errors arrive with request code 2 and go to the shared handler, which
                // turns them into callback 4.
                DownloadPresenter.this.onErrorResponse(volleyError, i);
            }
        }, songId, songtype, 2, tag);
    }


    @Override
    public void onResponseJson(JSONObject jsonObject, int i) {
        // Branches on the request code the request was sent with; codes without a case, such as 2,
        // are ignored here.
        switch (i) {
            case 1:
                // The URL response is checked with parseCode instead of parseStandard; success
                // goes to callback 6, anything else to 4.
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
                    // Success codes 1008 to 1010 start the real download for the stored song with
                    // arg1 0. Other success codes end at callback 4 with no download.
                    switch (lr3.getReturnCode()) {
                        case 1010:
                        case 1008:
                        case 1009:
                            downloadSong(song.getId(), songTypeToCode(song),0);
                            break;
                        default:
                            logicCallback(lr3, 4);
                            break;
                    }
                } else {
                    JSONObject dataJsonObj;
                    switch (lr3.getReturnCode()) {
                        case 1006:
                            // arg1 takes the data object's gd value, or 0 if gd is absent. Without
                            // a data object, arg1 keeps whatever parseStandard set.
                            dataJsonObj = jsonObject.optJSONObject("data");
                            if (dataJsonObj != null) {
                                lr3.setArg1(dataJsonObj.optInt("gd"));
                            }
                            logicCallback(lr3, 5);
                            break;
                        case 200049:
                        case 200050:
                        case 200051:
                        case 200052:
                        case 200053://请求接口返回错误
                            // Builds message|msg|returnCode|albumId. albumId is null when its key
                            // is absent and stays "" when data is missing or empty; in both cases
                            // TextUtils.isEmpty sends the result to callback 4 with no broadcast.
                            // Example: message "m", msg "s", code 200050 and albumId "7" give
                            // "m|s|200050|7", which PlayStateNotifier broadcasts before callback
                            // 9.
                            dataJsonObj = jsonObject.optJSONObject("data");
                            String picJumpSchema = "";
                            String albumId = "";
                            if (dataJsonObj != null && dataJsonObj.length() > 0) {
                                picJumpSchema = dataJsonObj.optString("msg");
                                albumId = dataJsonObj.optString ("albumId",null);
                            }

                            String data = String.format("%s|%s|%s|%s", lr3.getMessage(), picJumpSchema,lr3.getReturnCode(), albumId);
                            if (!TextUtils.isEmpty(albumId)) {
                                PlayStateNotifier.notifyActionChanged(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", data);
                                logicCallback(lr3, 9);
                            } else {
                                logicCallback(lr3, 4);
                            }
                            break;
                        default:
                            logicCallback(lr3, 4);
                            break;
                    }
                }
                break;
            // Request code 10 follows the same routing as code 3.
            case 10:
                LogicResult lr10 = ResponseParser.getInstance().parseStandard(jsonObject);
                if (lr10.isSuccess()) {
                    switch (lr10.getReturnCode()) {
                        case 1008:
                        case 1009:
                        case 1010:
                            downloadSong(song.getId(), songTypeToCode(song),0);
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
        // For request codes 1 to 3, a Volley SERVER error and a NETWORK error map to fixed string
        // resources, and other error types pass on the error's own message, all with callback 4.
        // Other request codes produce no callback.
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
     * Turns the song's type string into the numeric songtype sent to the server: "yc" gives 1,
     * "fc" 2, "bz" 3, and any other value 1, so "xx" also yields 1. A null type throws
     * NullPointerException because equals is called on it.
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

}
