/*
 * Base for search list tasks that adds a user portrait lookup to ListLogic. requestUsers passes a
 * comma-separated id string to loadPortrait with type 1. onResponseJson splits responses on that
 * type: any other type goes through handleJson into list handling, while a type 1 response is
 * parsed here into User objects and reported with code 1601.
 */
package com.dalvotix.client.search.task;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.api2.SearchApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseSearchTask<T> extends ListLogic<T> {
    public BaseSearchTask(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 获取UsersByIds列表
     */
    public void requestUsers(String ids) {
        SearchApi.getInstance().loadPortrait(ids, BaseSearchTask.this, 1, this.tag);
    }

    /** The list response of a search request (code 325100, the code the tasks search with); ListLogic's list handling unless a task overrides it. */
    protected void handleJson(JSONObject jsonObject) {
        super.onResponseJson(jsonObject, 325100);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int type) {
        // Type 1 is the value requestUsers hands to loadPortrait, so only portrait responses take
        // the else branch; every other type, such as the 325100 the searches pass, is treated as a
        // list response.
        if (type != 1) {
            handleJson(jsonObject);
        } else {
            LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
            if (result.isSuccess()) {
                JSONArray array = jsonObject.optJSONArray("data");
                // When parseStandard reports failure, or the data array is missing or empty, no
                // callback is made at all.
                if (array != null && array.length() > 0) {
                    ArrayList<User> list = new ArrayList<>();
                    // userId starts at -1 and changes only when an entry has a non-null UserId, so
                    // entries before the first such entry are skipped.
                    int userId = -1;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject user_obj = array.optJSONObject(i);
                        if (!user_obj.isNull("UserId")) {
                            userId = user_obj.optInt("UserId");
                        }
                        if (userId != -1) {
                            User user = new User();
                            user.setName(user_obj.optString("NickName"));
                            user.setPhoto(user_obj.optString("Portrait"));
                            user.setId(user_obj.optInt("UserId"));
                            list.add(user);
                        }
                    }
                    result.setReturnObject(list);
                    logicCallback(result, 1601);
                }
            }
        }
    }
}
