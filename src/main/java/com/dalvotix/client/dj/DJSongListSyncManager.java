/*
 * Fetches the current user's song lists in one request with PAGE_SIZE as its size, parses each
 * entry and saves the non-null results to DjSongListCache using the application context. The
 * singleton keeps no state between calls; each syncSongLists call starts a new request tagged with
 * TAG. Any failure is silent: an error response, an unsuccessful result, a missing or empty data
 * array or a JSON exception returns before saving, so the cache keeps its previous contents.
 */
package com.dalvotix.client.dj;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.myhome.UserApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * After a login, loads the signed-in user's own song lists and stores them in the local song list
 * cache, so the "add to song list" dialogs show them without a request.
 */
public class DJSongListSyncManager {

    private static final String TAG = "DJSongListSyncManager";
    /**
     * Sent as the request's size; no further pages are requested afterwards.
     */
    private static final int PAGE_SIZE = 100;

    private static DJSongListSyncManager instance;

    /**
     * synchronized so two threads calling first at the same time still get a single instance.
     */
    public static synchronized DJSongListSyncManager getInstance() {
        if (instance == null) {
            instance = new DJSongListSyncManager();
        }
        return instance;
    }

    private DJSongListSyncManager() {
    }

    public void syncSongLists(Context context) {
        // The application context is captured instead of the caller's, so the pending callback
        // does not keep an Activity alive.
        final Context appContext = context.getApplicationContext();
        DJSongListApi.getInstance().requestUserSongLists(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                JSONArray data = jsonObject.optJSONArray("data");
                if (!result.isSuccess() || data == null || data.length() == 0) {
                    return;
                }
                ArrayList<DJSongList> lists = new ArrayList<>();
                try {
                    for (int i = 0; i < data.length(); i++) {
                        DJSongList item = DJSongListParser.parse(data.getJSONObject(i));
                        // Entries the parser returns as null are dropped, so the saved list can be
                        // shorter than data.
                        if (item != null) {
                            lists.add(item);
                        }
                    }
                } catch (JSONException e) {
                    // One malformed element aborts the whole sync, so nothing is saved even when
                    // earlier items parsed.
                    e.printStackTrace();
                    return;
                }
                DjSongListCache.saveSongLists(appContext, lists);
            }

            // Request errors are ignored with no retry; the cache is left as it was.
            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
            }
        }, UserApi.getUserId(), 1, PAGE_SIZE, 1, TAG);
    }
}
