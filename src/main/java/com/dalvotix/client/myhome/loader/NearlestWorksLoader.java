package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.api.CloudDiskApi;
import com.dalvotix.client.myhome.object.NearlestInfo;
import com.dalvotix.client.myhome.object.NearlestWorks;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user's cloud disk: loadFirstPage asks for the disk info (cloud_disk_info) and
 * answers with a NearlestInfo on callback 1; loadPage asks for one page of the upload history
 * (cloud_disk_history) and answers through ListLogic (32500 with the page, 32503 when empty) with
 * the works grouped by day, one NearlestWorks a day.
 */
public class NearlestWorksLoader extends ListLogic<NearlestWorks> {

    private static final int REQUEST_INFO = 1;
    private static final int REQUEST_HISTORY = 325100;

    public NearlestWorksLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadFirstPage() {
        CloudDiskApi.getInstance().getCloudDiskInfo(this, UserApi.getUserId(), REQUEST_INFO, tag);
    }

    public void loadPage(int pageSize, int page) {
        CloudDiskApi.getInstance().getCloudDiskHistory(this, UserApi.getUserId(), pageSize, page, REQUEST_HISTORY, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        if (reqCode != REQUEST_INFO || json == null) {
            super.onResponseJson(json, reqCode);
            return;
        }
        LogicResult result = ResponseParser.getInstance().parseStatus(json);
        NearlestInfo info = result.isSuccess() ? GsonUtil.getInstall().fromJson(json.optString("data"), NearlestInfo.class) : null;
        if (info == null) {
            result.setSuccess(false);
            logicCallback(result, LOAD_FAIL);
            return;
        }
        result.setReturnObject(info);
        logicCallback(result, 1);
    }

    /** The cloud disk host answers with status 1 on success. */
    @Override
    public LogicResult parseResponse(JSONObject json) {
        return ResponseParser.getInstance().parseStatus(json);
    }

    /**
     * data is the list of works (or an object holding it under "list"), newest first, each with
     * its create_time in seconds. Works of the same day go into one NearlestWorks, each as a
     * Publish of its own type, so that addPublish merges the song kinds.
     */
    @Override
    protected ArrayList<NearlestWorks> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<NearlestWorks> days = new ArrayList<>();
        if (json == null || json.length() <= 2) {
            return days;
        }
        JSONArray array = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json).optJSONArray("list");
        if (array == null) {
            return days;
        }
        for (int i = 0; i < array.length(); i++) {
            NearlestWorks.Publish.Works work = GsonUtil.getInstall().fromJson(array.optString(i), NearlestWorks.Publish.Works.class);
            if (work == null) {
                continue;
            }
            NearlestWorks day = days.isEmpty() ? null : days.get(days.size() - 1);
            if (day == null || !DateUtil.isSameData(day.getDateTime() * 1000L, work.getCreate_time() * 1000L)) {
                day = new NearlestWorks();
                day.setDateTime(work.getCreate_time());
                days.add(day);
            }
            NearlestWorks.Publish publish = new NearlestWorks.Publish();
            publish.setType(work.getType());
            publish.addWork(work);
            day.addPublish(publish);
        }
        return days;
    }
}
