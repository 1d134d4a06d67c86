/*
 * Loads pages of visitors to a user's home through MyHomeApi, using this list logic as the
 * listener with request code 325100. parseList turns the returned JSON array into User objects for
 * the ListLogic base to handle.
 */
package com.dalvotix.client.myhome.visitor.request;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VisitorUserList extends ListLogic<User>{
    public VisitorUserList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * Expects at least three Integer arguments, passed through in order. Fewer throw
     * ArrayIndexOutOfBoundsException, a non-Integer throws ClassCastException, and null fails when
     * unboxed.
     */
    public void loadVisitors(Object... objects) {
        MyHomeApi.getInstance().getVisitors(this, (Integer)objects[0], (Integer) objects[1], (Integer) objects[2], 325100, tag);
    }

    @Override
    protected ArrayList<User> parseList(String jsonString, LogicResult result) throws JSONException {
        ArrayList<User> users = new ArrayList<>();
        // A null or empty string yields an empty list; an array element that is not an object
        // throws JSONException to the caller.
        if (TextUtils.isEmpty(jsonString)) {
            return users;
        }
        JSONArray jar = new JSONArray(jsonString);
        if (jar.length() > 0) {
            for (int i = 0; i < jar.length(); i++) {
                users.add(SongParser.parseUser(jar.getJSONObject(i)));
            }
        }
        return users;
    }
}
