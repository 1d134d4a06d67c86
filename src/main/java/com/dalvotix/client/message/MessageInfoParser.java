/*
 * Turns server JSON objects into MessageInfo and Notification values. Top-level fields are read
 * with optString, optLong and optInt, so missing keys become empty strings or zero instead of
 * throwing. The one place parseInfo can throw is a relationUser value that is present but is not a
 * JSON object. parse only delegates to parseInfo.
 */
package com.dalvotix.client.message;

import com.dalvotix.client.myhome.message.entity.Notification;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoParser {
    public static MessageInfo parse(JSONObject json) throws JSONException {
        return parseInfo(json);
    }

    public static MessageInfo parseInfo(JSONObject json) throws JSONException {
        MessageInfo info = new MessageInfo();
        info.setContent(json.optString("content"));
        info.setId(json.optString("id"));
        info.setCategory(json.optString("category"));

        info.setUpdateTime(json.optLong("updateTime"));
        info.setUserId(json.optString("userId"));

        info.setOtherUserId(json.optString("otherUserId"));
        info.setSend(json.optString("isSend"));
        info.setMessageId(json.optString("messageId"));
        info.setRead(json.optString("isRead"));



        if (!json.isNull("relationUser")) {

            JSONObject userJson = json.getJSONObject("relationUser");

            Letter user = new Letter();

            if (!userJson.isNull("ID")) {
                user.setId(userJson.optLong("ID"));
            }
            if (!userJson.isNull("I")) {
                user.setPic(userJson.optString("I"));
            }
            if (!userJson.isNull("NN")) {
                user.setNickname(userJson.optString("NN"));
            }
            // A missing Bigv gives -100, while parseNotification falls back to 0 for the same key.
            user.setStatus(userJson.optInt("Bigv",-100));
            info.setRelationUser(user);
        }



        return info;
    }

    public static Notification parseNotification(JSONObject json) throws JSONException {
       Notification no=new Notification();
        no.setUserId(json.optString("userId"));
        no.setTouserId(json.optString("touserId"));
        no.setContent(json.optString("content"));
        no.setType(json.optString("type"));
        no.setAction(json.optString("action"));
        no.setCreateTime(json.optString("createTime"));
        no.setContentId(json.optString("contentId"));
        no.setDynamicid(json.optString("dynamicid"));
        no.setSongKind(json.optString("songKind"));
        // The JSON key is camel-case dynamicType while the id key above is all lower-case
        // dynamicid; org.json matches keys case-sensitively.
        no.setDynamictype(json.optString("dynamicType"));
        no.setNickName(json.optString("nickName"));
        no.setImage(json.optString("image"));
        no.setTitle(json.optString("title"));
        no.setTime(json.optString("time"));
        no.setBigv(json.optInt("Bigv"));

        return no;
    }
}
