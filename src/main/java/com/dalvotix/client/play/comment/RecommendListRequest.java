/*
 * Fetches recommendations related to one song and turns the reply into a RecommendListEntity for
 * the callback owner. loadSongRelated opens an APM timing record and sends the request with
 * request code 1, and the network layer calls back into onResponseJson or onErrorResponse with
 * that same code. The success path builds up to two sections, one a list of songs and one a list
 * of DJ song lists, each with its own title. It reports code 2 when at least one section was
 * filled and code 4 when neither was. A network error is reported to APM and passed on with code
 * 3.
 */
package com.dalvotix.client.play.comment;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.api.SongRelatedRequestManager;
import com.dalvotix.client.play.entity.RecommendListEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendListRequest extends BaseLogic implements JsonResponseListener2 {

    /**
     * Instantiates a new Recommend list request.
     *
     * @param tag            the tag
     * @param logicCallback2 the logic callback 2
     */
    public RecommendListRequest(String tag, LogicCallback logicCallback2) {
        super(tag, logicCallback2);
    }

    /**
     * Load song related.
     *
     * @param song the song
     */
//获得推荐歌曲
    public void loadSongRelated(Song song) {
        // This start is matched by the recordEnd in the request-code 1 response branch, which uses
        // the same event and the same -2 key.
        ApmRecorder.getInstance().recordStart(ApmEvents.playerActivityRecHotSongs, -2);
        // Request code 1 is what routes the reply to case 1 in both listener methods, with this
        // object acting as the listener.
        SongRelatedRequestManager.getInstance().loadRelatedSongs(this, song, 1, tag);
    }

    @Override
    public void onResponseJson(JSONObject jObj, int requestCode) {
        switch (requestCode) {
            case 1:
                // The timing is closed before any parsing, so the measured span ends when the
                // reply arrives. If parseStandard reports failure, nothing below runs and no
                // callback is made for this reply.
                ApmRecorder.getInstance().recordEnd(ApmEvents.playerActivityRecHotSongs, -2);
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(jObj);
                if (logicResult.isSuccess()) {
                    JSONObject object = jObj.optJSONObject("data");
                    if (object != null) {
                        RecommendListEntity entity = new RecommendListEntity();
                        JSONObject songObject = object.optJSONObject("song");
                        if (songObject != null) {
                            RecommendListEntity.SongBean songBean = new RecommendListEntity.SongBean();
                            songBean.setTitle(songObject.optString("title"));
                            JSONArray array = songObject.optJSONArray("data");
                            // A section is attached to the entity only when its data array has
                            // entries, so a title with an empty or missing array leaves getSong()
                            // null.
                            if (array != null && array.length() > 0) {
                                List<Song> songList = new ArrayList<>();
                                for (int i=0; i<array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    // Each entry becomes a Song with its singer carried as a
                                    // nested User, and absent keys fall back to optInt's 0 and
                                    // optString's empty string.
                                    Song song = new Song();
                                    song.setId(obj.optInt("songId"));
                                    song.setType(obj.optString("songKind"));
                                    song.setName(obj.optString("songName"));
                                    User user = new User();
                                    user.setId(obj.optInt("userId"));
                                    user.setName(obj.optString("singer"));
                                    user.setPhoto(obj.optString("singerImage"));
                                    song.setUser(user);
                                    songList.add(song);
                                }
                                songBean.setSongs(songList);
                                entity.setSong(songBean);
                            }
                        }
                        JSONObject songListObject = object.optJSONObject("songList");
                        if (songListObject != null) {
                            RecommendListEntity.SongListBean songListBean = new RecommendListEntity.SongListBean();
                            songListBean.setTitle(songListObject.optString("title"));
                            JSONArray array = songListObject.optJSONArray("data");
                            // DJSongList.parse builds each entry, and as with the song section an
                            // empty array leaves getSongList() null.
                            if (array != null && array.length() > 0) {
                                List<DJSongList> djSongLists = new ArrayList<>();
                                for (int i=0; i<array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    djSongLists.add(DJSongList.parse(obj));
                                }
                                songListBean.setSongLists(djSongLists);
                                entity.setSongList(songListBean);
                            }
                        }
                        // Example: a reply with three songs and an empty songList array sets only
                        // the song section and reports code 2. With both arrays empty, or with no
                        // data object, it reports code 4 with the unchanged parse result.
                        if (entity.getSong() == null && entity.getSongList() == null) {
                            logicCallback(logicResult, 4);
                        } else {
                            logicResult.setReturnObject(entity);
                            logicCallback(logicResult, 2);
                        }
                    } else {
                        logicCallback(logicResult, 4);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        switch (requestCode) {
            case 1:
                ApmErrorHelper.reportVolleyError(ApmEvents.playerActivityRecHotSongs, volleyError, "");
                // Passes an empty message with code 3, and errors for other request codes make no
                // callback.
                logicCallback("", 3);
                break;
            default:
                break;
        }
    }
}
