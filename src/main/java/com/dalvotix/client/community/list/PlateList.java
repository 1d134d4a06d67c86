package com.dalvotix.client.community.list;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Plate;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * A page of circles of one circle group: the newest circles (group "-2"), the hottest circles
 * (group "-1") or the circles of a group (circle/search_block by group id). The circles arrive
 * through the list codes of ListLogic.
 */
public class PlateList extends ListLogic<Plate> {

    public PlateList(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /** The newest circles (circle/list_new_block). */
    public void fetchPlates(int pageSize, int pageIndex) {
        CircleRequests.getInstance().listNewBlocks(this, pageSize, pageIndex, 325100, tag);
    }

    /** The hottest circles (circle/list_hot_block). */
    public void fetchPlatePosts(int pageSize, int pageIndex) {
        CircleRequests.getInstance().listHotBlocks(this, pageSize, pageIndex, 325100, tag);
    }

    /** The circles of the group groupId (circle/search_block). */
    public void searchPlates(String groupId, int pageSize, int pageIndex) {
        CircleRequests.getInstance().searchBlocks(this, "", groupId, pageSize, pageIndex, 325100, tag);
    }

    @Override
    protected ArrayList<Plate> parseList(String json, LogicResult result) throws JSONException {
        return ListLogic.parseList(json, Plate.class);
    }
}
