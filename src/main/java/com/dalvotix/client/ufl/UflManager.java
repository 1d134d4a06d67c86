/*
 * A process-wide singleton that does nothing until init gives it a context; without one, addRecord
 * and uploadRecords return early. addRecord hands each log to the FavorLogStoreImpl store.
 * uploadRecords reads the pending rows, turns each into a JSON object holding its label and ten
 * counters, and posts the array as one "data" form field. Only a success answer touches the store
 * again: the rows read before sending are set to state 2, and the uploaded rows are cleared. An
 * error or a non-success answer leaves the store as it was.
 */
package com.dalvotix.client.ufl;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.ufl.db.FavorLogStoreImpl;
import com.dalvotix.client.ufl.entity.AddFavorLog;
import com.dalvotix.client.ufl.entity.FavorLogRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The favor-label records of the logged-in user, kept in the background service: adds each
 * recorded action to the local counters, and uploads the pending counters, which are marked
 * uploaded and cleared once the server accepts them.
 */
public class UflManager {

    private static final String TAG = "UflManager";
    private static UflManager instance;
    private Context context;

    private UflManager() {
    }

    public static synchronized UflManager getInstance() {
        if (instance == null) {
            instance = new UflManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void addRecord(AddFavorLog log) {
        if (context == null || log == null) {
            return;
        }
        FavorLogStoreImpl.getInstance(context).addLog(log);
    }

    public void uploadRecords() {
        if (context == null) {
            return;
        }
        final FavorLogStoreImpl store = FavorLogStoreImpl.getInstance(context);
        final ArrayList<FavorLogRecord> pending = store.getPending();
        // No pending rows means no request is sent.
        if (pending.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (FavorLogRecord r : pending) {
                JSONObject o = new JSONObject();
                o.put("label", r.getLabel());
                o.put("collection", r.getCollection());
                o.put("comment", r.getComment());
                o.put("share", r.getShare());
                o.put("support", r.getSupport());
                o.put("download", r.getDownload());
                o.put("thumb_up", r.getThumbUp());
                o.put("play_whole", r.getPlayWhole());
                o.put("play_initiative", r.getPlayInitiative());
                o.put("play_cycle", r.getPlayCycle());
                o.put("cut_song", r.getCutSong());
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error drops the whole upload, and the store stays unchanged.
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", array.toString());
        // The answer arrives in this listener under request code 1, with TAG as the request tag.
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                if (ResponseParser.getInstance().parseStandard(jsonObject).isSuccess()) {
                    // Marks only the rows in the list read before sending, not any row the store
                    // gained while the request was out.
                    store.updateState(pending, 2);
                    store.clearUploaded();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {
            }
        }, ApiUrls.apiBaseUrl + "user/favorLabel", params, 1, TAG);
    }
}
