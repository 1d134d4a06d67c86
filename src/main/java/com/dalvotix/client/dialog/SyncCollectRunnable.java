/*
 * Reads the two kinds of songs kept by CollectionManager and sends both in one upload when either
 * list has songs. Every outcome goes through finish: nothing to send, success, a refused reply, a
 * network error, or a JSONException. finish posts to the dialog's handler, which runs on the main
 * looper. The loading dialog is dismissed there, so it is expected to be showing before this runs.
 */
package com.dalvotix.client.dialog;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.api.SongCollectionApi;
import com.dalvotix.client.play.CollectionManager;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.prefs.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sync button of PlayMoreDialog's collect tab: uploads the songs collected (kind "1") and
 * uncollected (kind "2") on this device. On success the local states are cleared and the server
 * time is kept per user, as CollectionManager does. Then the loading dialog closes and the
 * collect tab reloads.
 */
class SyncCollectRunnable implements Runnable {

    private final PlayMoreDialog dialog;

    SyncCollectRunnable(PlayMoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ArrayList<Song> added = CollectionManager.getInstance().getFirstKindSongs(dialog.getContext());
        ArrayList<Song> removed = CollectionManager.getInstance().getSecondKindSongs(dialog.getContext());
        // With nothing to send no request is made, but the loading dialog still closes and the tab
        // still reloads.
        if (added.size() == 0 && removed.size() == 0) {
            finish(null);
            return;
        }
        try {
            SongCollectionApi.getInstance().uploadLocalMusicbox(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject json, int headerCode) {
                    // Local states are cleared only on a standard success; a refused reply keeps
                    // them, so the next sync sends them again.
                    if (ResponseParser.getInstance().parseStandard(json).isSuccess()) {
                        CollectionManager.getInstance().clearSongStates();
                        JSONObject data = json.optJSONObject("data");
                        // When data or time is missing, the stored time is left as it was. The key
                        // ends in the user id, so each user keeps a separate time.
                        String time = data == null ? "" : data.optString("time");
                        if (!TextUtils.isEmpty(time)) {
                            PrefsHelper.putString(MyApplication.getContext(), "last_collection_time" + UserApi.getUserId(), time);
                        }
                        finish(null);
                    } else {
                        finish(dialog.getContext().getString(R.string.network_fail));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error, int headerCode) {
                    finish(dialog.getContext().getString(R.string.network_fail));
                }
            }, added, removed, 0, PlayMoreDialog.TAG);
        } catch (JSONException e) {
            // A failure while building the request ends like a network failure, so the loading
            // dialog does not stay open.
            e.printStackTrace();
            finish(dialog.getContext().getString(R.string.network_fail));
        }
    }

    /**
     * error is null for success or nothing sent, otherwise it is the toast text. Posting moves the
     * dismiss, the toast and the reload onto the main thread, whichever thread the callback came
     * in on.
     */
    private void finish(final String error) {
        dialog.handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.loadingDialog.dismiss();
                if (error != null) {
                    AppUtil.showToast(dialog.getContext(), error);
                }
                // The reload runs after failures too, so the tab shows the local list as it now
                // stands.
                dialog.reloadSyncList();
            }
        });
    }
}
