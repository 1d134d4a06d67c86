/*
 * Loads a user's song lists through MyHomeApi and changes the state of songs (delete, make public,
 * hide, set status, collect). The list loads pass this loader as listener and let the base class
 * parse the reply, where parseResponse and parseSongs build Song objects with the loader's play
 * page and play source. Each song operation instead uses its own anonymous listener that captures
 * the songs passed in and reports with its own pair of result codes. For example, delete gives
 * 2201 or 2202, public gives 2203 or 2204, hide gives 2205 or 2206, status gives 2210 or 2211, and
 * lead gives 2212 or 2213.
 */
package com.dalvotix.client.myhome.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongLoader extends ListLogic<Song> {


    public SongLoader(String tag, BaseLogic.LogicCallback listener) {
        super(tag, listener);
    }

    /**
     * The int parameter named tag shadows the field, so this.tag is passed as the request tag
     * while tag goes in as a query argument.
     */
    public void loadSongsByTag(int tag,String userId,int page, int size) {
        MyHomeApi.getInstance().getUserSongs(this, tag,userId, page, size, false, 325100,this.tag);
    }

    public void loadUserSongs(String userId,int page, int size,int type) {
        // The logged-in user's id is sent together with the viewed userId, and only type 2 turns
        // the boolean flag on.
        MyHomeApi.getInstance().getUserSongs(this,UserApi.getUserId(), userId, page, size, type==2?true:false, 325100,tag);
    }

    public void loadSongsById(int tag, int page, int size) {
        MyHomeApi.getInstance().getMainSongs(this, tag, page, size, 325100,this.tag);
    }

    @Override
    protected ArrayList<Song> parseResponse(String data, LogicResult result) throws JSONException {
        ArrayList<Song> testList = new ArrayList<Song>();
        // A body of two characters or fewer, such as "[]", gives an empty list without parsing.
        if (null != data && data.length() > 2) {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                Song song = SongParser.parseSongWithUser(jsonArray.getJSONObject(i));
                song.setPlayPage(getPlayPage());
                song.setPlaySource(getPlaySource());
                testList.add(song);
            }
        }
        return testList;
    }

    @Override
    protected ArrayList<Song> parseSongs(String data, LogicResult result) throws JSONException {
        ArrayList<Song> testList = new ArrayList<Song>();
        if (null != data && data.length() > 2) {
            JSONObject jsonObject = new JSONObject(data);
            // The same user_info object is attached to every song in the array; if it is missing,
            // optJSONObject returns null and that null goes to User.FromLaJson.
            JSONObject user_info=jsonObject.optJSONObject("user_info");
            JSONArray jsonArray = jsonObject.optJSONArray("songs");
            if (null!=jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Song song = Song.fromLaJSongWithUser(jsonArray.getJSONObject(i),User.FromLaJson(user_info));
                    song.setPlayPage(getPlayPage());
                    song.setPlaySource(getPlaySource());
                    testList.add(song);
                }
            }
        }
        return testList;
    }

    /**
     * Does nothing; loads go through the three specific methods above.
     */
    public void loadData(Object... objects) {
    }

    /**
     * 删除歌曲
     */
    public void deleteSongs(final List<Song> songs) {
        MyHomeApi.getInstance().deleteSongs(songs, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.getReturnCode() == 0) {
                    // Only the first song is returned, so songs must not be empty, and the
                    // receiver learns about one song even when several were deleted.
                    result.setReturnObject(songs.get(0));
                    logicCallback(result, 2201);
                } else {
                    // The server's message is dropped here, unlike the other operations, which
                    // forward it when present.
                    logicCallback("删除失败", 2202);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                // Error types other than these three produce no callback at all.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(BaseLogic.getContextString(R.string.server_err), 2202);
                        break;
                    case UNKNOW:
                        logicCallback(BaseLogic.getContextString(R.string.server_err), 2202);
                        break;
                    case NETWORK:
                        logicCallback(BaseLogic.getContextString(R.string.other_net_err), 2202);
                        break;

                }
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), 2201, tag);
    }

    public void deleteSong(final Song song) {
        ArrayList<Song> list = new ArrayList<>();
        list.add(song);
        MyHomeApi.getInstance().publicSongs(list, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                // Return code 0 means success here; the message fallback below is used only when
                // the server sends none.
                if (result.getReturnCode() == 0) {
                    result.setReturnObject(song);
                    logicCallback(result, 2203);
                } else {
                    logicCallback(TextUtils.isEmpty(result.getMessage()) ? "公开失败" : (result.getMessage()), 2204);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                logicCallback(getCommonErrString(error), 2204);
            }
        }, 2203, tag);
    }

    public void hideSong(final Song song) {
        ArrayList<Song> list = new ArrayList<>();
        list.add(song);
        MyHomeApi.getInstance().hideSongs(list, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.getReturnCode() == 0) {
                    result.setReturnObject(song);
                    logicCallback(result, 2205);
                } else {
                    logicCallback(TextUtils.isEmpty(result.getMessage()) ? "隐藏失败" : (result.getMessage()), 2206);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                logicCallback(getCommonErrString(error), 2206);
            }
        }, 2205, tag);
    }

    public void setSongStatus(final Song song, final int status) {
        ArrayList<Song> list = new ArrayList<>();
        list.add(song);
        // A single song is wrapped in a list so that both entry points share one request and one
        // callback.
        setSongsStatus(list, status);
    }

    public void setSongsStatus(final List<Song> songs, final int status) {
        MyHomeApi.getInstance().operateMainSongs(songs, status, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                // parseData and isSuccess decide success here, not return code 0 as in delete,
                // public and hide.
                LogicResult result = ResponseParser.getInstance().parseData(json);
                if (result.isSuccess()) {
                    result.setReturnObject(songs);
                    // The requested status is copied into arg1 so the receiver can update its list
                    // without keeping its own copy.
                    result.setArg1(status);
                    logicCallback(result, 2210);
                } else {
                    logicCallback(TextUtils.isEmpty(result.getMessage()) ? "设置失败" : (result.getMessage()), 2211);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                logicCallback(getCommonErrString(error), 2211);
            }
        }, 2209, tag);
    }

    public void setLeadStatus(final LeadEntity lead, final int status) {
        // Only the lead's pid is sent; the whole entity comes back in the success result.
        MyHomeApi.getInstance().collectMainSongUnion(lead.getPid(), status, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                LogicResult result = ResponseParser.getInstance().parseData(json);
                if (result.isSuccess()) {
                    result.setArg1(status);
                    result.setReturnObject(lead);
                    logicCallback(result, 2212);
                } else {
                    logicCallback(TextUtils.isEmpty(result.getMessage()) ? "设置失败" : (result.getMessage()), 2213);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                logicCallback(getCommonErrString(error), 2213);
            }
        }, 2212, tag);
    }
}
