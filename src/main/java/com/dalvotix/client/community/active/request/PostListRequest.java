/*
 * Loads a page of posts for an activity through getActivityDetailList and parses the answer array
 * into Post objects. load sends the request with this object as listener and code 325100, and
 * parseResponse maps each element with parseArray.
 */
package com.dalvotix.client.community.active.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.entity.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PostListRequest extends ListLogic<Post> {
    public PostListRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    public void load(Object... params) {

        // Needs four Integer params, passed on in the same order; fewer than four, or a value of
        // another type, throws.
        CircleActivityApi.getInstance()
                .getActivityDetailList(
                        (Integer) params[0],
                        (Integer) params[1],
                        (Integer) params[2],
                        (Integer) params[3],
                        325100, tag, this);
    }


    @Override
    protected ArrayList<Post> parseResponse(String s, LogicResult logicResult) throws JSONException {
        // As in the activity list, the text is parsed without checking logicResult.
        JSONArray jsonArray = new JSONArray(s);
        return parseArray(jsonArray, Post.class);
    }

}
