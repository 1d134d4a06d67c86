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
 * no answer gives 393221, a failed request 393222. DownloadUrlTask, the second step, extends it.
 */
class DownloadCheckTask implements Runnable {

    private final Context context;
    private final Handler handler;
    final int songId;
    final int songType;
    private final int answerWhat;
    private final int noAnswerWhat;
    private final int failedWhat;

    DownloadCheckTask(Context context, Handler handler, int songId, int songType) {
        this(context, handler, songId, songType, 393217, 393221, 393222);
    }

    DownloadCheckTask(Context context, Handler handler, int songId, int songType, int answerWhat, int noAnswerWhat,
            int failedWhat) {
        this.context = context;
        this.handler = handler;
        this.songId = songId;
        this.songType = songType;
        this.answerWhat = answerWhat;
        this.noAnswerWhat = noAnswerWhat;
        this.failedWhat = failedWhat;
    }

    /** Sends this step's request with the listener. */
    void request(JsonResponseListener2 listener) {
        SongDownloadApi.getInstance().requestPermission(listener, songId, songType, 3, "NewPlayActivity");
    }

    @Override
    public void run() {
        request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                if (json == null) {
                    handler.sendEmptyMessage(noAnswerWhat);
                    return;
                }
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                result.setReturnObject(json.optString("data"));
                Message msg = handler.obtainMessage(answerWhat, result);
                handler.sendMessage(msg);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                handler.sendEmptyMessage(failedWhat);
            }
        });
    }
}
