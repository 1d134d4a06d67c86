/*
 * Search-page presenter that sends hot-word, QR-code, tag-suggestion and banner requests and turns
 * each JSON reply into a LogicResult delivered through logicCallback with an outcome code.
 * Requests that use this presenter as listener come back through onResponseJson and
 * onErrorResponse, keyed by requestCode: 1 for hot words, 4 for the QR check, 5 for banners. Tag
 * suggestions use their own listener and request tag, so a new search can cancel the previous one.
 * Outcome codes come in pairs, success first: 1/2 hot words, 4/5 suggestions, 6/7 QR, 8/9 banners.
 */
package com.dalvotix.client.search.request;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonListParser;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.asa.okvolley.RequestQueueManager;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.farm.data.FarmApi;
import com.dalvotix.client.farm.data.FarmRecommendPresenter;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.search.entity.HotTag;
import com.dalvotix.client.search.entity.MemberTag;
import com.dalvotix.client.search.entity.RcCodeCheck;
import com.dalvotix.client.search.entity.SongTag;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTagPresenter extends BaseLogic implements JsonResponseListener, JsonResponseListener2 {

    public SearchTagPresenter(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**请求热词*/
    public void requestHotTags() {
        SearchApi.getInstance().loadHotWords(1, tag, this);
    }

    /**验证QR*/
    public void scanQrCode(Uri uri) {
        SearchApi.getInstance().searchByQrCode(4, uri, tag, this);
    }

    /**输入tag搜索*/
    public void searchTag(String key) {
        // Any pending suggestion request is cancelled first, so only the reply for the latest key
        // reaches the callback. Request code 3 is sent to this class's error handler, which
        // reports outcome 5.
        cancelSearchTag();
        SearchApi.getInstance().quickSearch(key, 3, "tag_search_tag", new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()) {
                    ArrayList<SongTag> list = new ArrayList<>();
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        /*参考范围一：单曲*/
                        JSONArray songArray = data.optJSONArray("songs");
                        // Songs are parsed straight into SongTag. Members are parsed as MemberTag
                        // and then reduced to a SongTag holding only the nickname, so the list
                        // holds songs first and members after.
                        if (songArray != null && songArray.length() > 0) {
                            for (int i=0; i<songArray.length(); i++) {
                                list.add(GsonUtil.getInstall().fromJson(songArray.optString(i), SongTag.class));
                            }
                        }
                        /*参考范围二：艺人*/
                        ArrayList<MemberTag> memberTags = new ArrayList<>();
                        JSONArray memberArray = data.optJSONArray("member");
                        if (memberArray != null && memberArray.length() > 0) {
                            for (int i = 0; i < memberArray.length(); i++) {
                                memberTags.add(GsonUtil.getInstall().fromJson(memberArray.optString(i), MemberTag.class));
                            }
                        }
                        for (int i=0; i<memberTags.size(); i++) {
                            SongTag songTag = new SongTag();
                            songTag.setSongName(memberTags.get(i).getNickName());
                            list.add(songTag);
                        }
                    }
                    // Success is reported even when data is missing, with an empty list and the
                    // key in str1.
                    logicResult.setStr1(key);
                    logicResult.setReturnObject(list);
                    logicCallback(logicResult, 4);
                } else logicCallback(logicResult, 5);
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                SearchTagPresenter.this.onErrorResponse(error, requestCode);
            }
        });
    }

    /**取消搜索Tag*/
    public void cancelSearchTag() {
        RequestQueueManager manager = MyApplication.getRequestQueenManager();
        if(manager != null)
            manager.cancelAll("tag_search_tag");
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        // The standard parse is done once here and reused as the result object for both hot words
        // and QR checks.
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
        switch (requestCode) {
            case 1: {
                try {
                    // Hot words come from a JsonListParser subclass that reads each item into
                    // HotTag with Gson. An empty list and a parse failure both report outcome 2.
                    ArrayList<HotTag> list = new JsonListParser() {
                        @Override
                        protected Object parseItem(String json) {
                            return parseHotTag(json);
                        }

                        protected HotTag parseHotTag(String json) {
                            return GsonUtil.getInstall().fromJson(json, HotTag.class);
                        }
                    }.parseList(response);
                    if (list.size() == 0) {
                        logicCallback(logicResult, 2);
                    } else {
                        logicResult.setReturnObject(list);
                        logicCallback(logicResult, 1);
                    }
                } catch (TaggedException e) {
                    e.printStackTrace();
                    logicCallback(logicResult, 2);
                }
            } break;
            case 4: {
                if (logicResult.isSuccess()) {
                    // On success the data string is read into RcCodeCheck and sent with outcome 6;
                    // otherwise outcome 7 carries the failed result.
                    logicResult.setReturnObject(GsonUtil.getInstall().fromJson(response.optString("data"), RcCodeCheck.class));
                    logicCallback(logicResult, 6);
                } else logicCallback(logicResult, 7);
            } break;
            case 5: {
                // Ends the APM timing started in loadBanners, using the same event and the same -2
                // id.
                ApmRecorder.getInstance().recordEnd(ApmEvents.mainGetBanner, -2L);
                LogicResult bannerResult = ResponseParser.getInstance().parseStandard(response);
                if (bannerResult.isSuccess()) {
                    try {
                        ArrayList<Banner> banners = FarmRecommendPresenter.parseBanners(response.optString("data"));
                        // An empty banner list counts as failure (9), the same as a parse error or
                        // an unsuccessful response.
                        if (banners.size() == 0) {
                            logicCallback(bannerResult, 9);
                        } else {
                            bannerResult.setReturnObject(banners);
                            logicCallback(bannerResult, 8);
                        }
                    } catch (TaggedException e) {
                        e.printStackTrace();
                        logicCallback(bannerResult, 9);
                    }
                } else logicCallback(bannerResult, 9);
            } break;
        }
    }

    @Override
    public void onResponse(JSONObject response, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Network errors map to the failure code of each pair. The hot-word and QR cases pass a
        // message text, the suggestion and banner cases an empty string, and other request codes
        // are ignored.
        switch (requestCode) {
            case 1:
                logicCallback("获取热词失败", 2);
                break;
            case 4:
                logicCallback("二维码校验失败", 7);
                break;
            case 3:
                logicCallback("", 5);
                break;
            case 5:
                logicCallback("", 9);
                break;
        }
    }

    public void loadBanners() {
        // Starts the APM timing that case 5 of onResponseJson ends. The banner reply is handled
        // there under requestCode 5.
        ApmRecorder.getInstance().recordStart(ApmEvents.mainGetBanner, -2L);
        FarmApi.getInstance().requestAdvert(this, this, 52, 5, tag);
    }
}
