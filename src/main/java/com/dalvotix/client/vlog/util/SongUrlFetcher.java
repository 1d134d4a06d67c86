/*
 * Asks the server for a song's playable URL and reports the result through SongUrlCallback. Both
 * the success and error paths post back to the main handler before calling the callback. Requests
 * are tagged "VideoUtils" so that cancelRequests can drop them.
 */
package com.dalvotix.client.vlog.util;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.studio.autoupdate.Md5;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SongUrlFetcher {
    public interface SongUrlCallback {
        void onSuccess(String url);
        void onFailure(String message);
    }

    /**
     * The callback may be null, and each callback call checks for it.
     */
    public static void fetchSongUrl(int songId, String songType, final SongUrlCallback callback) {
        String url = ApiUrls.apiBaseUrl + "song/getSongUrl";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("songid", String.valueOf(songId));
        params.put("songtype", songType);
        params.put("songfields", "ID,SN,SK,SW,SS,ST,SI,CT,M,S,ZQ,WO,ZC,HY,YG,CK,D,RQ,DD,E,R,RC,SG,C,CS,LV,LG,SY,UID,PT,SCSR,SC,KM5");
        params.put("userfields", "ID,NN,I,YCRQ,FCRQ");
        // The token is the MD5 of songId, songType and a fixed suffix joined as text. For example,
        // songId 42 with type "yc" hashes "42yc" followed by the suffix.
        String tokenStr = String.valueOf(songId) + songType + "YOUR_TOKEN_SALT";
        Md5 md5 = new Md5();
        String token = md5.digest(tokenStr);
        params.put("token", token);
        params.put("from", "com.dalvotix.client.player");

        JsonResponseListener2 listener = new JsonResponseListener2() {
            @Override
            public void onResponseJson(final JSONObject response, int requestCode) {
                MyApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LogicResult result = ResponseParser.getInstance().parseStandard(response);
                        if (result.isSuccess()) {
                            JSONObject data = response.optJSONObject("data");
                            // A missing or empty data object falls through to onFailure.
                            if (data != null && data.length() > 0) {
                                try {
                                    QualityFile qualityFile = NetPlayController.parseQualityFile(data.toString());
                                    // Quality URLs are tried in order L, then H, then S, and the
                                    // first non-empty one wins. For example, if L is empty and H
                                    // is "h.mp3", onSuccess gets "h.mp3" and S is never checked.
                                    if (!TextUtils.isEmpty(qualityFile.getLQualityUrl())) {
                                        if (callback != null) callback.onSuccess(qualityFile.getLQualityUrl());
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(qualityFile.getHQualityUrl())) {
                                        if (callback != null) callback.onSuccess(qualityFile.getHQualityUrl());
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(qualityFile.getSQualityUrl())) {
                                        if (callback != null) callback.onSuccess(qualityFile.getSQualityUrl());
                                        return;
                                    }
                                } catch (JSONException e) {
                                    // A parse error is only logged and then reported through
                                    // onFailure.
                                    e.printStackTrace();
                                }
                            }
                        }
                        // This is reached on a failed result, empty data, a parse error or no
                        // usable URL, so the server message may be empty even when the request
                        // itself succeeded.
                        if (callback != null) callback.onFailure(result.getMessage());
                    }
                });
            }

            @Override
            public void onErrorResponse(final VolleyError error, int requestCode) {
                MyApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A network or HTTP error is turned into a common error string.
                        if (callback != null) callback.onFailure(BaseLogic.getCommonErrString(error));
                    }
                });
            }
        };

        // 以 tag 标识请求，cancelRequests 时取消
        HttpRequestHelper.get(listener, url, params, 1, "VideoUtils");
    }

    public static void cancelRequests() {
        // Cancels every queued request tagged "VideoUtils", not only those from fetchSongUrl.
        MyApplication.getRequestQueenManager().cancelAll("VideoUtils");
    }
}
