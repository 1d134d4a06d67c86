package com.dalvotix.client.musicbox;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.ServiceException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the rank list of RankingFragment (rank/list, 4 top song names each) synchronously.
 */
class RankDataManager {

    private static final RankDataManager INSTANCE = new RankDataManager();

    static RankDataManager getInstance() {
        return INSTANCE;
    }

    private RankDataManager() {
    }

    /**
     * Returns {the headline rank, the ArrayList of the other ranks}. The headline is the most
     * popular songs rank ("list25") when the list has it, else the first rank. Throws
     * ServiceException when the request fails, ApiException when the server refuses or sends no
     * ranks, JSONException when the reply is not a rank list. Call it off the main thread.
     */
    Object[] load(Context context) throws JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("count", String.valueOf(4));
        ApiResponse response;
        try {
            response = ApiClient.requestApi(ApiUrls.apiBaseUrl + "rank/list", params);
        } catch (AppException e) {
            throw new ServiceException(e.getMessage());
        }
        if (!response.isOk()) {
            throw new ApiException(response.getMessage());
        }
        ArrayList<Rank> ranks = new ArrayList<>();
        JSONArray array = new JSONArray(response.getData());
        Rank headline = null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Rank rank = new Rank();
            rank.setId(object.optString("id"));
            rank.setName(object.optString("name"));
            rank.setPhotoUrl(object.optString("photo"));
            rank.setBigPhotoUrl(object.optString("photoBig"));
            String songs = object.optString("songs", "");
            if (!TextUtils.isEmpty(songs)) {
                JSONArray songsJson = new JSONArray(songs);
                String[] names = new String[songsJson.length()];
                for (int j = 0; j < songsJson.length(); j++) {
                    names[j] = songsJson.optString(j, "");
                }
                rank.setTopSongNames(names);
            }
            if (headline == null && "list25".equals(rank.getId())) {
                headline = rank;
            } else {
                ranks.add(rank);
            }
        }
        if (headline == null) {
            if (ranks.isEmpty()) {
                throw new ApiException("no ranks");
            }
            headline = ranks.remove(0);
        }
        return new Object[]{headline, ranks};
    }
}
