/*
 * Fetches the songs of one playlist through SongListApi.getSongListSongs and reports them to a
 * PlaylistSongsCallback. After the standard envelope check, parseSongs reads the data string as a
 * JSON array, turning each element into a Song with SongParser.parseSongWithUser. Empty data or an
 * empty list gives the empty-playlist message. A non-success envelope gives the envelope's
 * message, any thrown exception gives the server_err string, and a network error gives the
 * Volley-derived message. A holder class creates the single instance lazily.
 */
package com.dalvotix.client.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.request.SongListApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistSongsLoader extends BaseLogic {

    private PlaylistSongsLoader() {

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static PlaylistSongsLoader INSTANCE = new PlaylistSongsLoader();
    }


    public static PlaylistSongsLoader getInstance() {
        return PlaylistSongsLoader.SingletonHolder.INSTANCE;
    }

    /**
     * playlistSource is not read by the listener; it is only forwarded to the request after
     * playlistId, behind the leading 0.
     */
    public void loadPlaylistSongs(final String playlistId, String playlistSource, final PlaylistSongsCallback callback) {
        SongListApi.getInstance().getSongListSongs(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                try {
                    // parseStandard decides success, and on failure its message is what onFailed
                    // receives.
                    final LogicResult logicResult = ResponseParser.getInstance().parseStandard(responseJson);
                    if (logicResult.isSuccess()) {
                        // optString returns an empty string for a missing data key, which is
                        // treated the same as an empty playlist.
                        String data = responseJson.optString("data");
                        if (TextUtils.isEmpty(data)) {
                            callback.onFailed(playlistId,"该歌单目前还没有歌曲噢~");
                            return;
                        }
                        // A JSONException from a malformed array lands in the catch below, which
                        // reports server_err.
                        final ArrayList<Song> songs = parseSongs(data, logicResult);
                        if (songs == null) {return;}
                        if (songs.size() == 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(playlistId,"该歌单目前还没有歌曲噢~");
                                }
                            });
                            return;
                        }
                        // The list is stored on the LogicResult as well as passed to onSuccess.
                        logicResult.setReturnObject(songs);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(songs,playlistId);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(playlistId,logicResult.getMessage());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(playlistId,getContextString(R.string.server_err));
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(playlistId,getCommonErrString(volleyError));
                    }
                });
            }
        }, 0, playlistId,playlistSource);
    }

    /**
     * Walks the array in index order. getJSONObject throws if any element is not an object, which
     * fails the whole load instead of skipping that element.
     */
    protected ArrayList<Song> parseSongs(String data, LogicResult logicResultBase) throws JSONException {
        Song song;
        ArrayList<Song> parses = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            song = SongParser.parseSongWithUser(jsonObject);
            parses.add(song);
        }
        return parses;
    }

    /**
     * playlistId is echoed in both methods so a caller can match each result to its request.
     */
    public interface PlaylistSongsCallback {
        void onSuccess(ArrayList<Song> songs,String playlistId);

        void onFailed(String playlistId,String message);
    }
}
