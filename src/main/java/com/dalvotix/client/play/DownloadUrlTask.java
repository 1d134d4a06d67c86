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
 * Second step of NewPlayActivity's download, once it is permitted (or the beans are fed): asks
 * for the download itself (songdownload/download), whose "data" lists the song's files by
 * quality. The answer goes to the handler as message 458753 with a LogicResult (the "data" part
 * as text in the return object); no answer gives 458757, a failed request 458758.
 */
class DownloadUrlTask implements Runnable {

    private final Context context;
    private final Handler handler;
    private final int songId;
    private final int songType;

    DownloadUrlTask(Context context, Handler handler, int songId, int songType) {
        this.context = context;
        this.handler = handler;
        this.songId = songId;
        this.songType = songType;
    }

    @Override
    public void run() {
        SongDownloadApi.getInstance().requestDownload(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                if (json == null) {
                    handler.sendEmptyMessage(458757);
                    return;
                }
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                result.setReturnObject(json.optString("data"));
                Message msg = handler.obtainMessage(458753, result);
                handler.sendMessage(msg);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                handler.sendEmptyMessage(458758);
            }
        }, songId, songType, 2, "NewPlayActivity");
    }
}
