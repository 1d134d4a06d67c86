/*
 * Loads songs for a ListLogic list, either a page through AlbumApi or a set of ids through
 * SongRequest, and both replies are parsed by parseData. The mode field, set before a reply
 * arrives, picks the parser: modes 1 and 2 build bare Song objects from raw fields, while any
 * other mode, including the default 0, hands each entry to AlbumSongsRequest.parseSong with this
 * request's play page and source.
 */
package com.dalvotix.client.myhome.musiciantask.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.album.logic.AlbumApi;
import com.dalvotix.client.album.logic.AlbumSongsRequest;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.song.SongRequest;
import com.dalvotix.client.uploads.ui.view.PinyinUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListRequest extends ListLogic<Song>{
    private int mode;
    public void setMode(int mode) {
        this.mode = mode;
    }

    public SongListRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestPage(Object... obj) {
        // obj must hold a String followed by three Integers, passed to requestSongs in that order.
        AlbumApi.getInstance().requestSongs(this, 325100, (String) obj[0], (Integer) obj[1], (Integer) obj[2], (Integer) obj[3], tag);
    }

    public void requestSongsByIds(String ids){
        SongRequest.requestSongList(ids,this,325100,tag);
    }

    @Override
    protected ArrayList<Song> parseData(String s, LogicResult logicResult) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        // Null or empty entries and any SongKind other than 1, 2 or 3 are skipped, so the result
        // can be shorter than the array.
        if(mode==2||mode==1){
            JSONArray jsonArray=new JSONArray(s);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.optJSONObject(i);
                if (jsonObject != null && jsonObject.length() > 0) {
                    int songKind = jsonObject.optInt("SongKind");
                    if(songKind==1||songKind==2||songKind==3){
                        Song song = new Song();
                        song.setId(jsonObject.optInt("ID"));
                        song.setName(jsonObject.optString("SongName"));
                        // An entry without a status field yields -100.
                        song.setStatus(jsonObject.optInt("status", -100));
                        String type;
                        // SongKind 1, 2 and 3 map to the type codes yc, fc and bz, e.g. SongKind 2
                        // gives fc.
                        if (songKind == 1) {
                            type = "yc";
                        } else if (songKind == 2) {
                            type = "fc";
                        } else {
                            type = "bz";
                        }
                        song.setType(type);
                        // compose holds the pinyin of the song name, computed once while parsing.
                        song.setCompose(PinyinUtils.toPinyin(song.getName()));
                        songs.add(song);
                    }
                }
            }
        }else{
            JSONArray jsonArray=new JSONArray(s);
            for(int i=0;i<jsonArray.length();i++){
                // Unlike the branch above, getJSONObject throws a JSONException when an entry is
                // not an object, so one bad entry fails the whole page.
                songs.add(AlbumSongsRequest.parseSong(jsonArray.getJSONObject(i), false,getPlayPage(),getPlaySource()));
            }
        }
        return songs;
    }

}
