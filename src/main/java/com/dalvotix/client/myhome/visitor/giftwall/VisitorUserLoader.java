/*
 * Requests a page of users under request id 325100 and turns the returned data string into User
 * objects. ListLogic routes the response to parseList, which reads a JSON array and passes each
 * element to SongParser.parseUser.
 */
package com.dalvotix.client.myhome.visitor.giftwall;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorApi;
import com.dalvotix.client.song.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorUserLoader extends ListLogic<User> {
    public VisitorUserLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadUsers(Object... params) {
        // The three arguments are cast to int in order and passed ahead of the request id and tag.
        VisitorApi.getInstance().requestUsers(this,(int)params[0],(int)params[1],(int)params[2],325100,tag);
    }


    @Override
    protected ArrayList<User> parseList(String response, LogicResult result) throws JSONException {
        ArrayList<User> users = new ArrayList<>();
        // An empty data string yields an empty list; any other string must be a JSON array, or the
        // JSONArray constructor throws.
        if (!TextUtils.isEmpty(response)) {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, which aborts the whole
                    // parse rather than skipping that entry.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    users.add(SongParser.parseUser(jsonObject));
                }
            }
        }
        return users;
    }
}
