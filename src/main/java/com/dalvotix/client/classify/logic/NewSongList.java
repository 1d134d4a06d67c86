/*
 * Requests the newest songs for a style and turns each JSON entry into a Song with its uploader.
 * The creation time is stored as a relative-time string, not as a raw timestamp.
 */
package com.dalvotix.client.classify.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSongList extends ListLogic<Song> {
    public NewSongList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void load(Object... args) {
        // args[0] must be a String and args[1] an Integer; any other types throw
        // ClassCastException.
        ClassifyApi.getInstance().fetchNewestSongs(this,
                (String) args[0], (int) args[1],
                325100, tag);
    }

    @Override
    protected ArrayList<Song> parseResponse(String result, LogicResult res) throws JSONException {
        JSONArray more = new JSONArray(result);
        ArrayList<Song> items = new ArrayList<>();
        for (int i = 0, count = more.length(); i < count; i++) {
            JSONObject object = more.optJSONObject(i);
            Song song = new Song();
            song.setId(object.optInt("songId"));
            song.setName(object.optString("songName"));
            // songKind is copied as the server sends it, unlike RankedSongList, which maps numeric
            // codes.
            song.setType(object.optString("songKind"));
            song.setPlayCount(object.optLong("playTotal"));
            song.setComments(object.optLong("comments"));
            // createtime is in seconds
            song.setCreatTime(DateUtil.twoDateDistance(MyApplication.getContext(), object.optLong("createtime")*1000, System.currentTimeMillis()));
            User user = new User();
            user.setId(object.optInt("userId"));
            user.setName(object.optString("nickname"));
            user.setPhoto(object.optString("image"));
            song.setUser(user);
            items.add(song);
        }
        return items;
    }
}
