/*
 * Fetches the songs of one album through SongListApi's getRecentSongs request and reports the
 * result to an AlbumSongsCallback. The response listener first checks the standard envelope with
 * ResponseParser, then parseSongs reads the data string as a JSON array of songs. An empty data
 * string, an empty list, a non-success envelope, any thrown exception and a network error each
 * lead to onFailed with its own message. Every callback call is posted as a Runnable to the
 * inherited mainHandler instead of running on the listener's thread. A holder class creates the
 * single shared instance lazily.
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

public class AlbumSongsLoader extends BaseLogic {

    private AlbumSongsLoader() {

    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization runs that creation once even if several threads make the first call together.
     */
    private static class SingletonHolder {
        private static AlbumSongsLoader INSTANCE = new AlbumSongsLoader();
    }


    public static AlbumSongsLoader getInstance() {
        return AlbumSongsLoader.SingletonHolder.INSTANCE;
    }

    /**
     * albumSource is not read by the listener; it is only forwarded to the request after albumId,
     * behind the leading 0.
     */
    public void loadAlbumSongs(final String albumId, String albumSource, final AlbumSongsCallback callback) {
        SongListApi.getInstance().getRecentSongs(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                try {
                    // parseStandard decides success from the envelope, and the same LogicResult
                    // supplies the message for the failure branch below.
                    final LogicResult logicResult = ResponseParser.getInstance().parseStandard(responseJson);
                    if (logicResult.isSuccess()) {
                        // optString returns an empty string when the data key is missing, so a
                        // missing key and an empty value both lead to the empty-album message.
                        String data = responseJson.optString("data");
                        if (TextUtils.isEmpty(data)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(albumId,"该专辑目前还没有歌曲噢~");
                                }
                            });
                            return;
                        }
                        // A malformed array or element throws JSONException here, which the catch
                        // block turns into the server_err string.
                        final ArrayList<Song> songs = parseSongs(data, logicResult);
                        if (songs == null) {return;}
                        if (songs.size() == 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(albumId,"该专辑目前还没有歌曲噢~");
                                }
                            });
                            return;
                        }
                        // The list is stored on the LogicResult as well as passed to onSuccess.
                        logicResult.setReturnObject(songs);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(songs,albumId);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(albumId,logicResult.getMessage());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(albumId,getContextString(R.string.server_err));
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getCommonErrString, inherited from BaseLogic, turns the Volley error
                        // into the message text.
                        callback.onFailed(albumId,getCommonErrString(volleyError));
                    }
                });
            }
        }, 0, albumId,albumSource);

    }

    /**
     * Builds one Song per array element with SongParser.parseSongWithUser, in array order. An
     * array of length 0 gives an empty list, which the caller reports as an album with no songs.
     * getJSONObject throws if any element is not an object, which fails the whole load.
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
     * Both methods receive the album id, so a caller with several loads pending can match each
     * result to its album.
     */
    public interface AlbumSongsCallback {
        void onSuccess(ArrayList<Song> songs,String albumId);

        void onFailed(String albumId,String message);
    }
}
