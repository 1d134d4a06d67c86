/*
 * Reuses the DynamicFeedList behaviour for an MV playback screen and adds three requests: feed
 * pages at a caller-given id, a user's own dynamics, and a recommended MV list. Replies reach
 * onResponseJson and onErrorResponse after the parent's handling. The extra types 6 and 7 are
 * reported on their own codes. Dynamic pages are parsed the same way as in the parent.
 */
package com.dalvotix.client.interaction.comment;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.google.gson.reflect.TypeToken;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.mv.entity.MvPlayEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.api.VideoRecordApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvPlayFeedList extends DynamicFeedList{

    public MvPlayFeedList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }


    @Override
    public void requestList(Object... objects) {
        // Both arguments must be Integers; unlike the parent, the cursor comes from the caller,
        // and lastId and subjectLoaded are not reset.
        int tempDirection = (int) objects[0];//获取上拉或下拉方式
        int tempId = (int) objects[1];//获取id
        DynamicApi.getInstance().getDynamicMessages(tempDirection,
                tempId, 325100, tag, this);

    }

    public void loadUserDynamics(String userid,int lastopusId){
        // lastopusId is sent twice, as a number and as a string; type 325100 makes the base class
        // parse the reply as a page.
        DynamicApi.getInstance().getSelfDynamics(0, lastopusId, com.dalvotix.client.myhome.UserApi.getLoginSign(MyApplication.getContext()), userid, String.valueOf(lastopusId),
                325100,
                tag,
                this);
    }
    public void loadMvList(){
        // The reply arrives as type 7; because super.onResponseJson runs first, the parent's type
        // 7 branch also reads this reply's "data" array.
        VideoRecordApi.getInstance().requestRecommendOfDay(this,7,1,20,2,tag);

    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int type) {
        super.onResponseJson(jsonObject, type);
        LogicResult result=parseResult(jsonObject);
        switch (type){
            // Type 6 reads "data" as a JSON string and maps it to a list of MvPlayEntity; success
            // posts code 7, and a refused reply or any mapping exception posts code 8.
            case 6:
                if(result.isSuccess()){
                    try{
                        String mv=jsonObject.optString("data");
                        List<MvPlayEntity> datas= GsonUtil.getInstall().fromJson(mv,new TypeToken<List<MvPlayEntity>>(){}.getType());
                        result.setReturnObject(datas);
                        logicCallback(result,7);
                    }catch (Exception e){
                        e.printStackTrace();
                        logicCallback(result,8);
                    }
                }else{
                    logicCallback(result,8);
                }
                break;
            case 7:
                try {
                    // The "data" text goes through parseList, so a value that is not an array ends
                    // on code 110 instead of 109.
                    result.setReturnObject(parseList(jsonObject.optString("data"),result));
                    logicCallback(result,109);
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(result,110);
                }

                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int type) {
        super.onErrorResponse(error, type);

        switch (type){
            case 6:
                // Only SERVER and NETWORK errors get a message on code 20; other error types post
                // nothing for type 6.
                switch (error.getType()){
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 20);
                        break;
                    case NETWORK:
                        // A NETWORK error while the device has no connection gets the
                        // unavailable-network text; otherwise the generic network text is used.
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable), 20);
                        }else{
                            logicCallback(getContextString(R.string.other_net_err), 20);
                        }
                        break;
                }
                break;
            case 7:
                // getCommonErrString builds the message from the error, and code 110 matches the
                // parse failure above.
                logicCallback(getCommonErrString(error),110);
                break;
        }
    }

    @Override
    protected ArrayList<Dynamic> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Dynamic> list=new ArrayList<>();
        JSONArray array=new JSONArray(json);
        for(int i=0;i<array.length();i++){
            JSONObject object=array.getJSONObject(i);
            list.add(Dynamic.fromJson(object));
        }
        return list;
    }
}
