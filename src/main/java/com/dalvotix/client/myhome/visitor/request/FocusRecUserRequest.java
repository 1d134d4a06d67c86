/*
 * Loads a list of recommended musicians and turns the JSON array response into FcousRecUser
 * objects. loadRecommend starts the request with three Integer arguments, and parseDatas converts
 * each array element through the shared Gson helper.
 */
package com.dalvotix.client.myhome.visitor.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.JsonDataLoader;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.entity.FcousRecUser;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FocusRecUserRequest extends JsonDataLoader<FcousRecUser> {

    public FocusRecUserRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }


    /**
     * 加载感兴趣的音乐人
     */
    public void loadRecommend( Object... args) {
        // Needs at least three Integer arguments, in order; 325100 is passed as the response id
        // for this request.
        MyHomeApi.getInstance().getInterestedMusicians(this,(Integer)args[0] ,(Integer)args[1],(Integer)args[2],325100,tag);
    }
    @Override
    protected ArrayList<FcousRecUser> parseDatas(String s, LogicResult parseResult) throws JSONException {
        JSONArray array = new JSONArray(s);
        ArrayList<FcousRecUser> datas = new ArrayList<>();
        // An empty array skips the loop and yields an empty list, not null.
        if(array.length()>0) {
            for (int i = 0; i < array.length(); i++) {
                datas.add( GsonUtil.getInstall().fromJson(array.optString(i),FcousRecUser.class));
            }
        }

        return datas;
    }

}
