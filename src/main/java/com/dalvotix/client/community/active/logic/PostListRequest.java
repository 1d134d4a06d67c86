/*
 * Requests the post list of a circle activity from CircleActivityApi and parses the JSON array
 * reply into Post objects through the inherited parseArray.
 */
package com.dalvotix.client.community.active.logic;

import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.entity.Post;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能:获取指定圈子活动的贴子列表
 */

public class PostListRequest extends ListLogic<Post> {

    public PostListRequest(String tag, BaseLogic.LogicCallback Callback) {
        super(tag, Callback);
    }

    /**
     * Needs four Integer arguments, passed on in order. Each cast unboxes, so a null throws
     * NullPointerException and any other type throws ClassCastException. The request code is
     * 325100.
     */
    public void loadPosts(Object... params) {
        CircleActivityApi.getInstance().getActivityDetailList((int)params[0]
                , (int)params[1], (int)params[2], (int)params[3], 325100, tag, this);
    }

    @Override
    protected ArrayList<Post> parseList(String json, LogicResult result) throws JSONException {
        return parseArray(new JSONArray(json), Post.class);
    }
}
