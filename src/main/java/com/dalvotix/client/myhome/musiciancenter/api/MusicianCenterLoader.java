/*
 * Loads five kinds of musician-center data through three API singletons and turns each reply into
 * a LogicCallback code. Each load method passes this object as the listener, along with its own
 * request flag and the inherited tag. The reply comes back to onResponseJson or onErrorResponse
 * carrying that flag, which picks the parser and the pair of success and failure codes. A success
 * puts the parsed object into the LogicResult's return object. A failure sends either the parsed
 * LogicResult or a message string. No state is kept between requests, so the loads can run in any
 * order and may overlap.
 */
package com.dalvotix.client.myhome.musiciancenter.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.active.logic.ActiveApi;
import com.dalvotix.client.active.entity.Active;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.myhome.musiciancenter.entity.NewMusician;
import com.dalvotix.client.myhome.musiciancenter.entity.Privilege;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.TaskList;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request flags (1 to 5) and callback codes (1 to 10) share numbers but never mix. Flags only
 * travel to the API and come back to the switch statements. Codes only go to logicCallback, so a
 * caller's code 1 means LIST_SUCCESS, not FLAG_ACTIVES.
 */
public class MusicianCenterLoader extends BaseLogic implements JsonResponseListener2 {

    /**
     * 活动列表请求
     */
    private static final int FLAG_ACTIVES = 1;
    /**
     * 音乐人信息请求
     */
    private static final int FLAG_MUSICIAN_INFO = 2;
    /**
     * 通知内容请求
     */
    private static final int FLAG_SYS_NOTICE = 3;
    /**
     * 任务列表请求
     */
    private static final int FLAG_TASK_LIST = 4;
    /**
     * 特权列表请求
     */
    private static final int FLAG_PRIVILEGES = 5;

    /**
     * 获取列表数据成功
     */
    protected static final int LIST_SUCCESS = 1;
    /**
     * 获取列表数据失败
     */
    protected static final int LIST_FAILURE = 2;
    /**
     * 获取音乐人信息成功
     */
    protected static final int MUSICIAN_INFO_SUCCESS = 3;
    /**
     * 获取音乐人信息失败
     */
    protected static final int MUSICIAN_INFO_FAILURE = 4;
    /**
     * 获取通知内容成功
     */
    protected static final int NOTICES_SUCCESS = 5;
    /**
     * 获取通知内容失败
     */
    protected static final int NOTICES_FAILURE = 6;
    /**
     * 获取任务列表成功
     */
    protected static final int TASK_LIST_SUCCESS = 7;
    /**
     * 获取任务列表失败
     */
    protected static final int TASK_LIST_FAILURE = 8;
    /**
     * 获取特权列表成功
     */
    protected static final int PRIVILEGE_SUCCESS = 9;
    /**
     * 获取特权列表失败
     */
    protected static final int PRIVILEGE_FAILURE = 10;

    /**
     * The tag is kept by the base class and sent with every request made here.
     */
    public MusicianCenterLoader(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * 加载我的音乐人信息
     */
    public void loadMusicianInfo() {
        MusicianCenterApi.getInstance().requestMusicianInfo(this, FLAG_MUSICIAN_INFO, tag);
    }

    /**
     * 加载通知内容
     */
    public void loadSysNotice() {
        MusicianCenterApi.getInstance().requestSysNotice(this, FLAG_SYS_NOTICE, tag);
    }

    /**
     * 加载任务列表
     */
    public void loadTaskLists() {
        MusicianTaskApi.getInstance().fetchMusicianTaskInfo(this, FLAG_TASK_LIST,
                tag);
    }

    public void loadActives() {
        // Sends the fixed arguments 1 and 20 with every call, so repeated calls request the same
        // slice of the finished-activity list.
        ActiveApi.getInstance().getFinishedList(this, FLAG_ACTIVES, 1, 20, tag);
    }

    /**
     * 加载特权列表
     */
    public void loadPrivileges() {
        MusicianTaskApi.getInstance().fetchMusicianRightImgs(this, FLAG_PRIVILEGES, tag);
    }

    /**
     * Every branch reads the standard status first and reports failure when it is not successful,
     * so the data parsing below runs only for successful replies.
     */
    @Override
    public void onResponseJson(JSONObject jo, int flag) {
        // The parsed result is reused as the callback payload, so its status and message reach the
        // caller on both success and failure, except in the task-list success case.
        LogicResult result = ResponseParser.getInstance().parseStandard(jo);
        switch (flag) {
            case FLAG_ACTIVES:
                if (result.isSuccess()) {
                    String dataStr = jo.optString("data");
                    try {
                        ArrayList<Active> actives = parseActives(dataStr);
                        // An empty array counts as failure. For example, "data" equal to []
                        // produces LIST_FAILURE even though the server reported success.
                        if (actives.size() > 0) {
                            result.setReturnObject(actives);
                            logicCallback(result, LIST_SUCCESS);
                        } else {
                            logicCallback(result, LIST_FAILURE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        logicCallback(result, LIST_FAILURE);
                    }
                } else {
                    logicCallback(result, LIST_FAILURE);
                }
                break;
            case FLAG_MUSICIAN_INFO:
                if (result.isSuccess()) {
                    String dataStr = jo.optString("data");
                    NewMusician musician = GsonUtil.getInstall().fromJson(dataStr, NewMusician.class);
                    // A missing or empty "data" string can leave Gson with no object; that null
                    // result is reported as MUSICIAN_INFO_FAILURE.
                    if (musician != null) {
                        result.setReturnObject(musician);
                        logicCallback(result, MUSICIAN_INFO_SUCCESS);
                    } else {
                        logicCallback(result, MUSICIAN_INFO_FAILURE);
                    }
                } else {
                    logicCallback(result, MUSICIAN_INFO_FAILURE);
                }
                break;
            case FLAG_SYS_NOTICE:
                if (result.isSuccess()) {
                    ArrayList<WebMsgBean.DataEntity> dataLists = new ArrayList<>();
                    JSONArray dataArray = jo.optJSONArray("data");
                    // A missing "data" array and an empty one are both reported as
                    // NOTICES_FAILURE. Otherwise every element is converted from its string form,
                    // in order.
                    if (dataArray != null && dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            String one = dataArray.optString(i);
                            WebMsgBean.DataEntity dataEntity = GsonUtil.getInstall().fromJson(one, WebMsgBean.DataEntity.class);
                            dataLists.add(dataEntity);
                        }
                        result.setReturnObject(dataLists);
                        logicCallback(result, NOTICES_SUCCESS);
                    } else {
                        logicCallback(result, NOTICES_FAILURE);
                    }
                } else {
                    logicCallback(result, NOTICES_FAILURE);
                }
                break;
            case FLAG_TASK_LIST:
                if (result.isSuccess()) {
                    // The task arrays sit one level deeper, under data.data_list, unlike the other
                    // replies, which read "data" directly.
                    JSONArray dataArray = jo.optJSONObject("data").optJSONArray("data_list");
                    // At least three entries are required. Only indexes 0, 1 and 2 are read, in
                    // the order group, daily, novice, so a reply with five entries still yields a
                    // three-item list.
                    if (dataArray != null && dataArray.length() >= 3) {
                        String one = dataArray.optString(0);
                        TaskList group = GsonUtil.getInstall().fromJson(one, TaskList.class);
                        one = dataArray.optString(1);
                        TaskList daily = GsonUtil.getInstall().fromJson(one, TaskList.class);
                        one = dataArray.optString(2);
                        TaskList novice = GsonUtil.getInstall().fromJson(one, TaskList.class);

                        ArrayList<TaskList> taskList = new ArrayList<>();
                        taskList.add(group);
                        taskList.add(daily);
                        taskList.add(novice);
                        // A fresh LogicResult replaces the parsed one here, so the success payload
                        // carries only the three-item list and no status fields from the reply.
                        result = new LogicResult();
                        result.setReturnObject(taskList);
                        logicCallback(result, TASK_LIST_SUCCESS);
                    } else {
                        // This failure sends a plain message string rather than a LogicResult, so
                        // listeners for TASK_LIST_FAILURE receive either form.
                        logicCallback("任务列表不全", TASK_LIST_FAILURE);
                    }
                } else {
                    logicCallback(result, TASK_LIST_FAILURE);
                }
                break;
            case FLAG_PRIVILEGES:
                if (result.isSuccess()) {
                    // Unlike the other branches, there is no emptiness check here. Any successful
                    // reply reports PRIVILEGE_SUCCESS with whatever ListLogic.parseArray returns
                    // for data.list.
                    JSONObject data = jo.optJSONObject("data");
                    JSONArray array = data.optJSONArray("list");
                    List<Privilege> list = ListLogic.parseArray(array, Privilege.class);
                    result.setReturnObject(list);
                    logicCallback(result, PRIVILEGE_SUCCESS);
                } else {
                    logicCallback(result, PRIVILEGE_FAILURE);
                }
                break;
        }
    }


    @Override
    public void onErrorResponse(VolleyError error, int flag) {
        switch (flag) {
            case FLAG_MUSICIAN_INFO:
                logicCallback(getCommonErrString(error), MUSICIAN_INFO_FAILURE);
                break;
            case FLAG_ACTIVES:
                logicCallback(getCommonErrString(error), LIST_FAILURE);
                break;
            case FLAG_SYS_NOTICE:
                logicCallback(getCommonErrString(error), NOTICES_FAILURE);
                break;
            case FLAG_TASK_LIST:
                logicCallback(getCommonErrString(error), TASK_LIST_FAILURE);
                break;
            case FLAG_PRIVILEGES:
                logicCallback(getCommonErrString(error), PRIVILEGE_FAILURE);
                break;
        }
    }

    /**
     * Builds Active objects field by field instead of through Gson. Throws JSONException only when
     * dataStr is not an array; an empty array gives an empty list.
     */
    private ArrayList<Active> parseActives(String dataStr) throws JSONException {
        ArrayList<Active> actives = new ArrayList<>();
        JSONArray array = new JSONArray(dataStr);
        for (int i = 0; i < array.length(); i++) {
            JSONObject activeJson = array.optJSONObject(i);
            Active active = new Active();
            active.setId(activeJson.optInt(""));
            active.setDescribe(activeJson.optString("DESC"));
            active.setIcon(activeJson.optString(""));
            active.setShareIcon(activeJson.optString(""));
            active.setJoinCount(activeJson.optLong(""));
            // Both times are multiplied by 1000 before storing, so a stored value of 1500 becomes
            // 1500000.
            active.setStartTime(activeJson.optLong("") * 1000);
            active.setEndTime(activeJson.optLong("") * 1000);
            active.setTitle(activeJson.optString(""));
            active.setUrl(activeJson.optString("URL"));
            actives.add(active);
        }

        return actives;
    }

}
