/*
 * Loads the saved drafts on a background thread and clears each draft's thumbnail from the Fresco
 * image cache, so the next display reads the file again instead of a cached image. It then reports
 * the draft list through the inherited logic callback: success with code 32500 when there is at
 * least one draft, otherwise the result's message with code 32503.
 */
package com.dalvotix.client.videorecord.interaction;

import android.net.Uri;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.zaltatro.coolshot.maven.draft.DraftInfo;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.dalvotix.client.vlog.localvideo.LocalVideoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DraftVideoLoader extends ListLogic<LocalVideoEntity> {

    public DraftVideoLoader(String tag, BaseLogic.LogicCallback l) {
        super(tag, l);
    }

    @Override
    protected ArrayList<LocalVideoEntity> parseResponse(String response, LogicResult result) throws JSONException {
        return null;
    }

    public void load(Object... arg) {
        loadDrafts();
    }

    private void loadDrafts() {
        // A new thread is started on every call, so the callback fires off the calling thread, and
        // repeated calls run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DraftInfo> data = DraftManager2.getDrafts();
                ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
                for (DraftInfo draft : data) {
                    imagePipeline.evictFromCache(Uri.parse("file://" + draft.thumb));
                }
                LogicResult result = new LogicResult();
                if (data.size() == 0) {
                    result.setSuccess(false);
                    // On failure only the result's message is passed, not the result object.
                    logicCallback(result.getMessage(), 32503);
                } else {
                    result.setSuccess(true);
                    result.setReturnObject(data);
                    logicCallback(result, 32500);
                }
            }
        }).start();
    }
}
