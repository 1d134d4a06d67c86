/*
 * Builds a task page model from a JSON object. create reads the icon string, maps the "user"
 * object through Gson into a DokiSignStatus.TagBean, and hands the "list" array to
 * createDokiTaskLists. That method turns each entry into a DokiTaskList and passes the entry's
 * "data" array to createDokiTaskInfos for its DokiTaskInfo rows. Scalar fields are read with
 * optString or optInt, so absent keys give "" or 0 rather than an exception.
 */
package com.dalvotix.client.myhome.visitor.entity;

import com.dalvotix.client.doki.entity.DokiSignStatus;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DokiTaskData {
    private ArrayList<DokiTaskList> list;
    private String q_num_icon;
    private DokiSignStatus.TagBean user;

    public static DokiTaskData create(JSONObject object) {
        DokiTaskData dokiTaskData = new DokiTaskData();
        dokiTaskData.setQ_num_icon(object.optString("q_num_icon"));
        JSONObject user = object.optJSONObject("user");
        // optJSONObject returns null when "user" is absent or is not an object, and
        // user.toString() then throws, so the input must carry it.
        dokiTaskData.setUser(GsonUtil.getInstall().fromJson(user.toString(), DokiSignStatus.TagBean.class));
        JSONArray list = object.optJSONArray("list");
        // A missing or non-array "list" arrives here as null, and list.length() then throws; an
        // empty array gives an empty list.
        ArrayList<DokiTaskList> dokiTaskLists = createDokiTaskLists(list);
        dokiTaskData.setLists(dokiTaskLists);

        return dokiTaskData;
    }

    /**
     * 获取解析后的列表数据
     *
     * @param list 列表数据
     * @return 返回解析后的列表
     */
    private static ArrayList<DokiTaskList> createDokiTaskLists(
            JSONArray list) {
        ArrayList<DokiTaskList> dokiTaskLists = new ArrayList<>();
        // Keeps the array order. Each element must be a JSON object, because optJSONObject gives
        // null for anything else and info.optString would then throw.
        for (int i = 0; i < list.length(); i++) {
            JSONObject info = list.optJSONObject(i);
            DokiTaskList dokiTaskList = new DokiTaskList();
            dokiTaskList.setText(info.optString("text"));
            dokiTaskList.setIcon(info.optString("icon"));
            // optInt yields 0 when pageSize is absent or not numeric.
            dokiTaskList.setPageSize(info.optInt("pageSize"));
            dokiTaskList.setRule(info.optString("rule"));
            // Each entry needs its own "data" array, since createDokiTaskInfos calls length() on
            // it without a null check.
            JSONArray data = info.optJSONArray("data");
            ArrayList<DokiTaskInfo> dokiTaskInfos = createDokiTaskInfos(data);
            dokiTaskList.setData(dokiTaskInfos);
            dokiTaskLists.add(dokiTaskList);
        }
        return dokiTaskLists;
    }

    /**
     * 获取解析后的任务数据
     *
     * @param data 任务数据
     * @return 返回解析后数据
     */
    private static ArrayList<DokiTaskInfo> createDokiTaskInfos(JSONArray data) {
        ArrayList<DokiTaskInfo> dokiTaskInfos = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.optJSONObject(i);
            DokiTaskInfo dokiTaskInfo = new DokiTaskInfo();
            dokiTaskInfo.setCreate_time(jsonObject.optString("create_time"));
            // The key read is "tip", singular, while the setter is setTips.
            dokiTaskInfo.setTips(jsonObject.optString("tip"));
            dokiTaskInfo.setId(jsonObject.optString("id"));
            dokiTaskInfo.setTitle(jsonObject.optString("title"));
            dokiTaskInfo.setTitle1(jsonObject.optString("title1"));
            // number, y_num and q_num stay strings: optString turns a JSON number such as 5 into
            // "5" and an absent key into "".
            dokiTaskInfo.setNumber(jsonObject.optString("number"));
            dokiTaskInfo.setY_num(jsonObject.optString("y_num"));
            dokiTaskInfo.setQ_num(jsonObject.optString("q_num"));
            dokiTaskInfo.setType(jsonObject.optString("type"));
            dokiTaskInfo.setText(jsonObject.optString("text"));
            dokiTaskInfo.setIcon(jsonObject.optString("icon"));
            dokiTaskInfo.setDone(jsonObject.optString("done"));
            dokiTaskInfo.setRule(jsonObject.optString("rule"));
            dokiTaskInfos.add(dokiTaskInfo);
        }
        return dokiTaskInfos;
    }

    public ArrayList<DokiTaskList> getList() {
        return list;
    }

    /**
     * The setter is named setLists and the getter getList; both work on the same list field.
     */
    public void setLists(ArrayList<DokiTaskList> list) {
        this.list = list;
    }

    public String getQ_num_icon() {
        return q_num_icon;
    }

    public void setQ_num_icon(String q_num_icon) {
        this.q_num_icon = q_num_icon;
    }

    public DokiSignStatus.TagBean getUser() {
        return user;
    }

    public void setUser(DokiSignStatus.TagBean user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Prints the list under the label "lists", although the field is named list.
        return "DokiTaskData{" +
                "lists=" + list +
                ", q_num_icon='" + q_num_icon + '\'' +
                ", user=" + user +
                '}';
    }
}
