/*
 * Drives a song-list screen. It starts requests through SongListApi with a task code per action,
 * then turns the JSON replies, cached replies and errors into LogicCallback events whose codes the
 * screen reacts to. Song arrays are parsed by parseListData, which stamps each song with a source
 * value chosen from the tag and moves unavailable songs to the end. The songs field holds a
 * caller-supplied copy of the list, set through setSongs, and the delete reply hands that copy
 * back. Replies are dispatched only by their task code, so the codes used when sending must match
 * the cases in the switch statements.
 */
package com.dalvotix.client.dj.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.CacheResponseListener;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.adapter.DJDetailsListAdapter;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.parser.SongParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListSongsPresenter extends ListLogic<Song> implements CacheResponseListener {

    /**
     * 2 when the tag names DjListDetailActivity2, otherwise 0; copied into every parsed song.
     */
    private int source;
    /**
     * Filled only by setSongs and read only by the delete-success branch of onResponseJson.
     */
    private ArrayList<Song> songs=new ArrayList<>();

    public SongListSongsPresenter(String tag, BaseLogic.LogicCallback callback) {
        super(tag,callback);
        // A tag such as "DjListDetailActivity2#1" contains the activity's simple name and gives
        // source 2; a null or empty tag, or any other tag, gives 0.
        if (!TextUtils.isEmpty(tag)&&tag.contains(DjListDetailActivity2.class.getSimpleName())) {
            source = 2;
        } else {
            source = 0;
        }
    }

    /**
     * args[0] must be the song-list id as a String and args[1] a Boolean choosing the endpoint; a
     * missing, null or differently typed argument throws at the cast. True asks for the
     * recent-songs endpoint and false for the normal list, both under task code 325100.
     */
    public void loadSongs(Object... args) {
        if ((boolean) args[1])
            SongListApi.getInstance().getRecentSongs(this, 325100,
                    (String) args[0], tag);
        else
            SongListApi.getInstance().getSongListSongs(this, 325100,
                    (String) args[0], tag);
    }
    /**
     * Uses task code 7, which has no case in onResponseJson, so its reply reaches only
     * super.onResponseJson.
     */
    public void recordHit(String songListId) {
        SongListApi.getInstance().addRecentHit(this, 7,
                songListId, tag);
    }

    /**
     * Both endpoints use task code 1, so their replies share one parse path. When hasCache is
     * true, null is passed as the cache listener, so this object is not handed over for cached
     * replies of that request.
     */
    public void loadSongList(String id, boolean isVersion2, boolean hasCache) {
        if (isVersion2) {
            SongListApi.getInstance().getRecent(this, hasCache ? null : this, 1, id, tag);
        } else {
            SongListApi.getInstance().getSongList(this, hasCache ? null : this, 1, id, tag);
        }
    }

    public void deleteSong(String songListId, String songId) {
        SongListApi.getInstance().deleteSongListSong(this, 6, songListId, songId, tag);
    }

    /**
     * Copies the elements into the field instead of keeping the caller's list, so later changes to
     * the caller's list do not show up here; a null argument throws in addAll.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
    }

    public void checkCollect(String songListId) {
        // The sign is passed as stored; SongListApi decodes it before sending.
        SongListApi.getInstance().checkSongListCollection(this, 2,
                songListId, UserApi.getLoginSign(MyApplication.getContext()), tag);
    }

    public void collect(String songListId) {
        SongListApi.getInstance().addSongListCollection(this, 3,
                songListId, UserApi.getLoginSign(MyApplication.getContext()), tag);
    }

    public void cancelCollect(String songListId) {
        SongListApi.getInstance().deleteSongListCollection(this, 4,
                songListId, UserApi.getLoginSign(MyApplication.getContext()), tag);
    }

    /**
     * An UnsupportedEncodingException from building the multipart body is only printed, so no
     * request is sent and no callback fires.
     */
    public void updateSongList(DJSongList songList, File photoFile) {
        try {
            SongListApi.getInstance().updateSongList(this, 5,
                    songList, photoFile, tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the id of djSongList is used; a null djSongList throws.
     */
    public void addSongToSongList(DJSongList djSongList, String songId) {
        SongListApi.getInstance().createSongListSong(this, 9,
                djSongList.getId(), songId, tag);
    }

    @Override
    protected ArrayList<Song> parseListData(String jsondata, LogicResult result) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsondata);
        ArrayList<Song> unableSongs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Song song = SongParser.parseSongWithUser(jsonArray.getJSONObject(i));
            song.setSource(source);
            if (!DJDetailsListAdapter.isUnavailable(song)) {
                songs.add(song);
            } else {
                unableSongs.add(song);
            }
        }
        // unavailable songs go to the end of the list
        if (!unableSongs.isEmpty()) {
            songs.addAll(unableSongs);
        }
        return songs;
    }

    @Override
    public void onResponseJson(JSONObject response, int tag) {
        super.onResponseJson(response,tag);
        LogicResult result;
        switch (tag) {
            case 1: {
                result = ResponseParser.getInstance().parseStandard(response);
                // Success with an object in data yields code 2 with the parsed DJSongList. Empty
                // data gives a text message under code 1, and malformed data gives the server
                // error string under code 1.
                if (result.isSuccess()) {
                    String data = response.optString("data");
                    if (TextUtils.isEmpty(data)) {
                        this.logicCallback("获取歌单信息失败了!", 1);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        DJSongList djSongList = DJSongListParser.parse(jsonObject);
                        result.setReturnObject(djSongList);
                        this.logicCallback(result, 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.logicCallback(this.getContextString(R.string.server_err), 1);
                    }
                } else {
                    // Return code 24 first fires 32503 with the result and then, since there is no
                    // return, the general failure code 1 as well.
                    if(result.getReturnCode()==24){
                        this.logicCallback(result,32503);
                    }
                    this.logicCallback(result, 1);
                }
                break;
            }
            case 2: {
                // Collection check: code 11 on success and 12 otherwise, both with the full
                // result.
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    this.logicCallback(result, 11);
                } else {
                    this.logicCallback(result, 12);
                }
                break;
            }
            case 3: {
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    // Success sends two callbacks in order: the result under 3, then a text
                    // message under 1. The cancel (4) and update (5) cases follow the same
                    // pattern.
                    this.logicCallback(result, 3);
                    this.logicCallback("收藏成功", 1);
                } else {
                    this.logicCallback(result.getMessage(), 1);
                }
                break;
            }
            case 4: {
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    this.logicCallback(result, 4);
                    this.logicCallback("取消收藏成功", 1);
                } else {
                    this.logicCallback(result.getMessage(), 1);
                }
                break;
            }
            case 5: {
                // Logs the raw upload reply under this presenter's tag before parsing it.
                KGLog.d(this.tag,response.toString());
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    this.logicCallback(result, 5);
                    this.logicCallback("上传成功", 1);
                } else {
                    this.logicCallback(result.getMessage(), 1);
                }
                break;
            }
            case 6: {
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    // Success sends the stored songs list under 7, a text under 1, then the server
                    // result under 6. The list is whatever setSongs last supplied, and this class
                    // does not remove the deleted song from it.
                    LogicResult listLogicResult = new LogicResult();
                    listLogicResult.setReturnObject(songs);
                    this.logicCallback(listLogicResult, 7);
                    this.logicCallback("删除成功", 1);
                    this.logicCallback(result,6);
                } else {
                    this.logicCallback(result.getMessage(), 1);
                }
                break;
            }
            case 8: {
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    // Relies on data being a JSON object, because optJSONObject returns null
                    // otherwise. A missing shares key gives 0.
                    JSONObject data = response.optJSONObject("data");
                    long count=data.optLong("shares",0);
                    result.setReturnObject(count);
                    this.logicCallback(result,8);
                } else {
                    this.logicCallback(result, 9);
                }
                break;
            }
            case 9: {
                // Add-song reply: code 13 with the result on success, code 14 with only the
                // message text on failure.
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    this.logicCallback(result, 13);
                } else {
                    this.logicCallback(result.getMessage(), 14);
                }
                break;
            }
        }
    }

    @Override
    public void onCacheResponseJson(JSONObject jSONObject, int i) {
        KGLog.d("onCacheResponseJson",  "onCacheResponseJson: "+i);
        // Only task codes 1 and 325100 are handled; on failure or empty data a cached reply
        // produces no callback.
        switch (i) {
            // Mirrors the success branch of case 1 in onResponseJson and sends code 2, but empty
            // or malformed data is dropped without a callback.
            case 1: {
                LogicResult result = ResponseParser.getInstance().parseStandard(jSONObject);
                if (result.isSuccess()) {
                    String data = jSONObject.optString("data");
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    try {
                        JSONObject dataObj = new JSONObject(data);
                        DJSongList djSongList = DJSongListParser.parse(dataObj);
                        result.setReturnObject(djSongList);
                        this.logicCallback(result, 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case  325100: {
                // Cached song lists are parsed with the same parseListData as live ones and
                // reported under 32505 only when at least one song results. A failed result, empty
                // data or an empty list produces nothing.
                LogicResult r = this.parseResult(jSONObject);
                if (r.isSuccess()) {
                    String jsondata = this.getDataString(jSONObject);
                    if (!TextUtils.isEmpty(jsondata)) {
                        try {
                            ArrayList<Song> songs = this.parseListData(jsondata,r);
                            if (songs!=null&&songs.size()>0){
                                r.setReturnObject(songs);
                                this.logicCallback(r,32505);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }

        }

    }

    @Override
    public void onErrorResponse(VolleyError error, int tag) {
        // Codes 1 to 6 end in a message under code 1, code 9 uses the common error string under
        // 14, and any other code, such as 7, 8 or 325100, reaches only super.onErrorResponse.
        super.onErrorResponse(error,tag);
        LogicResult result = new LogicResult();
        switch (tag) {
            case 1: {
                // Code 1 also sets arg1 = 1 and arg2 = 2 for a network error or 3 otherwise, then
                // falls through to the shared message choice below.
                result.setArg1(1);
                result.setArg2(error.getType() == VolleyError.TYPE.NETWORK ? 2
                        : 3);
            }
            // falls through
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                // NETWORK gives the network error string; SERVER and every other type give the
                // server error string.
                switch (error.getType()) {
                    case SERVER: {
                        result.setMessage(this
                                .getContextString(R.string.server_err));
                        this.logicCallback(result, 1);
                        break;
                    }
                    case NETWORK: {
                        result.setMessage(this
                                .getContextString(R.string.other_net_err));
                        this.logicCallback(result, 1);
                        break;
                    }
                    default: {
                        result.setMessage(this
                                .getContextString(R.string.server_err));
                        this.logicCallback(result, 1);
                        break;
                    }
                }
                break;
            }
            case 9: {
                this.logicCallback(getCommonErrString(error), 14);
                break;
            }
        }
    }

}
