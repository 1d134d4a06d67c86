/*
 * Runs user searches through the combined search API with type 2 and turns the reply's JSON array
 * into User objects. The two search methods send the same request except for the filter value, and
 * parseItems reads only the fields present in each entry.
 */
package com.dalvotix.client.find.release.search;

import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchLoader extends BaseListLoader {

    public UserSearchLoader(String taskTag, BaseLogic.LogicCallback logicCallback) {
        super(taskTag, logicCallback);
    }

    public void search(String key, int Page, int rows) {
        // Sets the type field inherited from BaseListLoader to 2 before the request goes out.
        type = 2;
        SearchApi.getInstance().search(this, key, 2, 0, Page, rows, 0, 325100, tag);
    }

    public void searchUsersByType(String key, int Page, int rows) {
        type = 2;
        // Same request as search except that filterType is 1 instead of 0.
        SearchApi.getInstance().search(this, key, 2, 1,Page, rows, 0, 325100, tag);
    }

    @Override
    public ArrayList<User> parseItems(String response) throws JSONException {
        ArrayList<User> users = new ArrayList<>();
        // A null or empty response gives an empty list; any other text must be a JSON array of
        // objects, or JSONException propagates.
        if (response != null && response.length() > 0) {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                User user = new User();

                // Each field is set only when present and non-null, so {"userId":5,"nickName":"a"}
                // gives a user with id 5 and name "a" and leaves photo, popularity and Bigv at the
                // User defaults; a present value of the wrong type throws JSONException.
                if (!jsonObject.isNull("userId")) {
                    user.setId(jsonObject.getInt("userId"));
                }
                if (!jsonObject.isNull("nickName")) {
                    user.setName(jsonObject.getString("nickName"));
                }
                if (!jsonObject.isNull("url")) {
                    user.setPhoto(jsonObject.getString("url"));
                }
                if (!jsonObject.isNull("popularity")) {
                    user.setRq(jsonObject.getLong("popularity"));
                }
                if (!jsonObject.isNull("Bigv")) {
                    user.setBigv(jsonObject.getInt("Bigv"));
                }
                users.add(user);
            }
        }

        return users;
    }

}
