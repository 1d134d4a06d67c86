/*
 * Loads details for one song, plus album details, a recommended song list and DJ song lists, and
 * hands each result to the callback owner through logicCallback with a result code. loadSong picks
 * a path by the song's kind. Local songs query an author image service and write the result back
 * into the same Song, and post-UGC songs fetch text fields through an anonymous listener. UGC
 * songs are handed off as an EventBus event, and all other songs go through MusicPlayer with
 * request code 3. Requests that pass this object as the listener come back to the shared
 * onResponseJson and onErrorResponse, which branch on the request code given when the request was
 * sent.
 */
package com.dalvotix.client.play.comment;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.album.c.AlbumApi;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListApi;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.localmusic.service.SongMatcher;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.model.SongTextPair;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲详情请求
 *
 */
public class SongInfoRequest extends BaseLogic implements JsonResponseListener2 {

    /**
     * Instantiates a new Song info request.
     *
     * @param tag            the tag
     * @param logicCallback2 the logic callback 2
     */
    public SongInfoRequest(String tag, LogicCallback logicCallback2) {
        super(tag, logicCallback2);
    }

    /**
     * Load song.
     *
     * @param song the song
     * @param tag  the tag
     */
//歌曲详情接口
    public void loadSong(Song song, String tag) {
        // Everything queued under the given tag is cancelled first, so replies for a previously
        // requested song do not arrive after this one; Volley does not deliver responses of
        // cancelled requests.
        MyApplication.getMyApplication();
        // 取消该tag下之前的请求
        MyApplication.getRequestQueenManager().cancelAll(tag);
        // The checks run in this order, so a song matching more than one kind takes the first
        // matching branch.
        if (song.isLocal()) {
            // 本地音乐，解析get单首歌曲的图片
            loadLocalSong(song);
        } else if (song.isPostUGC()) {

//UGC的get歌曲。
            CircleRequests.getInstance().getUgcSong(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject jObj, int requestCode) {
                    // The reply is written into the caller's own Song instance, which is then
                    // returned as the result with code 4. A failed parse or an empty data object
                    // produces no callback, and a network error gives code 5.
                    LogicResult logicResult = ResponseParser.getInstance().parseStandard(jObj);
                    if (logicResult.isSuccess()) {
                        JSONObject dataObj = jObj.optJSONObject("data");
                        if (dataObj != null && dataObj.length() > 0) {
                            song.setName(dataObj.optString("name"));
                            song.setSinger(dataObj.optString("singer"));
                            song.setLyrics(dataObj.optString("txt"));
                            song.setDynamicWords(dataObj.optString(""));
                            song.setStyle(dataObj.optString("style"));
                            song.setPhoto(dataObj.optString("img_url"));
                            logicResult.setReturnObject(song);
                            logicCallback(logicResult, 4);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int i) {
                    logicCallback("", 5);
                }
            }, song.getPost_id(), song.getId(), 4, 9, tag);
        } else if (song.isUGC()) {
            // No callback is made on this path. The song and the key getSongInfo are posted as an
            // event for whichever subscriber handles it.
            EventBus.getDefault().post(new SongTextPair(song, "getSongInfo"));
        } else {
            // Started here and ended in the code 3 branch of onResponseJson, so among the loadSong
            // paths only the MusicPlayer one is timed.
            ApmRecorder.getInstance().recordStart(ApmEvents.playerActivityGetSongInfo, -2);
            /**
             * MusicPlayer的get 接口
             */
            MusicPlayer.getInstance().fetchSongInfo(this, 3, song, tag);
        }
    }

    /**
     * Both the reply and the error handler of the image request call back with the same Song and
     * code 4, so a local song yields a result even when no author data comes back. Request code 6
     * is passed, but the reply goes to this anonymous listener rather than to this class's own
     * onResponseJson.
     */
    private void loadLocalSong(final Song song) {
        try {
            KugouApi.getInstance().requestAuthorImage(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject jObj, int requestCode) {
                    if (jObj.optInt("status") == 1) {
                        JSONArray data = jObj.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            // The author record sits at data[0][0]: the outer array's first
                            // element is itself an array, and that array's first element is the
                            // author object.
                            data = data.optJSONArray(0);
                            if (data != null && data.length() > 0) {
                                JSONObject author = data.optJSONObject(0);
                                // Both avatar and author_name must be present and non-null, though
                                // the photo URL is read from sizable_avatar. An empty value there
                                // sets the photo to an empty string instead of keeping the old
                                // one.
                                if (!author.isNull("avatar") && !author.isNull("author_name")) {
                                    String url = author.optString("sizable_avatar");
                                    String userName = author.optString("author_name");
                                    User user = song.getUser();
                                    if (song.getUser() == null) {
                                        user = new User();
                                    }
                                    if (!TextUtils.isEmpty(url)) {
                                        url = SongMatcher.resizePhotoUrl(url);
                                        user.setPhoto(url);
                                    } else {
                                        user.setPhoto("");
                                    }
                                    user.setName(userName);
                                    song.setUser(user);
                                    // Persists the updated singer name and photo to the playlist
                                    // store, so the change lasts beyond this request.
                                    PlaylistDao.updateSong(MyApplication.getContext(), song);
                                }
                            }
                        }
                    }
                    LogicResult logicResult2 = new LogicResult();
                    logicResult2.setReturnObject(song);
                    logicCallback(logicResult2, 4);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int i) {
                    LogicResult l2 = new LogicResult();
                    l2.setReturnObject(song);
                    logicCallback(l2, 4);
                }
            }, song, 6, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load album.
     *
     * @param ablumId the ablum id
     */
//专辑信息接口
    public void loadAlbum(int ablumId) {
        // Request code 1 routes the reply to the album branch, which parses the data object into
        // AlbumInfo and reports code 1.
        AlbumApi.getInstance().requestDetail(this, 1, "", ablumId, tag);
    }

    /**
     * Load recommend.
     */
//推荐歌曲列表
    public void loadRecommend() {
        // Request code 12 routes the reply to the branch that builds a song list and reports
        // either code 13, or code 14 with a message.
        SongListApi.getInstance().getSongListSongs(this,
                12, "recommend", tag);
    }

    @Override
    public void onResponseJson(JSONObject jObj, int requestCode) {
        // The reply is parsed once, before the switch, for every request code, so each branch
        // below reads the same success flag and message.
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(jObj);
        switch (requestCode) {
            case 1:
                if (logicResult.isSuccess()) {
                    if (jObj.optJSONObject("data") != null) {
                        try {
                            logicResult.setReturnObject(AlbumInfo.parseJson(jObj.optString("data")));
                            logicCallback(logicResult, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 3:
            case 6:
                // Code 6 replies also end the same timing record that loadSong starts for code 3.
                ApmRecorder.getInstance().recordEnd(ApmEvents.playerActivityGetSongInfo, -2);
                if (logicResult.isSuccess()) {
                    String dataText = jObj.optString("data");
                    // The length check skips data too short to hold a non-empty object, for
                    // example the two-character text {}. In that case no callback is made.
                    if (!TextUtils.isEmpty(dataText) && !TextUtils.isEmpty(dataText) && dataText.length() > 2) {
                        dataText = dataText.replace("", "");
                        dataText = dataText.replace("", "");
                        try {
                            JSONObject songJson = new JSONObject(dataText);

                            Song song = SongParser.parseSongWithUser(songJson);
                            if (song != null)
                                song.setFromName("from_success");
                            logicResult.setReturnObject(song);
                            // The parsed song is returned even when null. A code 3 request reports
                            // 4 and a code 6 request reports 7, so the caller can tell the two
                            // sources apart.
                            logicCallback(logicResult, requestCode != 3 ? 7 : 4);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    logicResult.setStr1(String.format(
                            "", logicResult.getMessage(),
                            "",
                            logicResult.getReturnCode(),
                            0));
                    logicCallback(logicResult, 5);
                }
                break;
            case 12:
                if (logicResult.isSuccess()) {
                    JSONArray array = jObj.optJSONArray("data");
                    // A missing data array reports the server message with code 14, and so does an
                    // array that yields no songs.
                    if (array == null) {
                        logicCallback(logicResult.getMessage(), 14);
                    } else {
                        ArrayList<Song> songs = new ArrayList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject songObj = array.optJSONObject(i);
                            // One entry that throws aborts the whole list: the server_err text is
                            // reported with code 14 and the method returns at once.
                            try {
                                songs.add(SongParser.parseSongWithUser(songObj));
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                logicCallback(MyApplication.getContext().getString(
                                        R.string.server_err), 14);
                                return;
                            }
                        }
                        if (songs.size() <= 0) {
                            logicCallback(logicResult.getMessage(), 14);
                        } else {
                            logicResult.setReturnObject(songs);
                            logicCallback(logicResult, 13);
                        }
                    }
                } else {
                    logicCallback(logicResult.getMessage(), 14);
                }
                break;
            case 8:
                if (logicResult.isSuccess()) {
                    JSONArray array = jObj.optJSONArray("data");
                    // Unlike code 12, an entry that fails to parse is skipped and the rest are
                    // kept. The list is reported with code 2 only if at least one entry was
                    // parsed; otherwise no callback is made.
                    if (array != null && array.length() > 0) {
                        ArrayList<DJSongList> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject songObj = array.optJSONObject(i);
                            try {
                                list.add(DJSongListParser.parse(songObj));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (list.size() > 0) {
                            logicResult.setReturnObject(list);
                            logicCallback(logicResult, 2);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        // Only code 3 and code 12 errors reach the caller, and errors for any other request code
        // make no callback.
        switch (requestCode) {
            case 3:
                ApmErrorHelper.reportVolleyError(ApmEvents.playerActivityGetSongInfo, volleyError, "");
                logicCallback("", 5);
                break;
            case 12:
                // A NETWORK error type passes on the connectivity message, and every other error
                // type passes on the generic server message, both with code 14.
                switch (volleyError.getType()) {
                    case NETWORK:
                        logicCallback(MyApplication.getContext().getString(
                                R.string.other_net_err), 14);
                        break;
                    default:
                        logicCallback(MyApplication.getContext().getString(
                                R.string.server_err), 14);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
