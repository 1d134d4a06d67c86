/*
 * Fetches a paged list of block messages. requestBlockPage issues the CircleRequests call with
 * this object as the listener, and parseResponse maps the returned JSON array to
 * BlockMessageEntity objects through the inherited parseArray.
 */
package com.dalvotix.client.myhome.message.list;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.myhome.message.entity.BlockMessageEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BlockMessageList extends ListLogic<BlockMessageEntity> {
    
    public BlockMessageList(String tag, LogicCallback callback) {
        super(tag, callback);
    }
    
    public void requestBlockPage(Object...param){
        // Both params must be Integers, and the call passes param[1] before param[0].
        CircleRequests.getInstance().listBlockMessages(this, (Integer)param[1], (Integer)param[0], 325100, tag);
    }
    
    @Override
    protected ArrayList<BlockMessageEntity> parseResponse(String data, LogicResult result) throws JSONException {
        return parseArray(new JSONArray(data),BlockMessageEntity.class);
    }

}
