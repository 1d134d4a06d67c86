/*
 * Searches users through SearchApi with search type 2, setting the inherited listType to 2 first.
 * The returned array is parsed into User objects in parseItems for the TypedListLoader it extends.
 * Both search methods use code 325100 and sort type 0.
 */
package com.dalvotix.client.find.release.request;

import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchTask extends TypedListLoader {

    public UserSearchTask(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void searchUsers(String key, int page, int pageSize) {
        int filter_type = 0;
        listType = 2;
        // Filter type 0 with page and page size passed through unchanged.
        SearchApi.getInstance().search(this,key,2, filter_type,page,pageSize,0,325100,tag);
    }

    public void searchUsersByFilter(String key, int page, int pageSize){
        listType = 2;
        // Same search as searchUsers but with filter type 1 instead of 0.
        SearchApi.getInstance().search(this,key,2, 1,page,pageSize,0,325100,tag);
    }

    @Override
    public ArrayList<User> parseItems(String json) throws JSONException {
        ArrayList<User> users =new ArrayList<>();
        // null or empty json gives an empty list.
        if(json!=null&&json.length()>0) {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject paramsObject = arr.getJSONObject(i);
                User userParams = new User();
                // Fields are copied only when present and non-null. getInt and getLong throw
                // JSONException on non-numeric values, which ends the parse.
                if (!paramsObject.isNull("userId")) {
                    userParams.setId(paramsObject.getInt("userId"));
                }
                if (!paramsObject.isNull("nickName")) {
                    userParams.setName(paramsObject.getString("nickName"));
                }
                if (!paramsObject.isNull("url")) {
                    userParams.setPhoto(paramsObject.getString("url"));
                }
                if (!paramsObject.isNull("popularity")) {
                    userParams.setRq(paramsObject.getLong("popularity"));
                }
                if (!paramsObject.isNull("Bigv")) {
                    userParams.setBigv(paramsObject.getInt("Bigv"));
                }
                users.add(userParams);
            }
        }
        return users;
    }
}
