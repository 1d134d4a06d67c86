/*
 * Requests a song list through RankApi with this object as listener, then turns each element of
 * the JSON array reply into a Song. Each Song also takes the user parsed from its own array
 * element, whose photo, name and id are copied onto the song.
 */
package com.dalvotix.client.doki.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DokiSongListRequest extends ListLogic<Song> {

    public DokiSongListRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Expects two Integer arguments, passed on in order after the fixed 325100 value; fewer
     * arguments or other types throw at the index or cast.
     */
    public void load(Object... pms) {
        RankApi.getInstance().loadMusicianList(this,325100, (Integer) pms[0], (Integer) pms[1],tag);
    }

    @Override
    protected ArrayList<Song> parse(String response, LogicResult logicResult) throws JSONException {
        JSONArray songArray = new JSONArray(response);
        ArrayList<Song> songArrayList = new ArrayList<>();
        for (int i = 0; i < songArray.length(); i++) {
            JSONObject obj = songArray.getJSONObject(i);
            Song song ;
            // the song may be sent under "song" or "Song"; "[]" means none
            if (obj.has("song")&&!"[]".equals(obj.getString("song"))){
                song = SongParser.parseSongWithUser(new JSONObject(obj.getString("song")));
            }else if (obj.has("Song")&&!"[]".equals(obj.getString("Song"))){
                song = SongParser.parseSongWithUser(new JSONObject(obj.getString("Song")));
            }else{
                // An element with neither usable key still yields an entry, so the list has one
                // Song per array element.
                song=new Song();
            }
            // The user comes from the array element itself, not the nested song; when it is null,
            // the fields set by the song parser are left unchanged.
            User user=SongParser.parseUser(obj);
            song.setUser(user);
            if (user!=null){
                song.setPhoto(user.getPhoto());
                song.setUserName(user.getName());
                song.setUserId(user.getId());
            }
            songArrayList.add(song);
        }
        return songArrayList;
    }
}
