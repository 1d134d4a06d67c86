package com.dalvotix.client.myhome.loader;

import com.android.volley.VolleyError;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's lead songs (主打歌单): the songs page by page through ListLogic (song/mainsong: 32500
 * with the songs, 32503 when empty, 32501/32502/32504 on failures), the lead itself (2 with its
 * LeadEntity, 3 on failure), editing it (5 with the cover URL in str1, 6 on failure), removing
 * songs from it (2210 with arg1 0 and the removed songs, 2211 on failure) and collecting it (2212
 * with the new collect state in arg1, 2213 on failure).
 */
public class LeadDetailLoader extends ListLogic<Song> {

    private static final int REQUEST_SONGS = 325100;
    private static final int REQUEST_LEAD = 1;
    private static final int REQUEST_EDIT = 4;
    private static final int REQUEST_REMOVE = 2209;
    private static final int REQUEST_COLLECT = 2214;

    public LeadDetailLoader(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /** The lead songs of a user, one page. */
    public void loadSongsById(int userId, int page, int pageSize) {
        MyHomeApi.getInstance().getMainSongs(this, userId, page, pageSize, REQUEST_SONGS, tag);
    }

    /** params: user id, page, page size. */
    public void loadDataList(Object[] params) {
        loadSongsById((Integer) params[0], (Integer) params[1], (Integer) params[2]);
    }

    /** The lead (title, cover, counts…) of a user. */
    public void loadLeadById(int userId) {
        MyHomeApi.getInstance().getMainSongUnion(userId, this, REQUEST_LEAD, tag);
    }

    public void submitLead(int pid, String title, final String coverUrl, List<String> labels, String memo) {
        MyHomeApi.getInstance().editMainSongUnion(pid, title, coverUrl, labels, memo, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    JSONObject data = json.optJSONObject("data");
                    result.setStr1(data != null ? data.optString("cover_img", coverUrl) : coverUrl);
                    logicCallback(result, 5);
                } else {
                    logicCallback(result, 6);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                logicCallback(getCommonErrString(error), 6);
            }
        }, REQUEST_EDIT, tag);
    }

    /**
     * Takes the songs out of the lead (operate kind 0). selectAll tells whether every song of the
     * lead was chosen; the server needs only the ids.
     */
    public void removeLeadSongs(final List<Song> songs, int selectAll) {
        MyHomeApi.getInstance().operateMainSongs(songs, 0, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    result.setArg1(0);
                    result.setReturnObject(songs);
                    logicCallback(result, 2210);
                } else {
                    logicCallback(result, 2211);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                logicCallback(getCommonErrString(error), 2211);
            }
        }, REQUEST_REMOVE, tag);
    }

    /** collect 1 collects the lead, 0 cancels. */
    public void collectLead(LeadEntity lead, final int collect) {
        MyHomeApi.getInstance().collectMainSongUnion(lead.getPid(), collect, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    result.setArg1(collect);
                    logicCallback(result, 2212);
                } else {
                    logicCallback(result, 2213);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                logicCallback(getCommonErrString(error), 2213);
            }
        }, REQUEST_COLLECT, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        if (reqCode != REQUEST_LEAD) {
            super.onResponseJson(json, reqCode);
            return;
        }
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (result.isSuccess()) {
            try {
                result.setReturnObject(GsonUtil.getInstall().fromJson(json.optString("data", ""), LeadEntity.class));
                logicCallback(result, 2);
            } catch (Exception e) {
                logicCallback(getContextString(R.string.server_err), 3);
            }
        } else {
            logicCallback(result, 3);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        if (reqCode == REQUEST_LEAD) {
            logicCallback(getCommonErrString(error), 3);
        } else {
            super.onErrorResponse(error, reqCode);
        }
    }

    /** The songs in the server's short keys, each with its uploader. */
    @Override
    protected ArrayList<Song> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                songs.add(SongParser.parseSongWithUser(item));
            }
        }
        return songs;
    }
}
