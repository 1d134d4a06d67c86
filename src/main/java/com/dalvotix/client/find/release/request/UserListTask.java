/*
 * Loads user lists and marks whether the current user follows each one, in two steps that share
 * the users field. A first reply fills users and asks FindApi for attention flags using the
 * comma-joined ids. That first reply is code 1, read as at most 10 CheeringMusician entries, or
 * code 3, a user search. The second reply, code 4 or 2, sets each user's follow state and hands
 * users back under 32500. arg1 tells the flows apart, 1 for codes 1 and 4 and 2 for codes 3 and 2,
 * on both 32500 and the empty result 32503.
 */
package com.dalvotix.client.find.release.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListTask extends ListLogic<User> {

    /**
     * Filled by the code 1 and code 3 replies and read by the code 4 and code 2 replies. A new
     * first-step reply replaces the list that a pending follow-up will then update.
     */
    private ArrayList<User> users;

    public UserListTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    @Override
    protected ArrayList<User> parseList(String json, LogicResult result) throws JSONException {
        // Every user parsed here gets setIsFollow(1). json must be array text, or JSONException is
        // thrown.
        ArrayList<User> list=new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            User user=GsonUtil.getInstall().fromJson(array.optString(i),User.class);
            user.setIsFollow(1);
            list.add(user);
        }
        return list;
    }

    public void searchUsers(String key, int pn, int ps) {
        int filter_type = 2;
        int t = 1;
        // Sent under code 3, whose branch reads the "user" array and then asks for follow state.
        FindApi.getInstance().searchSongs(this,3,key,filter_type, t,pn,ps,0,tag);
    }

    public void loadUsers(Object...objects) {
        // objects[0] must be the int page size. Code 325100 has no branch in the switch below, so
        // only the superclass handles its reply.
        int ps= (int) objects[0];
        FindApi.getInstance().getFollowedMusicians(this,325100, ps,tag);
    }

    @Override
    public void onResponseJson(JSONObject object, int requestCode) {
        // The superclass sees every reply first, whatever its code, before the switch below runs.
        super.onResponseJson(object, requestCode);
        switch (requestCode) {
            case 1:
                try {
                    LogicResult result = parseResult(object);
                    KGLog.d(tag,object.toString());
                    if (result.isSuccess()) {
                        String data = getDataString(object);
                        // A successful reply with empty data counts as an empty list and is
                        // reported as 32503 with arg1 1.
                        if (TextUtils.isEmpty(data)) {
                            result.setArg1(1);
                            logicCallback(result, 32503);
                            return;
                        }
                        users = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Reads at most the first 10 entries, so 25 entries give 10 users and
                            // 4 give 4.
                            int length = jsonArray.length() > 10 ? 10 : jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                CheeringMusician musician = GsonUtil.getInstall().fromJson(jsonArray.optString(i), CheeringMusician.class);
                                users.add(musician);
                            }
                        }
                        if (users.size()==0){
                            result.setArg1(1);
                            logicCallback(result, 32503);
                        }else {
                        // Ids are joined with commas in list order. Example: users 12, 34 and 56
                        // give "12,34,56", sent as one attention query answered under code 4.
                        String ids = String.valueOf(users.get(0).getId());
                        for (int j = 1; j < users.size(); j++) {
                            ids += "," + users.get(j).getId();
                        }
                        FindApi.getInstance().getUserAttention(this, String.valueOf(UserApi.getUserId()), ids, 4, tag);
                        }
                    } else {
                        // A failed status sends only its message under 32504.
                        logicCallback(result.getMessage(), 32504);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Data that is not valid JSON is reported as a server error under 32501.
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
            case 2:
                LogicResult result=parseResult(object);
                if (result.isSuccess()){
                    // data maps each user id, written as a string key, to an object whose AtnFlag
                    // holds the follow state.
                    JSONObject obj=object.optJSONObject("data");
                    for (int i=0;i<users.size();i++){
                        JSONObject o=obj.optJSONObject(String.valueOf(users.get(i).getId()));
                        // Users with no entry keep the follow state they already had.
                        if (o==null){
                            continue;
                        }
                        // true becomes 1, and false or a missing flag becomes 0.
                        int follow = o.optBoolean("AtnFlag")?1:0;
                        users.get(i).setFollow(follow);
                    }
                    result.setReturnObject(users);
                    // arg1 2 marks the end of the search flow started by code 3.
                    result.setArg1(2);
                    logicCallback(result,32500);
                } else {
                    logicCallback(result.getMessage(), 32504);
                }
                break;
            case 3:
                try {
                    LogicResult result1 = parseResult(object);
                    KGLog.d(tag,object.toString());
                    if (result1.isSuccess()) {
                        String data = getDataString(object);
                        if (TextUtils.isEmpty(data)) {
                            result1.setArg1(2);
                            logicCallback(result1, 32503);
                            return;
                        }
                        users = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(data);
                        // Search replies list users under "user". Each field is copied only when
                        // present and non-null, so absent ones keep the User defaults.
                        JSONArray jsonArray = jsonObject.optJSONArray("user");
                        if (jsonArray != null) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // getJSONObject throws on an entry that is not an object, and the
                                // catch reports that as 32501.
                                JSONObject paramsObject = jsonArray.getJSONObject(j);
                                User userParams = new User();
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
                                    userParams.setBigv(paramsObject.optInt("Bigv"));
                                }
                                users.add(userParams);
                            }
                        }
                        if (users.size() == 0) {
                            result1.setArg1(2);
                            logicCallback(result1, 32503);
                        } else {
                            String ids = String.valueOf(users.get(0).getId());
                            for (int j = 1; j < users.size(); j++) {
                                ids += "," + users.get(j).getId();
                            }
                            // Follow state for these users comes back under code 2.
                            FindApi.getInstance().getUserAttention(this, String.valueOf(UserApi.getUserId()), ids, 2, tag);
                        }
                    } else {
                        logicCallback(result1.getMessage(), 32504);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
            case 4:
                result = parseResult(object);
                // A failed status in this branch makes no callback.
                if (result.isSuccess()) {
                    JSONObject obj = object.optJSONObject("data");
                    for (int i = 0; i < users.size(); i++) {
                        JSONObject o = obj.optJSONObject(String.valueOf(users.get(i).getId()));
                        if (o == null) {
                            continue;
                        }
                        int follow = o.optBoolean("AtnFlag") ? 1 : 0;
                        users.get(i).setFollow(follow);
                    }
                    result.setReturnObject(users);
                    // arg1 1 marks the end of the flow begun by code 1.
                    result.setArg1(1);
                    logicCallback(result, 32500);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        super.onErrorResponse(error, requestCode);
        switch (error.getType()) {
            case SERVER:
                // Only codes 1 and 4 report errors here. Failures of codes 2 and 3 reach the caller
                // through super.onErrorResponse, which reports every code.
                if (requestCode == 1||requestCode==4) {
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
            case NETWORK:
                if (requestCode == 1||requestCode==4) {
                    logicCallback(getContextString(R.string.other_net_err), 32502);
                }
                break;
            default:
                if (requestCode == 1||requestCode==4) {
                    // Any other error type gets a fixed message with the error type appended.
                    logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                }
                break;
        }
    }
}
