/*
 * Loads songs for a musician task, either through AlbumApi with structured arguments or through
 * SongOwnerApi with a keyword, and parses the result in one of two ways chosen by mode. In modes 1
 * and 2, each raw row is read by hand, and only song kinds 1, 2 and 3 are kept, each mapped to a
 * short type code. Any other mode, including the default 0 when setMode is never called, hands
 * every row to AlbumSongsRequest.parseSong. setMode should be called before a response arrives,
 * since parseList reads mode at parse time.
 */
package com.dalvotix.client.myhome.musiciantask.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.album.c.AlbumApi;
import com.dalvotix.client.album.c.AlbumSongsRequest;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongOwnerApi;
import com.dalvotix.client.uploads.ui.view.PinyinUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐人任务　歌曲
 */
public class MusicianTaskSongListLoader extends ListLogic<Song> {
    /**
     * Not set by the constructor, so it starts at 0 and selects the AlbumSongsRequest branch.
     */
    private int mode;
    public MusicianTaskSongListLoader(String tag, BaseLogic.LogicCallback mCallback) {
        super(tag, mCallback);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void requestSongs(Object... args) {
        // args must be a String followed by three Integers, in that order.
        AlbumApi.getInstance().requestSongs(this, 325100, (String)args[0], (int)args[1],(int)args[2],(int)args[3],tag);
    }

    public void requestSongsByText(String keyword) {
        SongOwnerApi.listSongsByKind(keyword, this, 325100, tag);
    }

    @Override
    protected ArrayList<Song> parseList(String jsonString, LogicResult logicResult) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        if (mode == 2 || mode == 1) {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null || object.length() <=0){
                    continue;
                }
                // optInt returns 0 for a missing SongKind, so such rows are dropped. For example,
                // SongKind 2 gives type "fc", while SongKind 4 is skipped.
                int type = object.optInt("SongKind");
                if (type == 1 || type == 2 || type == 3) {
                    Song song = new Song();
                    song.setId(object.optInt("ID"));
                    song.setName(object.optString("SongName"));
                    // A row without "status" gets -100 rather than 0.
                    song.setStatus(object.optInt("status",-100));
                    song.setType(type == 1 ? "yc" : type==2 ? "fc" : "bz");
                    song.setCompose(PinyinUtils.toPinyin(song.getName()));
                    songs.add(song);
                }
            }
        } else {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException on a non-object element, aborting the whole
                // parse, whereas the other branch skips such elements.
                songs.add(AlbumSongsRequest.parseSong(array.getJSONObject(i),false,getPlayPage(),getPlaySource()));
            }
        }
        return songs;
    }
}
