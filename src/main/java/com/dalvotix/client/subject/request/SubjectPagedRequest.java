/*
 * Loads one page of the topic list and turns the returned JSON array into SubjectDetail objects
 * for the ListLogic base class.
 */
package com.dalvotix.client.subject.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.subject.list.SubjectListApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SubjectPagedRequest extends ListLogic<SubjectDetail> {
    public SubjectPagedRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * args must be an Integer pageSize, an Integer pageIndex and a Boolean ext, in the order
     * requestTopicList takes them.
     */
    public void loadPage(Object... args) {
        SubjectListApi.getInstance().requestTopicList(this,
                (int) args[0],
                (int) args[1],
                (boolean) args[2],
                325100,
                tag);
    }

    @Override
    protected ArrayList<SubjectDetail> parseList(String subjects, LogicResult result)
            throws JSONException {
        ArrayList<SubjectDetail> subs = new ArrayList<>();
        // Unlike parseDynamics in SubjectListRequest, an invalid array string here throws
        // JSONException to the caller instead of giving an empty list.
        JSONArray array = new JSONArray(subjects);
        for (int i = 0; i < array.length(); i++) {
            // optString gives each element's JSON text, which Gson then parses separately.
            SubjectDetail subject = GsonUtil.getInstall().fromJson(
                    array.optString(i), SubjectDetail.class);
            subs.add(subject);
        }
        return subs;
    }
}
