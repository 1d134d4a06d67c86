package com.dalvotix.client.play;

import android.content.Context;
import android.os.Handler;

import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.songdownload.SongDownloadApi;

/**
 * Second step of NewPlayActivity's download, once it is permitted (or the beans are fed): asks
 * for the download itself (songdownload/download), whose "data" lists the song's files by
 * quality. The answer goes to the handler as message 458753 with a LogicResult (the "data" part
 * as text in the return object); no answer gives 458757, a failed request 458758.
 */
class DownloadUrlTask extends DownloadCheckTask {

    DownloadUrlTask(Context context, Handler handler, int songId, int songType) {
        super(context, handler, songId, songType, 458753, 458757, 458758);
    }

    @Override
    void request(JsonResponseListener2 listener) {
        SongDownloadApi.getInstance().requestDownload(listener, songId, songType, 2, "NewPlayActivity");
    }
}
