/*
 * Turns a server response listing mentions of the current user into MyAtMsg items for a paged
 * list. requestAtPage starts the fetch through AtMeApi with this object as the listener. The
 * inherited ListLogic flow then hands the response text to parseResponse, which maps each array
 * element to one MyAtMsg, including an optional User and an optional reposted Dynamic.
 */
package com.dalvotix.client.myhome.message.list;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.message.entity.MyAtMsg;
import com.dalvotix.client.myhome.message.request.AtMeApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtMessageList extends ListLogic<MyAtMsg>{

    public AtMessageList(String tag, LogicCallback callback) {
        super(tag, callback);
    }
    
    /**
     * param[0] must be an Integer; an empty array or an argument of another type throws before any
     * request is sent.
     */
    public void requestAtPage(Object...param){
        AtMeApi.getInstance().getAtMe((Integer)param[0], 325100, tag, this);
    }

    @Override
    protected ArrayList<MyAtMsg> parseResponse(String data, LogicResult result) throws JSONException {
        ArrayList<MyAtMsg> list = new ArrayList<MyAtMsg>();
        JSONArray array = new JSONArray(data);
        for(int i = 0 ;i < array.length() ; i++){
            JSONObject object = array.getJSONObject(i);
            MyAtMsg msg = new MyAtMsg();
            // Each field is set only when its key is present and non-null, so absent fields keep
            // MyAtMsg's defaults.
            if(!object.isNull("id")){
                msg.setId(object.optInt("id"));
            }
            if(!object.isNull("content")){
                msg.setContent(object.getString("content"));
            }
            if(!object.isNull("user")){
                JSONObject userObject = object.optJSONObject("user");
                if(!object.isNull("dynamicId")){
                    msg.setDynamicId(object.getString("dynamicId"));
                }
                if(!object.isNull("createtime")){
                    msg.setCreatetime(object.optLong("createtime"));
                }
                User user = new User();
                if(!userObject.isNull("Bigv")){
                    user.setBigv(userObject.optInt("Bigv"));
                }
                if(!userObject.isNull("ID")){
                    user.setId(userObject.optInt("ID"));
                }
                if(!userObject.isNull("NN")){
                    user.setName(userObject.optString("NN"));
                }
                if(!userObject.isNull("I")){
                    user.setPhoto(userObject.optString("I"));
                }
                msg.setUser(user);
            }
            msg.setDynamicType(object.optInt("dynamicType"));
            // Unlike the opt calls around it, getInt throws JSONException when operationKind is
            // missing or not numeric, and that aborts parsing of the whole page.
            msg.setOperationKind(object.getInt("operationKind"));
            msg.setBelongId(object.optString("belongId"));
            msg.setType(object.optString("type"));
            JSONObject json =  object.optJSONObject("repeat");
            if(json != null){
                Dynamic dynamic = Dynamic.fromJson(json);
                // repeat is attached only when the key holds an object and Dynamic.fromJson
                // returns non-null, so a missing or unparsable repost leaves the field unset.
                if(dynamic != null){
                    msg.setRepeat(dynamic);
                }
            }
            list.add(msg);
        }
        return list;
    }
 
    
}
