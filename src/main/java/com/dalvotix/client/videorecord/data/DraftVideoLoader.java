package com.dalvotix.client.videorecord.data;

import android.net.Uri;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.zaltatro.coolshot.maven.draft.DraftInfo;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.dalvotix.client.vlog.localvideo.LocalVideoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 描述 草稿箱视频加载
 */
public class DraftVideoLoader extends ListLogic<LocalVideoEntity> {


    /**
     * 创建逻辑实例
     *
     * @param tag           父级tag
     * @param logicCallback 逻辑回调
     */
    public DraftVideoLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Any params are ignored, and each call starts its own thread.
     */
    public void load(Object... params) {
        loadDrafts();
    }


    private void loadDrafts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DraftInfo> draftEntities = DraftManager2.getDrafts();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                for (DraftInfo entity : draftEntities) {
                    imagePipeline.evictFromCache(Uri.parse("file://" + entity.thumb));
                }
                LogicResult logicResult = new LogicResult();
                if (draftEntities.size() == 0) {
                    logicResult.setSuccess(false);
                    // The callback is made directly from this worker thread, not the main thread.
                    logicCallback(logicResult.getMessage(), 32503);
                } else {
                    logicResult.setSuccess(true);
                    logicResult.setReturnObject(draftEntities);
                    logicCallback(logicResult, 32500);
                }
            }
        }).start();
    }

    @Override
    protected ArrayList<LocalVideoEntity> parseResponse(String response, LogicResult result) throws JSONException {
        return null;
    }
}
