package com.dalvotix.client.myhome;

import android.content.Context;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.ServiceException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.parser.SongParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a user's works of one kind ("yc", "fc", "bz"), with the song and user fields the
 * works lists show. Blocks: call it off the main thread. A failed connection throws
 * ServiceException.
 */
public class SongFetcher {
    private final Context context;

    public SongFetcher(Context context) {
        this.context = context;
    }

    /** Adds the page's songs to songs and returns the server's answer. */
    public ApiResult fetchSongs(int userId, String songType, int pageIndex, int pageSize, ArrayList<Song> songs) throws JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("userid", String.valueOf(userId));
        params.put("songtype", songType);
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        ApiResponse response;
        try {
            response = ApiClient.requestApi(ApiUrls.apiBaseUrl + "song/user", params);
        } catch (AppException e) {
            throw new ServiceException(e.getMessage());
        }
        addSongs(response, songs);
        return new ApiResult(response.isOk() ? 200 : response.getCode(), response.getMessage(),
                response.getData(), response.getCount(), null);
    }

    /**
     * A batch of new songs of one kind ("yc", "fc", "bz") for the song rating page, pageSize at
     * most. Throws ServiceException when the request fails.
     */
    public ArrayList<Song> getSongs(String songType, int pageSize) throws JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("songtype", songType);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        ApiResponse response = send("song/gradesongs", params);
        ArrayList<Song> songs = new ArrayList<Song>();
        addSongs(response, songs);
        return songs;
    }

    /** Adds the songs (each with its user) of a successful answer's data to songs. */
    private static void addSongs(ApiResponse response, ArrayList<Song> songs) throws JSONException {
        if (response.isOk() && response.getData() != null && response.getData().length() > 0) {
            JSONArray array = new JSONArray(response.getData());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    songs.add(SongParser.parseSongWithUser(obj));
                }
            }
        }
    }

    /** Sends the signed-in user's score (1 to 5) for the song and returns the server's answer. */
    public ApiResult submitScore(Song song, int score) throws JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("songid", String.valueOf(song.getId()));
        params.put("songtype", song.getType());
        params.put("score", String.valueOf(score));
        params.put("sign", UserApi.getLoginSign(context));
        ApiResponse response = send("song/score", params);
        return new ApiResult(response.isOk() ? 200 : response.getCode(), response.getMessage(),
                response.getData(), response.getCount(), null);
    }

    /** Adds the song to the user's collection; true when the server took it. */
    public boolean collect(String userId, String songId, String songType) throws IOException {
        return send("song/collectionadd", collectParams(userId, songId, songType)).isOk();
    }

    /** Removes the song from the user's collection; true when the server took it. */
    public boolean cancelCollect(String userId, String songId, String songType) throws IOException {
        return send("song/collectiondelete", collectParams(userId, songId, songType)).isOk();
    }

    private LinkedHashMap<String, Object> collectParams(String userId, String songId, String songType) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("userid", userId);
        params.put("songid", songId);
        params.put("songtype", songType);
        params.put("sign", UserApi.getLoginSign(context));
        return params;
    }

    private ApiResponse send(String path, LinkedHashMap<String, Object> params) {
        try {
            return ApiClient.requestApi(ApiUrls.apiBaseUrl + path, params);
        } catch (AppException e) {
            throw new ServiceException(e.getMessage());
        }
    }
}
