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
        if (response.isOk() && response.getData() != null && response.getData().length() > 0) {
            JSONArray array = new JSONArray(response.getData());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    songs.add(SongParser.parseSongWithUser(obj));
                }
            }
        }
        return new ApiResult(response.isOk() ? 200 : response.getCode(), response.getMessage(),
                response.getData(), response.getCount(), null);
    }
}
