/*
 * Loads the data behind a user's home page and reports each outcome to the logic callback as a
 * LogicResult or message tagged with an integer code. Song lists are fetched in two steps:
 * collected lists first, then the user's created lists appended until at least five are gathered.
 * Some requests get their own anonymous listener. Others pass this as the listener, so their
 * replies come back through onResponseJson and onErrorResponse, keyed by request code. Codes those
 * methods do not handle go to the superclass.
 */
package com.dalvotix.client.myhome.visitor.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musician.api.MusicianApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.api.CloudDiskApi;
import com.dalvotix.client.myhome.object.NearlestInfo;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.myhome.visitor.entity.PopularListen;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorDataLoader extends VisitorPresenter {

    public VisitorDataLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 审核报告状态
     */
    public void loadExamineReportStatus() {
        // Passes this as the listener with code 11101, so the reply reaches the 11101 branch of
        // onResponseJson, which only stores a red-dot flag and never calls the logic callback.
        MusicianApi.getInstance().getRemaining(11101, tag, this);
    }


    /**
     * Step one of the song list chain. Collected lists come back with requestCode used as type 2.
     * For example, 3 collected lists is fewer than 5, so handleSongListResponse hands those 3 to
     * loadSongListPage. The created lists then arrive as type 1 and all are reported together
     * under code 7.
     */
    public void loadSongLists(int userId) {
        DJSongListApi.getInstance().requestCollectedSongLists(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                handleSongListResponse(jsonObject, requestCode, userId, null);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                // A failed collected-list request is not reported on its own; the chain moves on
                // to the created-list request with nothing collected, so the caller still ends
                // with code 7 or 5.
                loadSongListPage(userId, null);
            }
        }, userId, 1, 5, 2, tag);
    }


    /**
     * Step two of the chain; collectedSongList holds what step one gathered and is null when step
     * one failed or returned nothing.
     */
    private void loadSongListPage(int userId, ArrayList<DJSongList> collectedSongList) {
        DJSongListApi.getInstance().requestUserSongLists(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                handleSongListResponse(jsonObject, requestCode, userId, collectedSongList);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                LogicResult result = new LogicResult();
                result.setMessage(BaseLogic.getCommonErrString(volleyError));
                // Lists already collected are still delivered under code 7, with the error message
                // attached; only when nothing was collected does the caller get code 5.
                if (collectedSongList != null) {
                    result.setReturnObject(collectedSongList);
                    logicCallback(result, 7);
                } else {
                    logicCallback(result, 5);
                }
            }
        }, userId, 1, 5, 1, tag);
    }


    /**
     * Creates a song list on the server. Success is reported as code 2 with a locally built
     * DJSongList, and any failure or network error as code 3.
     */
    public void handleSongList(String songListName) {
        JsonResponseListener2 responseListener = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                // Only replies under code 1, the value passed to createSongList below, are
                // handled; any other code produces no callback.
                if (requestCode == 1) {
                    LogicResult logicResult = ResponseParser.getInstance().parseStandard(jsonObject);
                    if (logicResult.isSuccess()) {
                        String id = jsonObject.optString("data");
                        // An empty id still reports success under code 2, but with no return
                        // object, so receivers of code 2 must allow a null list.
                        if (!TextUtils.isEmpty(id)) {
                            StatisticsReporter.reportStatisticsEvent("歌单", id, "");
                            // The new list is built locally instead of being fetched: zero songs,
                            // zero listeners, a default cover and the logged-in user as creator.
                            // It is then saved to DjSongListCache.
                            DJSongList list = new DJSongList();
                            list.setId(id);
                            list.setName(songListName);
                            list.setSongCount(0);
                            list.setPhotoUrl("https://cdn.example/public/images/app/SCCover@2x.png");
                            list.setListenersCount(0);
                            list.setCreator(new UserCache(MyApplication.getContext(), "client_user_cache8").getUser(UserApi.getUserId() + ""));//设置创建用户信息
                            DjSongListCache.saveSongList(MyApplication.getContext(), list);
                            logicResult.setReturnObject(list);
                        }
                        logicCallback(logicResult, 2);
                    } else {
                        logicCallback(logicResult, 3);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                LogicResult logicResult = new LogicResult();
                logicResult.setSuccess(false);
                logicResult.setMessage(BaseLogic.getCommonErrString(volleyError));
                logicCallback(logicResult, 3);
            }
        };
        DJSongListApi.getInstance().createSongList(responseListener, songListName, 1, tag);
    }


    /**
     * Also starts loadVisitorRecord, whose reply arrives separately under code 199. Empty user
     * data is reported as a message under code 33002, and a valid user as a LogicResult under code
     * 100001 with arg1 set to the same value.
     */
    public void loadVisitorInfo(int userId) {
        loadVisitorRecord();
        MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                try {
                    LogicResult logicResult = ResponseParser.getInstance().parseStandard(jsonObject);
                    if (logicResult.isSuccess()) {
                        // getJSONObject throws when "data" is missing or not an object; the catch
                        // below treats that as no data and reports 33002.
                        JSONObject userData = jsonObject.getJSONObject("data");
                        if (userData.length() == 0) {
                            logicCallback(logicResult.getMessage(), 33002);
                            return;
                        }
                        User user = SongParser.parseUser(userData);
                        // A user id of 0 or below, or an unsuccessful status, ends here with no
                        // callback at all.
                        if (user.getId() > 0) {
                            logicResult.setReturnObject(user);
                            logicResult.setArg1(100001);
                            logicCallback(logicResult, 100001);
                        }
                    }
                } catch (JSONException e) {
                    //数据异常按无数据处理
                    logicCallback(ResponseParser.getInstance().parseStandard(jsonObject).getMessage(), 33002);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
            }
        }, userId, 1020, tag);
    }


    /**
     * Like loadVisitorInfo, but it times the request with APM and puts isFirst in arg2 (1 or 0).
     * It also reports every failed case instead of staying silent.
     */
    public void loadUserDetail(int userId, boolean isFirst) {
        loadVisitorRecord();
        ApmRecorder.getInstance().recordStart(ApmEvents.myHomeUserInfo, -2);
        MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                ApmRecorder.getInstance().recordEnd(ApmEvents.myHomeUserInfo, -2);
                if (result.isSuccess()) {
                    JSONObject userData = jsonObject.optJSONObject("data");
                    // optJSONObject returns null instead of throwing, so a missing or non-object
                    // "data" is reported as no data (33002) rather than as an error.
                    if (userData == null || userData.length() <= 0) {
                        logicCallback(result.getMessage(), 33002);
                        return;
                    }
                    User user = SongParser.parseUser(userData);
                    if (user.getId() > 0) {
                        result.setArg2(isFirst ? 1 : 0);
                        result.setReturnObject(user);
                        logicCallback(result, 100001);
                        return;
                    }
                }
                // Reached when the status is unsuccessful or the parsed user id is 0 or below.
                logicCallback(result, 33003);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                //上报异常
                ApmErrorHelper.reportVolleyError(ApmEvents.myHomeUserInfo, volleyError, "00");
                // After the APM report, the error goes through this class's onErrorResponse; code
                // 1020 has no case there, so the superclass handles it.
                VisitorDataLoader.this.onErrorResponse(volleyError, requestCode);
            }
        }, userId, 1020, tag);
    }


    /**
     * 获取热门听众
     *
     * @param userId        用户id
     * @param resetPage     是否重置page
     * @param popularPage   热门听众当前页
     * @param popularDTotal 热门听众总页码
     */
    public void loadPopularListenPage(int userId, final boolean resetPage, int popularPage, int popularDTotal) {
        // Page rule: resetPage forces page 1, otherwise popularPage is sent. For example,
        // resetPage=false with popularPage=3 requests page 3. Code 11102 sends network errors to
        // callback code 8.
        MyHomeApi.getInstance().getPopularListen(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                handleSignStatus(jsonObject, resetPage);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                VisitorDataLoader.this.onErrorResponse(volleyError, requestCode);
            }
        }, 11102, resetPage ? 1 : popularPage, popularDTotal, userId, tag);
    }

    /**
     * 逛他人主页进来的获取随机漫听
     */

    public void loadPopularListenList(final boolean isFirst, int popularPage, int popularDTotal) {
        // Same handling as loadPopularListenPage, but sends no user id; isFirst both forces page 1
        // and becomes arg2 in the result.
        MyHomeApi.getInstance().getCasualListen(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                handleSignStatus(jsonObject, isFirst);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                VisitorDataLoader.this.onErrorResponse(volleyError, requestCode);
            }
        }, 11102, isFirst ? 1 : popularPage, popularDTotal, tag);
    }

    /**
     * 获取访客记录
     */
    public void loadVisitorRecord() {
        // Uses the logged-in user's id, not the id of the page being viewed. The 3 matches the
        // case 3 branch of onResponseJson, which reports the visitor info under code 199.
        CloudDiskApi.getInstance().getCloudDiskInfo(this, UserApi.getUserId(), 3, tag);
    }


    /**
     * Turns a JSON array string into song lists, dropping entries the parser rejects (null) and
     * entries with status -1.
     */
    protected ArrayList<DJSongList> parseSongLists(String jsonString, LogicResult result, int type) throws JSONException {

        ArrayList<DJSongList> songLists = new ArrayList<>();
        // Null, and strings of two characters or fewer such as "[]", yield an empty list without
        // parsing.
        if (jsonString == null || jsonString.length() <= 2) {
            return songLists;
        }
        JSONArray jar = new JSONArray(jsonString);
        DJSongList songList;
        for (int i = 0; i < jar.length(); i++) {
            songList = DJSongListParser.parse(jar.getJSONObject(i));
            if (songList != null) {
                if (songList.getStatus() == -1) {
                    continue;
                }
                // Lists from the collected request (type 2) are marked 1 and all others 3.
                songList.setIsCollected(type == 2 ? 1 : 3);

                songLists.add(songList);
            }
        }
        return songLists;
    }

    /**
     * Shared reply handler for both steps of the song list chain. type is the reply's requestCode:
     * 2 for collected lists, 1 for created lists. Lists gathered so far travel in
     * collectedSongList.
     */
    private void handleSongListResponse(JSONObject jsonObject, int type, int userId, ArrayList<DJSongList> collectedSongList) {
        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
        KGLog.d(tag, jsonObject.toString());
        if (result.isSuccess()) {
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                try {
                    if (collectedSongList == null) {
                        collectedSongList = new ArrayList<>();
                    }
                    collectedSongList.addAll(parseSongLists(dataArray.toString(), result, type));
                    // Stops early once five lists are gathered, or always after the created-list
                    // step, since that is the last step.
                    if (collectedSongList.size() >= 5 || type == 1) {
                        result.setReturnObject(collectedSongList);
                        logicCallback(result, 7);
                        return;
                    }
                } catch (JSONException e) {
                    // When parsing fails, collectedSongList may be a fresh empty list. A type 1
                    // reply then reports code 7 with an empty list instead of code 5.
                    e.printStackTrace();
                }
            }
        }
        // Reached on an unsuccessful status, empty or missing data, a parse error, or fewer than
        // five lists after the collected step.
        if (type == 2) {//type=2查用户创建歌单
            loadSongListPage(userId, collectedSongList);
        } else {
            if (collectedSongList != null) {
                result.setReturnObject(collectedSongList);
                logicCallback(result, 7);
            } else {
                logicCallback(result, 5);
            }
        }
    }


    /**
     * Handles replies for requests that passed this as the listener.
     */
    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        switch (requestCode) {
            case 3://近期访客
                // An unsuccessful status for the visitor record produces no callback.
                LogicResult result = ResponseParser.getInstance().parseStatus(jsonObject);
                if (result.isSuccess()) {
                    result.setReturnObject((NearlestInfo) GsonUtil.getInstall().fromJson(jsonObject.optString("data"), NearlestInfo.class));
                    logicCallback(result, 199);
                }
                break;
            // Replies under codes 1 and 2 produce no callback here; the song list methods above
            // handle their replies in their own listeners.
            case 1:
            case 2:
                //我喜欢的歌单/用户创建歌单
                break;
            case 11101:
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(jsonObject);
                if (logicResult.isSuccess()) {
                    JSONObject response = jsonObject.optJSONObject("data");
                    if (response == null) {
                        break;
                    }
                    // The flag is stored per user under "examineReportRed" plus the user id. Only
                    // a value of 1 sets it; any other value, including a missing field (default
                    // 0), clears it.
                    int isUpdated = response.optInt("score_is_updated", 0);
                    if (isUpdated == 1) {
                        //展示小红点
                        PrefsHelper.putBoolean(MyApplication.getContext(), "examineReportRed" + UserApi.getUserId(), true);
                    } else {
                        PrefsHelper.putBoolean(MyApplication.getContext(), "examineReportRed" + UserApi.getUserId(), false);
                    }
                }
                break;
            default:
                super.onResponseJson(jsonObject, requestCode);
                break;
        }
    }

    /**
     * Only code 11102 (popular and casual listens) is mapped here, to code 8 with the common error
     * text; all other codes go to the superclass.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        switch (requestCode) {
            case 11102:
                logicCallback(getCommonErrString(volleyError), 8);
                break;
            default:
                super.onErrorResponse(volleyError, requestCode);
        }
    }

    /**
     * Shared reply handler for popular and casual listens. Results: code 4 with the parsed list,
     * code 9 for an empty array, and code 8 for an unsuccessful status or missing "data".
     */
    private void handleSignStatus(JSONObject jsonObject, boolean isFirst) {
        LogicResult result = ResponseParser.getInstance().parseStatus(jsonObject);
        if (result.isSuccess()) {
            JSONArray data = jsonObject.optJSONArray("data");
            if (data != null) {
                // An empty array is reported as 9, kept apart from failure (8), so the caller can
                // tell there is nothing more to load.
                if (data.length() <= 0) {
                    logicCallback(result, 9);
                    return;
                }
                ArrayList<PopularListen> listsenList = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    // Each element is read back as JSON text and mapped onto PopularListen by
                    // Gson.
                    listsenList.add(GsonUtil.getInstall().fromJson(data.optString(i), PopularListen.class));
                }
                result.setArg2(isFirst ? 1 : 0);
                result.setReturnObject(listsenList);
                logicCallback(result, 4);
                return;
            }
        }
        logicCallback(result, 8);
    }




}
