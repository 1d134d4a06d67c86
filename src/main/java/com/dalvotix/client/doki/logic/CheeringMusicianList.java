/*
 * Issues ranking and follow-list requests through RankApi and turns the JSON replies into
 * callbacks with numeric result codes. Ranking requests use requestTag, so cancelRequests drops a
 * pending ranking request before a new one starts. The follow list is sent under the base tag, so
 * cancelRequests does not touch it. In this class's switch, reply type 1 (follow list) gives code
 * 1 with musicians or code 4 with a message. Reply type 2 (ranking cycle) gives code 5 or 32503
 * for the week list, then code 8 with the year-month string, or 32501 when data is missing or the
 * request fails. Ranking-list requests use type 325100, which this switch does not handle, so they
 * are left to the ListLogic base. parseData reads "data.list" and reports the "setinfo" rule under
 * code 3.
 */
package com.dalvotix.client.doki.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.doki.entity.RankConfig;
import com.dalvotix.client.doki.entity.WeekBean;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheeringMusicianList extends ListLogic<CheeringMusician> {

    /**
     * Set to "gat_data" plus the tag, so it differs from the base tag used by loadPage.
     */
    private String requestTag;

    public CheeringMusicianList(String tag, LogicCallback callback) {
        super(tag, callback);
        requestTag = ("gat_data" + tag);
    }

    /**
     * 加载榜单的周期列表
     *
     * @param params rankConfig 当前榜单
     */
    public void loadWithConfig(Object... params) {
        // Cancelling first keeps a reply to an earlier cycle request from arriving after the new
        // one is issued.
        this.cancelRequests();
        RankConfig config = (RankConfig) params[0];
        // Only the first comma-separated entry counts. For example, "2,3" yields "2", which maps
        // to cycle 1 and triggers the request.
        String cycleStr = config.getCycle().split(",")[0];
        int cycle = -1;
        // "1", "2" and "3" map to 0, 1 and 2. Any other value leaves -1.
        switch (cycleStr) {
            case "1":
                cycle = 0;
                break;
            case "2":
                cycle = 1;
                break;
            case "3":
                cycle = 2;
                break;
        }
        // Only cycles 0 and 1 request the week/day list. For cycle 2 or an unknown cycle, nothing
        // is sent and no callback follows.
        if (cycle == 0 || cycle == 1) {
            RankApi.getInstance().loadWeekDayList(this, 2, config.getId(), requestTag);
        }
    }

    /**
     * 加载"关注用户"列表
     *
     * @param pageSize
     * @param page
     */
    public void loadPage(int pageSize, int page) {
        // Uses request type 1 and the base tag, so cancelRequests does not cancel it.
        RankApi.getInstance().loadFollowList(this, 1, pageSize, page, tag);
    }

    /**
     * 加载周榜单列表
     *
     * @param setId
     * @param year
     * @param week
     */
    public void loadWeekRankingPaged(int setId, String year, String week) {
        this.cancelRequests();
        // The week value travels in the parameter that RankApi names month, which it sends as
        // "week". No extras are passed, so no paging parameters are added.
        RankApi.getInstance().loadWeekRankingList(this,
                325100,
                String.valueOf(setId),
                year,
                week,
                requestTag);
    }

    /**
     * 加载月榜单列表
     *
     * @param setId
     * @param year
     * @param month
     */
    public void loadWeekRanking(int setId, String year, String month) {
        this.cancelRequests();
        // Despite the method name, this requests the month list, passing the set id in RankApi's
        // cycle parameter.
        RankApi.getInstance().loadMonthRankList(this,
                325100,
                String.valueOf(setId),
                year,
                month,
                requestTag);
    }

    /**
     * 加载周期为“固定时间”的榜单列表
     *
     * @param setId
     */
    public void loadRank(int setId) {
        this.cancelRequests();
        RankApi.getInstance().loadFixedTimeRankList(this, 325100, String.valueOf(setId), requestTag);
    }

    public void cancelRequests() {
        // Cancels every queued or in-flight request that carries requestTag.
        MyApplication.getMyApplication().getRequestQueenManager().cancelAll(requestTag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestType) {
        // The base class handles the reply first, and then this switch adds its own callbacks for
        // types 1 and 2.
        super.onResponseJson(jsonObject, requestType);
        switch (requestType) {
            case 1://我的关注
                LogicResult result = parseResponse(jsonObject);
                // Each failure path reports code 4 with the parsed message: a server failure, a
                // missing or empty data array, or zero parsed users.
                if (result.isSuccess()) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<CheeringMusician> users = parseMusicians(jsonArray);
                        if (users.size() == 0) {
                            logicCallback(result.getMessage(), 4);
                        } else {
                            result.setReturnObject(users);
                            logicCallback(result, 1);
                        }
                    } else {
                        logicCallback(result.getMessage(), 4);
                    }
                } else {
                    logicCallback(result.getMessage(), 4);
                }
                break;
            case 2://榜单周期
                JSONObject dataJSONObject = jsonObject.optJSONObject("data");
                // The week list is reported first (5 with WeekBeans, or 32503 when the list is
                // empty). Code 8 with "year_month" is then sent whenever the data object exists,
                // even if the week list was empty.
                if (dataJSONObject != null) {
                    JSONArray jsonArray = dataJSONObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        ArrayList<WeekBean> weekBeans = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is re-read as a string and mapped to a WeekBean
                            // by Gson.
                            WeekBean bean = GsonUtil.getInstall().fromJson(jsonArray.optString(i), WeekBean.class);
                            weekBeans.add(bean);
                        }
                        LogicResult goodResult = new LogicResult();
                        goodResult.setReturnObject(weekBeans);
                        logicCallback(goodResult, 5);//周列表
                    } else {
                        logicCallback("周榜无数据", 32503);//无周列表
                    }
                    LogicResult monthResult = new LogicResult();
                    monthResult.setStr1(dataJSONObject.optString("year_month"));
                    logicCallback(monthResult, 8);//月
                } else {
                    logicCallback("未获取到榜单数据", 32501);//无排行榜
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        super.onErrorResponse(volleyError, requestType);
        switch (requestType) {
            case 1:
                // A follow-list network error uses the same code 4 as a failed or empty reply.
                logicCallback(getCommonErrString(volleyError), 4);
                break;
            case 2:
                handleError(volleyError);
                break;
        }

    }

    /**
     * A failed ranking-cycle request reports like a cycle reply without data.
     */
    private void handleError(VolleyError error) {
        logicCallback(getCommonErrString(error), 32501);
    }

    /**
     * Always returns a list, and returns an empty one when the array is null or empty.
     */
    protected ArrayList<CheeringMusician> parseMusicians(JSONArray jsonArray) {
        ArrayList<CheeringMusician> users = new ArrayList<CheeringMusician>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                CheeringMusician entity = GsonUtil.getInstall().fromJson(jsonArray.optString(i), CheeringMusician.class);
                users.add(entity);
            }
        }
        return users;
    }


    @Override
    protected ArrayList<CheeringMusician> parseData(String jsonString, LogicResult result) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // The rule text is read from "setinfo.rule", with "" when setinfo is absent. It is sent
        // under code 3 before the list is parsed, and only when non-empty.
        String rule = jsonObject.optJSONObject("setinfo") != null ? jsonObject.optJSONObject("setinfo").optString("rule") : "";
        if (!TextUtils.isEmpty(rule)) {
            LogicResult rs = new LogicResult();
            rs.setReturnObject(rule);
            logicCallback(rs, 3);
        }
        ArrayList<CheeringMusician> array = new ArrayList<CheeringMusician>();
        // A missing "data" object or "list" array yields an empty list rather than null.
        JSONArray tracks = jsonObject.optJSONObject("data") != null ? jsonObject.optJSONObject("data").optJSONArray("list") : null;
        if (tracks != null && tracks.length() > 0) {
            for (int i = 0; i < tracks.length(); i++) {
                CheeringMusician music = GsonUtil.getInstall().fromJson(tracks.optString(i), CheeringMusician.class);
                array.add(music);
            }
        }
        return array;
    }


}
