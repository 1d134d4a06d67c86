/*
 * Loads a page of channels without a login sign and parses it into ChannalInfo objects. It uses no
 * cache and counts no updates, and its JSON keys and fields match CachedChannelListTask.
 */
package com.dalvotix.client.channal.subscribe;

import com.dalvotix.client.util.ToolUtils;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.channal.model.ChannalInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListTask extends ListLogic<ChannalInfo> {
    public ChannelListTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void fetch(Object... args) {
        // args are limit, offset and sid as Integers. The null sign makes ChannelApi leave the
        // sign parameter out.
        ChannelApi.getInstance().requestChannelList(this, null, 325100, (Integer) args[0], (Integer) args[1], null, (Integer) args[2], tag);
    }

    @Override
    protected ArrayList<ChannalInfo> parseList(String response, LogicResult result) throws JSONException {
        // Each entry must have all eight keys, or getString throws JSONException for the whole
        // list. Entries keep the server's order.
        ArrayList<ChannalInfo> channels = new ArrayList<>();
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ChannalInfo channalInfo = new ChannalInfo();
            channalInfo.setChannalId(object.getString("ID"));
            channalInfo.setImage(object.getString("IM"));
            channalInfo.setLogo(object.getString("LI"));
            channalInfo.setName(ToolUtils.StrReplace(object.getString("NA")));
            channalInfo.setShortName(object.getString("SN"));
            channalInfo.setType(object.getString("UT"));
            channalInfo.setFeatureIcon(object.getString("ISF"));
            channalInfo.setNumber(object.getString("NU"));
            channels.add(channalInfo);
        }

        return channels;
    }
}
