package com.dalvotix.client.play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.songdownload.SongDownloadApi;

import org.json.JSONObject;

/**
 * First step of NewPlayActivity's download: asks the server whether the user may download the
 * song (songdownload/getPermission). The answer goes to the handler as message 393217 with a
 * LogicResult (success flag, code, message, and the "data" part as text in the return object);
 * no answer gives 393221, a failed request 393222.
 */
class DownloadCheckTask implements Runnable {

    private final Context context;
    private final Handler handler;
    private final int songId;
    private final int songType;

    DownloadCheckTask(Context context, Handler handler, int songId, int songType) {
        this.context = context;
        this.handler = handler;
        this.songId = songId;
        this.songType = songType;
    }

    @Override
    public void run() {
        SongDownloadApi.getInstance().requestPermission(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                if (json == null) {
                    handler.sendEmptyMessage(393221);
                    return;
                }
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                result.setReturnObject(json.optString("data"));
                Message msg = handler.obtainMessage(393217, result);
                handler.sendMessage(msg);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                handler.sendEmptyMessage(393222);
            }
        }, songId, songType, 3, "NewPlayActivity");
    }
}
