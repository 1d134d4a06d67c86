package com.dalvotix.client.live;

import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.live.entity.AudienceInfo;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.live.model.AudienceListResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the live server's answers ({"status":..., "data":...}).
 */
public class MessageParser {

    /**
     * Reads a room's audience ("data" is a list of users) into result, replacing what it held.
     * A failed status throws ServerException.
     */
    public static AudienceListResult parseAudienceList(String data, AudienceListResult result) throws JSONException {
        if (result == null) {
            result = new AudienceListResult();
        }
        result.users = parseAudienceInfos(data);
        return result;
    }

    /** The users of an answer whose "data" is a list of users. */
    public static ArrayList<AudienceInfo> parseAudienceInfos(String data) throws JSONException {
        if (data == null) {
            throw new ServerException("empty answer");
        }
        JSONObject json = new JSONObject(data);
        if (json.has("status") && !json.optBoolean("status", json.optInt("status") == 1)) {
            throw new ServerException(json.optString("message"));
        }
        ArrayList<AudienceInfo> users = new ArrayList<AudienceInfo>();
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                AudienceInfo info = new AudienceInfo();
                info.userId = item.optString("userId");
                info.nickName = item.optString("nickName");
                info.userLogo = item.optString("userLogo");
                info.contribution = item.optLong("contribution");
                users.add(info);
            }
        }
        return users;
    }

    /**
     * Reads a room's info answer ({"status":..., "data":{...}}, the room's fields under the names
     * LiveRoomInfo gives them). A failed status throws ServerException.
     */
    public static LiveRoomInfo parseRoomInfo(String data) throws JSONException {
        if (data == null) {
            throw new ServerException("empty answer");
        }
        JSONObject json = new JSONObject(data);
        if (json.has("status") && !json.optBoolean("status", json.optInt("status") == 1)) {
            throw new ServerException(json.optString("message"));
        }
        JSONObject item = json.optJSONObject("data");
        if (item == null) {
            item = json;
        }
        return GsonUtil.getInstall().fromJson(item.toString(), LiveRoomInfo.class);
    }
}
