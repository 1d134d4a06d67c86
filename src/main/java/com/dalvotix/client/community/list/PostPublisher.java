/*
 * Each public method hands one request to CircleRequests or MusicPlayer, tagged with a private
 * request code, and this object receives the answer as its own JsonResponseListener2.
 * onResponseJson and onErrorResponse map that request code to the callback codes the caller sees.
 * The object keeps no state between requests, so calls may be made in any order and may overlap,
 * each answer reaching the callback on its own. Server answers pass through
 * ResponseParser.parseStandard first, and only a success is read further.
 */
package com.dalvotix.client.community.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Publishing in a circle: the plates the user can post to, a post (text, images, records, songs),
 * a song post, an original (UGC) song, and the refresh of a picked song that lacks its author.
 * Callback codes: 1 published (the new Post as return object) and 2 refused, 5 plates (an
 * ArrayList of Plate) and 6 when they could not be loaded, 3 UGC song saved (its id in arg1) and
 * 4 refused, 7 the refreshed Song.
 */
public class PostPublisher extends BaseLogic implements JsonResponseListener2 {
    /**
     * These are request codes for matching answers, not the callback codes. publishPost and
     * publish both use REQUEST_PUBLISH, so both report through callback 1 or 2 and the caller
     * cannot tell which of them it came from.
     */
    private static final int REQUEST_PUBLISH = 1;
    private static final int REQUEST_UGC_SONG = 3;
    private static final int REQUEST_PLATES = 5;
    private static final int REQUEST_SONG = 7;

    public PostPublisher(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadPlates() {
        CircleRequests.getInstance().listAttendedBlocks(this, REQUEST_PLATES, tag);
    }

    public void publishPost(String activityIds, String blockId, JSONArray images, ArrayList<SendRecordEntity> records,
                            String title, String content, String notifyUserIds, ArrayList<SendSongEntity> songs) {
        CircleRequests.getInstance().sendPost(this, activityIds, blockId, images, records, title, content,
                notifyUserIds, songs, REQUEST_PUBLISH, tag);
    }

    /**
     * A single-song post goes through sendSongPost, which takes content before blockId. This is
     * the reverse of the order in this method's own parameters.
     */
    public void publish(String activityIds, String blockId, String content, JSONArray images, SendSongEntity song) {
        CircleRequests.getInstance().sendSongPost(this, activityIds, content, blockId, images, song, REQUEST_PUBLISH, tag);
    }

    public void submitUgcSong(String style, String languages, String name, String comment, String lrc,
                              String shortVideoId, String audioId, String imgUrl) {
        CircleRequests.getInstance().sendUgcSong(this, style, languages, name, comment, lrc, shortVideoId, audioId,
                imgUrl, REQUEST_UGC_SONG, tag);
    }

    /**
     * Nothing is played here: this only fetches the song's full info. The answer comes back as
     * callback 7 under REQUEST_SONG.
     */
    public void playSong(Song song) {
        MusicPlayer.getInstance().fetchSongInfo(this, REQUEST_SONG, song, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        switch (requestCode) {
            case REQUEST_PUBLISH:
                if (result.isSuccess()) {
                    // optString gives the JSON text of "data" even when it is an object. A leading
                    // "{" is therefore what separates a returned post from a plain value. Callback
                    // 1 fires in both cases, with the return object left as parseStandard set it
                    // when no post came back.
                    String data = json.optString("data");
                    if (data != null && data.startsWith("{")) {
                        result.setReturnObject(GsonUtil.getInstall().fromJson(data, Post.class));
                    }
                    logicCallback(result, 1);
                } else {
                    logicCallback(result, 2);
                }
                break;
            case REQUEST_PLATES:
                if (result.isSuccess()) {
                    ArrayList<Plate> plates = new ArrayList<>();
                    // When "data" is missing or not an array, the list stays empty and callback 5
                    // still fires with it.
                    JSONArray array = json.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is handed to Gson as its JSON text, one Plate per array
                            // slot, kept in server order.
                            plates.add(GsonUtil.getInstall().fromJson(array.optString(i), Plate.class));
                        }
                    }
                    result.setReturnObject(plates);
                    logicCallback(result, 5);
                } else {
                    logicCallback(result, 6);
                }
                break;
            case REQUEST_UGC_SONG:
                if (result.isSuccess()) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // song_id is preferred, then id, then 0 when neither is present. For
                        // example, {"id":12} gives arg1 12.
                        result.setArg1(data.optInt("song_id", data.optInt("id")));
                    }
                    logicCallback(result, 3);
                } else {
                    logicCallback(result, 4);
                }
                break;
            case REQUEST_SONG:
                // A refused answer, an empty "data" or a song the parser rejects all send no
                // callback at all, so the caller simply hears nothing.
                JSONObject data = json.optJSONObject("data");
                if (result.isSuccess() && data != null && data.length() > 0) {
                    Song song = SongParser.parseSongWithUser(data);
                    if (song != null) {
                        result.setReturnObject(song);
                        logicCallback(result, 7);
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // A failed REQUEST_SONG has no case here, so network errors on a song refresh also reach
        // the caller as silence.
        switch (requestCode) {
            case REQUEST_PUBLISH:
                logicCallback(getCommonErrString(error), 2);
                break;
            case REQUEST_PLATES:
                logicCallback(getCommonErrString(error), 6);
                break;
            case REQUEST_UGC_SONG:
                logicCallback(getCommonErrString(error), 4);
                break;
        }
    }
}
