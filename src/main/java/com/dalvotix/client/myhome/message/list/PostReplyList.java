/*
 * Lists post reply messages one page at a time. loadPage expects a String and then an Integer in
 * arg. It passes them to CircleRequests with request code 325100. parseList reads the data as a
 * top-level JSON array and maps it to PostReply objects through the inherited parseArray.
 */
package com.dalvotix.client.myhome.message.list;

import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.PostReply;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 动态评论消息列表
 */
public class PostReplyList extends ListLogic<PostReply> {
    public PostReplyList(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadPage(Object... arg) {
        // A missing argument or one of the wrong type throws before any request is made.
        CircleRequests.getInstance().listRelatedMessages(this, 325100, (String) arg[0], (Integer) arg[1],tag);
    }

    @Override
    protected ArrayList<PostReply> parseList(String json, LogicResult result) throws JSONException {
        JSONArray array = new JSONArray(json);
        return parseArray(array, PostReply.class);
    }
}
