/*
 * Loads a user's letter list as MessageInfo items and sends a deleteLetter request for a single
 * entry. loadMessage starts the fetch with this object as the listener, and the response reaches
 * parseResponse through the inherited ListLogic flow. sendMessage uses its own listener, which
 * reports to the same callback with codes 101 and 102 and routes transport errors back through
 * this object's onErrorResponse.
 */
package com.dalvotix.client.myhome.message.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.message.MessageInfo;
import com.dalvotix.client.message.MessageInfoParser;
import com.dalvotix.client.myhome.message.request.LetterApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterList extends ListLogic<MessageInfo>{

    public MessageCenterList(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<MessageInfo> parseResponse(String data, LogicResult result) throws JSONException {
        ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
        // Null, empty or "[]" data (length 2 or less) gives an empty list without parsing; for
        // example, "[]" never enters the loop.
        if(data != null && data.length() > 2){
            JSONArray array = new JSONArray(data);
            for(int i = 0;i < array.length() ; i++){
                list.add(MessageInfoParser.parse(array.getJSONObject(i)));
            }
        }
        return list;
    }
    
    public void loadMessage(int userId) {
        LetterApi.getInstance().getLetters(userId, 325100, tag, this);
    }

    public void sendMessage(String getId, String letterId, final int position) {
        LetterApi.getInstance().deleteLetter(getId, letterId, 1, tag,
                new JsonResponseListener2() {

                    @Override
                    public void onResponseJson(JSONObject response, int requestId) {
                        LogicResult result = parseResult(response);
                        if (result.isSuccess()) {
                            // On success the list position is returned, so the caller can tell
                            // which row the request was for.
                            result.setReturnObject(position);
                            logicCallback(result, 101);
                        } else {
                            logicCallback(result, 102);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int requestId) {
                        handleError(error, requestId);
                    }
                });
    }
    
    /**
     * Both overrides only delegate to ListLogic, so list responses and errors keep the inherited
     * handling.
     */
    @Override
    public void onResponseJson(JSONObject response, int requestId) {
        super.onResponseJson(response, requestId);
    }
    
    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        super.onErrorResponse(error, requestId);
    }
    
    /**
     * Inside the anonymous listener, an unqualified onErrorResponse call would resolve to the
     * listener's own method and call itself again. This helper reaches the outer object's version
     * instead.
     */
    private void handleError(VolleyError error, int requestId){
        onErrorResponse(error, requestId);
    }
    
}
