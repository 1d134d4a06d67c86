/*
 * Loads the dynamic feed page by page, inserts recommended entries from the response's flow array
 * into it, and sends the related social, delete, like and essence requests, turning each reply
 * into a numbered logicCallback code. Feed paging and ad insertion share state: loadData resets
 * lastId and subjectAdded on page 1, parseInAd updates both, and onResponseJson keeps the latest
 * body in lastResponse so parseList can insert ads. Requests that use this object as listener are
 * told apart by request id in onResponseJson and onErrorResponse, while the delete, like and
 * essence calls use their own anonymous listeners. A SharedPreferences cache of user ids filters
 * the potential-friends list, and a file cache holds blacklisted ads.
 */
package com.dalvotix.client.interaction.comment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.api.FriendsChainApi;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.entity.ActiveObject;
import com.dalvotix.client.interaction.entity.AlbumObject;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.entity.InAD;
import com.dalvotix.client.interaction.entity.MVObject;
import com.dalvotix.client.interaction.entity.SongListObject;
import com.dalvotix.client.interaction.entity.SongObject;
import com.dalvotix.client.interaction.entity.SubjectObject;
import com.dalvotix.client.interaction.entity.TopicObject;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.asa.okvolley.RequestQueueManager;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListRequest extends ListLogic<Dynamic> {

    /**
     * 当前页广告的id
     */
    private int lastId = 0;
    /**
     * Set once a related-subject entry has been built and cleared only by a page-1 load, so at
     * most one such entry is built between page-1 loads.
     */
    private boolean subjectAdded = false;

    public DynamicListRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadData(Object... arges) {
        // Page 1 is a fresh load: the request carries lastId 0, and a related subject can be
        // inserted again.
        if (((Integer) arges[0]).intValue() == 1) {
            lastId = 0;
            subjectAdded = false;
        }
        DynamicApi.getInstance().getDynamicMessages(((Integer) arges[0]).intValue(), lastId, 325100, tag, this);
    }

    public void loadFriendRecommend() {
        // The reply arrives in onResponseJson as id 1; loadPotentialFriends uses id 7 and
        // loadLiveAudio id 4, both with this same listener.
        FriendsChainApi.getInstance().newUserRcm(UserApi.getLoginSign(MyApplication.getContext()), this, 1, tag);
    }

    public void loadPotentialFriends() {
        FriendsChainApi.getInstance().newUserRcm(UserApi.getLoginSign(MyApplication.getContext()), this, 7, tag);
    }

    public void loadLiveAudio(String ids) {
        FollowApi.getInstance().batchFollow(ids, UserApi.getLoginSign(MyApplication.getContext()), 4, tag, this);
    }

    public void repost(final Dynamic dynamic, final int position) {
        // Sends deleteDynamic with request id 3 to its own listener. Success reports code 9 with
        // the list position in arg1, failure reports code 3, and transport errors go through
        // handleError.
        DynamicApi.getInstance().deleteDynamic(dynamic, 3, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    result.setArg1(position);
                    logicCallback(result, 9);
                } else {
                    logicCallback(result, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                handleError(error);
            }
        });
    }

    public void parseMv(String mvUrl, int id) {
        RequestQueueManager volleyQueueManager = MyApplication.getRequestQueenManager();
        if (volleyQueueManager != null) {
            // Cancelling every pending request tagged mvParse first leaves only the newest parse
            // in flight; its reply comes back as id 12 and maps to code 10 or 11.
            volleyQueueManager.cancelAll("mvParse");
        }
        MvRequest.getInstance().operateLike(mvUrl, id, 12, "mvParse", this);
    }

    public void praiseDynamic(final Dynamic dynamic, final int position) {
        // Action 0 with request id 2. A successful reply sends no callback. A failed reply reports
        // code 1 with the position and then code 3 with the same result, and a transport error
        // reports code 1 with an otherwise empty result plus handleError's code 3.
        DynamicApi.getInstance().likeDynamic(dynamic, 0, 2, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (!result.isSuccess()) {
                    result.setArg1(position);
                    logicCallback(result, 1);
                    logicCallback(result, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                LogicResult result = new LogicResult();
                result.setArg1(position);
                logicCallback(result, 1);

                handleError(error);
            }
        });
    }

    public void unpraiseDynamic(final Dynamic dynamic, final int position) {
        // Works like praiseDynamic with action 1 and request id 3, except that failures report
        // code 2 instead of 1.
        DynamicApi.getInstance().likeDynamic(dynamic, 1, 3, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (!result.isSuccess()) {
                    result.setArg1(position);
                    logicCallback(result, 2);
                    logicCallback(result, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                LogicResult result = new LogicResult();
                result.setArg1(position);
                logicCallback(result, 2);

                handleError(error);
            }
        });
    }

    public void favoriteDynamic(final Dynamic dynamic, final int position) {
        // Essence flag 1 with request id 13: success reports code 104 with the position and then
        // code 3 with the same result; failure reports only code 3.
        DynamicApi.getInstance().setDynamicEssence(dynamic, 1, 13, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    result.setArg1(position);
                    logicCallback(result, 104);
                    logicCallback(result, 3);
                } else {
                    logicCallback(result, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                handleError(error);
            }
        });
    }

    public void unfavoriteDynamic(final Dynamic dynamic, final int position) {
        // Mirrors favoriteDynamic with flag 2, request id 14 and success code 105.
        DynamicApi.getInstance().setDynamicEssence(dynamic, 2, 14, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    result.setArg1(position);
                    logicCallback(result, 105);
                    logicCallback(result, 3);
                } else {
                    logicCallback(result, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                handleError(error);
            }
        });
    }

    protected void handleError(VolleyError error) {
        // Every error type ends in code 3; only the message differs, and unknown types are written
        // into the text.
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 3);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 3);
                break;
            default:
                logicCallback("出现了一个错误:类型为:" + error.getType(), 3);
        }
    }

    @Override
    public void onResponseJson(JSONObject json, int id) {
        // Saved before the superclass runs so that, if parseList is reached during this call,
        // insertInAds works with this response and not the previous one.
        lastResponse = json;
        super.onResponseJson(json, id);
        // Parsed for every id; ids 1 and 7 use it only to carry the parsed list.
        LogicResult result = parseLogicResult(json);
        switch (id) {
            case 1:
                ArrayList<User> users = new ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                // A missing or empty data array counts as a server error (code 5). Otherwise every
                // user is sent with code 4, without checking the result's success flag.
                if (data == null || data.length() == 0) {
                    logicCallback(getContextString(R.string.server_err), 5);
                    return;
                }
                for (int i = 0; i < data.length(); i++) {
                    User user = GsonUtil.getInstall().fromJson(data.optString(i), User.class);
                    users.add(user);
                }
                result.setReturnObject(users);
                logicCallback(result, 4);
                break;
            case 4:
                if (result.isSuccess()) {
                    logicCallback(result, 6);
                } else {
                    logicCallback(result, 3);
                }
                break;
            case 7: // 可能是你想认识的人
                ArrayList<RecommendInfo.DataBean> _users = new ArrayList<>();
                JSONArray _data = json.optJSONArray("data");
                if (_data == null || _data.length() == 0) {
                    return;
                }
                for (int i = 0; i < _data.length(); i++) {
                    RecommendInfo.DataBean _user = GsonUtil.getInstall().fromJson(_data.optString(i), RecommendInfo.DataBean.class);
                    // Users already in the ProbablyUser cache are dropped before counting.
                    if (!isProbablyUser(_user.getUid())) {
                        _users.add(_user);
                    }
                }
                // If fewer than 3 remain after filtering, nothing is reported and only a log line
                // is written; for example, 5 returned with 3 cached leaves 2, so nothing is sent.
                if (_users.size() >= 3) {
                    result.setReturnObject(_users);
                    logicCallback(result, 13);
                } else {
                    KGLog.d(tag, "动态插流--可能感兴趣的人，不足3个，不予显示");
                }
                break;
            case 12:
                if (result.isSuccess()) {
                    logicCallback(result, 10);
                } else {
                    logicCallback(result, 11);
                }
                break;
        }
    }

    private JSONObject lastResponse;

    /**
     * Adds flow entries into dynamicModels at each entry's own position, and only when the
     * response's standard result is successful.
     */
    protected void insertInAds(ArrayList<Dynamic> dynamicModels, JSONObject responseJson) {
        try {
            LogicResult result = parseLogicResult(responseJson);
            if (result.isSuccess()) {
                JSONArray flow = responseJson.optJSONArray("flow");
                if (flow == null) return;

                ArrayList<InAD> ad = new ArrayList<>();
                for (int i = 0; i < flow.length(); i++) {
                    InAD inAd = parseInAd(flow.getJSONObject(i));

                    if (inAd != null) {
                        // With the auto ad setting off, only flow_type 1 entries are kept; with it
                        // on, every entry that parseInAd accepted is kept.
                        if (!SettingPrefs.isAutoGetAd()) {
                            if (inAd.getFlow_type() == 1) ad.add(inAd);
                        } else ad.add(inAd);
                    }//inAd可能为空
                }
                if (ad.size() == 0) return;

                //动态插流不显示被拉黑的InAD广告
                ArrayList<InAD> adBlackList = blackListCache.getObject();
                if (adBlackList == null)
                    adBlackList = new ArrayList<InAD>();

                // Positions must rise strictly and may not exceed the list's current size; the
                // first entry that breaks either rule ends insertion and keeps what was already
                // added. Each insert shifts later items, so positions count in the grown list:
                // with 10 items and entries at 2 and 5, the first makes 11 items and the second
                // lands at index 5 of those.
                int lastPosition = -1;

                for (InAD adElement : ad) {
                    if (adElement.getPosition() <= lastPosition) {
                        return;
                    }
                    if (adElement.getPosition() > dynamicModels.size()) {
                        return;
                    }
                    // Blacklisted entries are skipped without updating lastPosition, so the next
                    // entry is still compared with the last one inserted.
                    if (adBlackList.contains(adElement))
                        continue;
                    Dynamic dynamic = new Dynamic();
                    dynamic.setType("inAD");
                    dynamic.setmInAD(adElement);
                    // Reported once for each entry that passed the position and blacklist checks,
                    // before it is inserted.
                    InteractionUmengStats.reportContentRecommendDisplay(adElement.getContent_name());

                    dynamicModels.add(adElement.getPosition(), dynamic);
                    lastPosition = adElement.getPosition();
                }
            }

        } catch (JSONException e) {
            // A flow element that is not a JSON object throws in the first loop, so no ad from
            // this response is inserted.
            e.printStackTrace();
        }
    }

    private InAD parseInAd(JSONObject content) {
        // Gson maps the entry, then the detail field is checked by content_type and the matching
        // object is attached with setData. Any failed check or unknown type returns null, and
        // insertInAds skips null.
        InAD inAD = GsonUtil.getInstall().fromJson(content.toString(), InAD.class);
        // lastId takes the id of every entry parsed, kept or not, so after a page it holds the
        // last flow entry's id, which loadData sends with the next page.
        lastId = inAD.getId();
        if (inAD == null) return null;
        switch (inAD.getContent_type()) {
            case 1:
                //专题
                if (inAD.getFlow_type() == 1) {
                    //关联专题
                    if (subjectAdded) return null;  //确保只插入一条关联专题
                    // Related subjects keep only elements whose status is exactly 1; an entry
                    // whose list ends up empty is rejected without setting subjectAdded.
                    ArrayList<SubjectObject> data = new ArrayList<>();
                    JSONArray detail = content.optJSONArray("detail");
                    if (detail == null) return null;
                    for (int i = 0; i < detail.length(); i++) {
                        SubjectObject subjectObject = GsonUtil.getInstall().fromJson(detail.optString(i), SubjectObject.class);
                        if (subjectObject != null) {
                            if (subjectObject.getStatus() == 1) data.add(subjectObject);
                        }
                    }
                    if (data.isEmpty()) return null;
                    subjectAdded = true;
                    inAD.setData(data);
                    return inAD;
                } else {
                    //指定专题
                    JSONArray detail = content.optJSONArray("detail");
                    // Only the first detail element is used, and it is rejected only for status 0,
                    // so values other than 0 and 1 pass here, unlike the related case.
                    if (detail == null) return null;
                    SubjectObject subjectObject = GsonUtil.getInstall().fromJson(detail.optString(0), SubjectObject.class);
                    if (subjectObject == null || subjectObject.getStatus() == 0) return null;
                    inAD.setData(subjectObject);
                    return inAD;
                }
            case 2:
                //歌曲
                String songStr = content.optString("detail");
                // Types 2 to 7 share one pattern: detail is read as a string, an empty string is
                // rejected, it is parsed into the type's class, and it is rejected if null or
                // status 0.
                if (TextUtils.isEmpty(songStr)) return null;
                SongObject songObject = GsonUtil.getInstall().fromJson(songStr, SongObject.class);
                if (songObject == null || songObject.getStatus() == 0) return null;
                inAD.setData(songObject);
                return inAD;
            case 3:
                //歌单
                String songListStr = content.optString("detail");
                if (TextUtils.isEmpty(songListStr)) return null;
                SongListObject songListObject = GsonUtil.getInstall().fromJson(songListStr, SongListObject.class);
                if (songListObject == null || songListObject.getStatus() == 0) return null;
                inAD.setData(songListObject);
                return inAD;
            case 4:
                //专辑
                String albumStr = content.optString("detail");
                if (TextUtils.isEmpty(albumStr)) return null;
                AlbumObject albumObject = GsonUtil.getInstall().fromJson(albumStr, AlbumObject.class);
                if (albumObject == null || albumObject.getStatus() == 0) return null;
                inAD.setData(albumObject);
                return inAD;
            case 5:
                //MV
                String mvStr = content.optString("detail");
                if (TextUtils.isEmpty(mvStr)) return null;
                MVObject mvObject = GsonUtil.getInstall().fromJson(mvStr, MVObject.class);
                if (mvObject == null || mvObject.getStatus() == 0) return null;
                inAD.setData(mvObject);
                return inAD;
            case 6:
                //话题
                String topicStr = content.optString("detail");
                if (TextUtils.isEmpty(topicStr)) return null;
                TopicObject topicObject = GsonUtil.getInstall().fromJson(topicStr, TopicObject.class);
                if (topicObject == null || topicObject.getStatus() == 0) return null;
                inAD.setData(topicObject);
                return inAD;
            case 7:
                //活动
                String activityStr = content.optString("detail");
                if (TextUtils.isEmpty(activityStr)) return null;
                ActiveObject activeObject = GsonUtil.getInstall().fromJson(activityStr, ActiveObject.class);
                if (activeObject == null || activeObject.getStatus() == 0) return null;
                inAD.setData(activeObject);
                return inAD;
        }
        // Content types outside 1 to 7 produce no entry.
        return null;
    }

    @Override
    public void onErrorResponse(VolleyError error, int id) {
        super.onErrorResponse(error, id);
        switch (id) {
            // Id 1 has no break, so it reports code 5 and then handleError's code 3. Ids 4 and 12
            // get only code 3, and other ids get nothing beyond the superclass.
            case 1:
                logicCallback(getContextString(R.string.server_err), 5);
            case 4:
            case 12:
                handleError(error);
                break;
        }
    }

    @Override
    protected ArrayList<Dynamic> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Dynamic> dynamics = new ArrayList<>();
        // The string must be a top-level JSON array of dynamics. lastResponse stays null until the
        // first onResponseJson, so no ads are inserted before then.
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            dynamics.add(Dynamic.fromJson(jsonArray.getJSONObject(i)));
        }
        if (lastResponse != null) insertInAds(dynamics, lastResponse);
        return dynamics;
    }

    /**
     * 可能感兴趣的人 缓存到SharedPreferences中
     * 有效期：只要存在即有效
     */
    private static final String ProbablyUserCache = "ProbablyUser";
    /**
     * Keys take the form ProbablyUser_<current user id>_<target uid> in the ProbablyUser
     * preferences file.
     */
    private static final String ProbablyUserCacheKey = "ProbablyUser_";

    public static boolean isProbablyUser(String targetUid) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(ProbablyUserCache, Context.MODE_PRIVATE);
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(ProbablyUserCacheKey).append(UserApi.getUserId()).append("_").append(targetUid);
        // A missing key reads as -1, so only a stored positive value counts as cached.
        return sp.getLong(keyBuilder.toString(), -1) > 0;
    }

    /**
     * Removes the cached entries of one user only and leaves other users' keys alone.
     */
    public static void clearProbablyUsers(int uid) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(ProbablyUserCache, Context.MODE_PRIVATE);
        Set<String> keys = sp.getAll().keySet();
        SharedPreferences.Editor edit = sp.edit();
        for (String key : keys) {
            StringBuilder keyBuilder = new StringBuilder();
            // The trailing underscore keeps uid 12 from matching keys that belong to uid 123.
            keyBuilder.append(ProbablyUserCacheKey).append(uid).append("_");
            if (key.startsWith(keyBuilder.toString())) {
                edit.remove(key);
            }
        }
        // commit writes synchronously; the key set was read from getAll before any removal.
        edit.commit();
    }

    public static void clearAllProbablyUsers() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(ProbablyUserCache, Context.MODE_PRIVATE);
        // Clears every key in the ProbablyUser file, for all users.
        sp.edit().clear().commit();
    }

    /**
     * File-backed list of blacklisted ads, read on each insertInAds call; a null read is treated
     * as an empty list.
     */
    private JavaObjectFileUtil<ArrayList<InAD>> blackListCache = new JavaObjectFileUtil<>(MyApplication.getContext(), "InAD_BlackList");
}
