/*
 * Builds a MessageRecord from one JSON message object and maps the nested senduser and receiveuser
 * objects to Letter values, using the keys ID, I, NN and Bigv. Unlike MessageInfoParser it reads
 * present fields with the strict getString and getLong, so a value of the wrong type throws
 * JSONException instead of falling back.
 */
package com.dalvotix.client.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecordParser {
    public static MessageRecord parse(JSONObject json) throws JSONException {
        return parseRecord(json);
    }

    public static MessageRecord parseRecord(JSONObject json) throws JSONException {
        MessageRecord record = new MessageRecord();
        if (!json.isNull("createtime")) {
            // createtime arrives as a string and goes through Long.parseLong, so a non-numeric
            // value throws NumberFormatException; a missing one leaves the time at 0.
            record.setTime(Long.parseLong(json.getString("createtime")));
        }
        if (!json.isNull("content")) {
            record.setContent(json.getString("content"));
        }
        if (!json.isNull("id")) {
            record.setId(json.getString("id"));
        }
        record.setKind(json.optInt("kind",0));
        // Every record parsed here is marked sent, so the adapter draws no spinner or alert for
        // it.
        record.setState(MessageRecord.STATE_SENT);
        record.setWeek(json.optString("week"));
        record.setMonth(json.optString("month"));
        record.setYear(json.optString("year"));


        // Without senduser the sender stays null, while MessageListAdapter2.getView needs a sender
        // on every row it draws.
        if (!json.isNull("senduser")) {

            JSONObject userJson = json.getJSONObject("senduser");
            Letter user = new Letter();
            if (!userJson.isNull("ID")) {
                user.setId(userJson.getLong("ID"));
            }
            if (!userJson.isNull("I")) {
                user.setPic(userJson.getString("I"));
            }
            if (!userJson.isNull("NN")) {
                user.setNickname(userJson.getString("NN"));
            }
            user.setStatus(userJson.optInt("Bigv",-100));
            record.setSender(user);
        }

        if (!json.isNull("receiveuser")) {
            JSONObject receiver = json.getJSONObject("receiveuser");
            Letter user = new Letter();
            if (!receiver.isNull("ID")) {
                user.setId(receiver.getLong("ID"));
            }
            if (!receiver.isNull("I")) {
                user.setPic(receiver.getString("I"));
            }
            if (!receiver.isNull("NN")) {
                user.setNickname(receiver.getString("NN"));
            }
            user.setStatus(receiver.optInt("Bigv",-100));
            record.setReceiver(user);
        }

        return record;
    }
}
