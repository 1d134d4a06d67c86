package com.dalvotix.client.community.list;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.entity.DraftsEntity;

/**
 * List logic of the drafts page (草稿箱). The drafts are local records (DraftsDao) that the page
 * reads itself, so no request goes through here.
 */
public class DraftsList extends ListLogic<DraftsEntity> {

    public DraftsList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }
}
