/*
 * Loads an album's songs as a paged list and, separately, a short list of other albums by the same
 * owner. Song replies (request ID 325100) first go through ListLogic's own handling in
 * super.onResponseJson, and a code-3 callback follows on both success and error; parseList is the
 * ListLogic hook that turns the song array text into Song objects. Other-album replies (request ID
 * 1) are parsed here into Album objects and reported with code 1 when at least one album parses,
 * otherwise code 2. setSaleEnded must be called before a songs reply is parsed for it to mark
 * those songs.
 */
package com.dalvotix.client.album.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.album.entity.Album;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSongsRequest extends ListLogic<Song> {

    private boolean saleEnded;

    public AlbumSongsRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * params must hold, in order, the album id as a String, then the numeric album id and the page
     * as Integers; a missing or wrongly typed entry throws, and a null Integer fails when unboxed.
     * pageSize stays 0, so no page size is sent.
     */
    public void loadSongs(Object... params) {
        int pageSize=0;
        AlbumApi.getInstance().requestSongs(this,325100,(String)params[0],(Integer)params[1],(Integer)params[2],pageSize,tag);
    }

    public void loadOtherAlbums(Album album) {
        // Asks for at most 10 other albums of the album's owner, under request ID 1.
        AlbumApi.getInstance().requestOtherAlbums(this,1,album,10,tag);
    }

    public void setSaleEnded(boolean saleEnded) {
        this.saleEnded=saleEnded;
    }

    @Override
    protected ArrayList<Song> parseList(String returnObject, LogicResult logicResult) throws JSONException {
        ArrayList<Song> songs=new ArrayList<>();
        JSONArray array=new JSONArray(returnObject);
        for (int i = 0; i < array.length(); i++) {
            songs.add(parseSong(array.getJSONObject(i),saleEnded,this.getPlayPage(),this.getPlaySource()));
        }
        return songs;
    }

    /**
     * Builds a Song from one JSON object without throwing; missing keys give "" or 0, and the 0/1
     * flags become true only for 1.
     */
    public static Song parseSong(JSONObject jsonObject,boolean saleEnded,String playPage,String playSource) {
        Song song=new Song();
        song.setId(jsonObject.optInt("songId"));//音频ID
        song.setType(jsonObject.optString("songKind"));//音频类型
        song.setName(jsonObject.optString("songName"));//音频名称
        song.setPrice(jsonObject.optString("price"));//价格
        song.setCreatTime(jsonObject.optString("createTime"));//创建音频时间
        song.setFreeListen(jsonObject.optInt("freeListen")==1);//是否支持免费试听
        song.setPreSale(jsonObject.optInt("isSale")==1);//是否支持预售
        song.setBuy(jsonObject.optInt("isBuy")==1);//是否已购买
        // An ended sale forces -1 for every song; otherwise the server's value is kept, for
        // example saleEnded false with saleStatus 2 gives 2.
        song.setSaleStatus(saleEnded?-1:jsonObject.optInt("saleStatus"));
        song.setStartTime(jsonObject.optString("startTime"));//startTime
        song.setMsg(jsonObject.optString("msg"));//提示消息
        song.setPlayPage(playPage);
        song.setPlaySource(playSource);
        JSONObject userdata = jsonObject.optJSONObject("user");
        User user = new User();
        // Without a "user" object the song still gets a User, left with whatever defaults its
        // constructor gives.
        if (userdata != null) {
            user.setId(userdata.optInt("ID"));
            user.setPhoto(userdata.optString("I"));
            user.setName(userdata.optString("NN"));
            user.setBigv(userdata.optInt("Bigv"));
        }
        song.setUser(user);
        return song;
    }

    @Override
    public void onResponseJson(JSONObject json, int requestID) {
        super.onResponseJson(json, requestID);
        switch (requestID) {
            case 1:
                LogicResult logicResult = parseResult(json);
                if (logicResult.isSuccess()) {
                    ArrayList<Album> array = parseAlbums(json);
                    if (array != null && array.size() > 0) {
                        logicResult.setReturnObject(array);
                        logicCallback(logicResult, 1);
                    } else {
                        logicCallback(logicResult, 2);
                    }
                } else {
                    logicCallback(logicResult, 2);
                }
                break;
            // Runs after the ListLogic handling of the same reply; the callback gets code 3 with
            // an empty message whether or not the reply succeeded.
            case 325100:
                logicCallback("", 3);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestID) {
        super.onErrorResponse(error, requestID);
        switch (requestID) {
            case 1:
                logicCallback("", 2);
                break;
            case 325100:
                logicCallback("", 3);
                break;
        }
    }

    /**
     * Returns null when "data" is missing, not an array or empty; entries that fail to parse are
     * skipped, so a non-null result can still be empty, which onResponseJson also reports as code
     * 2.
     */
    private ArrayList<Album> parseAlbums(JSONObject json) {
        JSONArray data = json.optJSONArray("data");
        ArrayList<Album> dd = new ArrayList<>();
        if (data == null || data.length() == 0) {
            dd = null;
        } else {
            for (int i = 0; i < data.length(); i++) {
                try {
                    dd.add(Album.fromJson(data.optString(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return dd;
    }
}
