/*
 * Turns one song-list JSON object into a DJSongList. parseSongList first checks the status, then
 * copies the scalar fields, splits the space-separated tag string into labels and parses the
 * nested "user" object as the creator. parse is a plain alias of it.
 */
package com.dalvotix.client.dj;

import android.text.TextUtils;

import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DJSongListParser {

    public static DJSongList parse(JSONObject o) throws JSONException {
        return parseSongList(o);
    }

    public static DJSongList parseSongList(JSONObject obj) throws JSONException {
        int status = obj.optInt("", 0);
        // Only statuses 1, -1 and 0 yield a list. A missing status defaults to 0 and passes; any
        // other value returns null, which callers skip.
        if (status != 1 && status != -1 && status != 0)
            return null;
        DJSongList sl = new DJSongList();
        if(!obj.isNull("")) sl.setSongCount(obj.getInt(""));
        if(!obj.isNull("")) sl.setName(obj.getString(""));
        if(!obj.isNull("")) sl.setId(obj.getString(""));
        if(!obj.isNull("")) sl.setAudio(obj.getString(""));
        if(!obj.isNull("")) sl.setPhotoUrl(obj.getString(""));
        if(!obj.isNull("")) sl.setStatus(obj.optInt(""));
        ArrayList<String> list = new ArrayList<>();
        String cTags = obj.optString("");
        if(!TextUtils.isEmpty(cTags)){
            // Splits on a single space, so "rock pop" gives two labels, while a double space
            // leaves an empty label between them. An empty or missing tag string leaves labels as
            // an empty list, not null.
            String[] temps = cTags.split(" ");
            for (int i = 0; i < temps.length; i++) {
                list.add(temps[i]);
            }
        }
        sl.setLabels(list);
        sl.setCreateTime(obj.optString(""));
        sl.setDescribe(obj.optString("", ""));
        sl.setComments(obj.optLong("", 0));
        // Missing collect and share counters default to 0.
        sl.setCollects(obj.optLong("collects", 0));
        sl.setShares(obj.optLong("shares", 0));
        sl.setListenersCount(obj.optLong("", 0));
        sl.setKind(obj.optString("", ""));
        sl.setRecommandTime(obj.optString("RecommandTime"));

        // The creator stays unset when "user" is absent or is JSON null.
        if(!obj.isNull("user")) sl.setCreator(SongParser.parseUser(obj.getJSONObject("user")));
        return sl;
    }
}
