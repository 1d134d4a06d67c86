package com.dalvotix.client.myhome;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.net.ServerException;
import com.dalvotix.client.parser.SongParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The signed-in user's own works, run on the calling thread: a page of them, and hiding, showing
 * or deleting some of them. Each call returns the server's answer (null never; a missing answer
 * throws ServerException).
 */
public class MyWorkRequest {
    private final Context context;

    public MyWorkRequest(Context context) {
        this.context = context;
    }

    /**
     * Loads page pageIndex of the user's works of songType ("yc", "fc", "bz") and, when the answer
     * is a success, adds them to songs.
     */
    public ApiResponse loadWorks(Context context, String songType, int pageIndex, int pageSize, ArrayList<Song> songs)
            throws AppException, ServerException, JSONException {
        LinkedHashMap<String, Object> params = signedParams(context);
        params.put("songtype", songType);
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        ApiResponse response = request(ApiUrls.apiBaseUrl + "song/owner", params);
        if (response.isOk() && response.getData() != null && response.getData().length() > 0) {
            JSONArray array = new JSONArray(response.getData());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    songs.add(SongParser.parseSongWithUser(obj));
                }
            }
        }
        return response;
    }

    /** Hides the songs from the user's public page. */
    public ApiResponse hideSongs(Context context, List<Song> songs) throws AppException, ServerException, JSONException {
        return changeSongs(context, "song/hidesongs", songs);
    }

    /** Makes hidden songs public again. */
    public ApiResponse showSongs(Context context, List<Song> songs) throws AppException, ServerException, JSONException {
        return changeSongs(context, "song/publicsong", songs);
    }

    /** Deletes the songs. */
    public ApiResponse deleteSongs(Context context, List<Song> songs) throws AppException, ServerException, JSONException {
        return changeSongs(context, "song/songdelete", songs);
    }

    private ApiResponse changeSongs(Context context, String path, List<Song> songs) throws AppException, ServerException {
        LinkedHashMap<String, Object> params = signedParams(context);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < songs.size(); i++) {
            if (i > 0) {
                ids.append(',');
            }
            ids.append(songs.get(i).getType()).append('$').append(songs.get(i).getId());
        }
        params.put("songsIds", ids.toString());
        return request(ApiUrls.apiBaseUrl + path, params);
    }

    private LinkedHashMap<String, Object> signedParams(Context context) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", Uri.decode(UserApi.getLoginSign(context != null ? context : this.context)));
        return params;
    }

    private static ApiResponse request(String url, LinkedHashMap<String, Object> params) throws AppException, ServerException {
        ApiResponse response = ApiClient.requestApi(url, params);
        if (response == null) {
            throw new ServerException("返回为空");
        }
        return response;
    }
}
