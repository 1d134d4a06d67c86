package com.dalvotix.client.myhome;

import com.dalvotix.client.model.MessageItem;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the data of a system-message page, a JSON array of messages with the keys the other
 * message lists read (id, content, createTime, user), into MessageItems.
 */
class MsgJsonParser {

    ArrayList<MessageItem> parse(String data) throws JSONException {
        ArrayList<MessageItem> list = new ArrayList<MessageItem>();
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            MessageItem item = new MessageItem();
            item.setId(obj.optString("id"));
            item.setContent(StringUtil.changeSign(obj.optString("content")));
            item.setTimeText(obj.optString("createTime"));
            item.setFromUser(SongParser.parseUser(obj.optJSONObject("user")));
            list.add(item);
        }
        return list;
    }
}
