package com.dalvotix.client.community.list;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.CmyWorksEntity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * A circle's 录音作品 (the recording tab of the works page): one page of circle/list_block_audio_post, whose data array holds the works.
 */
public class RecordWorksList extends ListLogic<CmyWorksEntity> {

    public RecordWorksList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * The works of one audio type (listType) of the circle blockId, page pageIndex of pageSize.
     */
    public void fetchRecordWorks(int listType, int blockId, int pageIndex, int pageSize) {
        CircleRequests.getInstance().listBlockAudioPosts(listType, blockId, pageIndex, pageSize, 325100, tag, this);
    }

    @Override
    protected ArrayList<CmyWorksEntity> parseList(String json, LogicResult result) throws JSONException {
        return parseList(json, CmyWorksEntity.class);
    }
}
