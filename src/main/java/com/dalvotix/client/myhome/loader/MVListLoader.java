package com.dalvotix.client.myhome.loader;

import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user's videos (mv/list for that user), one page at a time, through ListLogic (32500 with the
 * page, 32503 when empty). loadByKey tells the server a video was shared (mv/share); that answer
 * is not a page and is not passed on.
 */
public class MVListLoader extends ListLogic<MVEntity> {

    private static final int REQUEST_LIST = 325100;
    private static final int REQUEST_SHARE = 39;

    public MVListLoader(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * @param from 1 leaves out deleted videos (the server's not_delete flag)
     * @param page 1-based page index
     */
    public void loadMvPage(int userId, int from, int page, int pageSize) {
        MvRequest.getInstance().listMvsFull(REQUEST_LIST, userId, 0, page, pageSize, from, tag, this, 0);
    }

    public void loadByKey(String mvId) {
        MvRequest.getInstance().shareMv(mvId, REQUEST_SHARE, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        if (reqCode == REQUEST_LIST) {
            super.onResponseJson(json, reqCode);
        }
    }

    /** The page sits under "list" of the data object. */
    @Override
    protected ArrayList<MVEntity> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<MVEntity> list = new ArrayList<>();
        JSONArray array = new JSONObject(json).optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(GsonUtil.getInstall().fromJson(array.optString(i), MVEntity.class));
            }
        }
        return list;
    }
}
