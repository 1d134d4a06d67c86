package com.dalvotix.client.search.manager;

import android.text.TextUtils;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hot search words, read synchronously (call it off the main thread) from the endpoint that
 * SearchApi.loadHotWords asks; each entry's "key" is the word.
 */
public class HotWordManager {
    private static HotWordManager instance;

    private HotWordManager() {
    }

    public static synchronized HotWordManager getInstance() {
        if (instance == null) {
            instance = new HotWordManager();
        }
        return instance;
    }

    /**
     * At most count words, in the server's order. A refused or unreadable answer throws
     * ServerException; a network failure throws AppException.
     */
    public ArrayList<String> loadHotWords(int count) throws AppException, JSONException {
        JsonResponse response;
        try {
            response = ApiClient.request(ApiUrls.apiGoUrl + "SearchsHotWords", new LinkedHashMap<String, Object>());
        } catch (TaggedException e) {
            throw new ServerException(e.getMessage());
        }
        if (response == null || !response.isSuccess()) {
            throw new ServerException(response == null ? "" : response.getMessage());
        }
        ArrayList<String> words = new ArrayList<>();
        String data = response.getData();
        if (TextUtils.isEmpty(data)) {
            return words;
        }
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length() && words.size() < count; i++) {
            JSONObject item = array.optJSONObject(i);
            String word = item != null ? item.optString("key") : array.optString(i);
            if (!TextUtils.isEmpty(word)) {
                words.add(word);
            }
        }
        return words;
    }
}
