/*
 * Loads pages of support-rank songs and the rank's copy text through SupportRankApi, passing
 * itself as the response listener. Page requests use request type 325100. The ListLogic base
 * handles them through the super calls and parseSongs. Copy requests use type 1 and are finished
 * here. Success reports the copy with code 1; a missing data object, empty copy, failed result or
 * Volley error reports a message string with code 2.
 */
package com.dalvotix.client.rank.support;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增币榜宝贝歌曲列表加载器
 */
public class SupportRankSongLoader extends ListLogic<Song> {
    public SupportRankSongLoader(String tag, BaseLogic.LogicCallback mDelegate) {
        super(tag, mDelegate);
    }

    public void loadPage(Object... args) {
        // Both arguments are unboxed by the casts, so callers must pass two Integers. args[0]
        // becomes "pageSize" and args[1] becomes "page" in the request.
        int position = (int) args[0];
        int pageCount = (int) args[1];
        SupportRankApi.getInstance().loadSupportRankList(this, 325100, position, pageCount, tag);
    }

    public void loadCopy() {
        // Request type 1 sends the response to case 1 in onResponseJson and onErrorResponse. The
        // id sent to the server is also 1.
        SupportRankApi.getInstance().loadCopy(this, 1, 1, tag);
    }

    @Override
    protected ArrayList<Song> parseSongs(String jsonStr, LogicResult result) throws JSONException {
        ArrayList<Song> dataList = new ArrayList<>();
        JSONArray array = new JSONArray(jsonStr);
        for (int i = 0; i < array.length(); i++) {
            Song song = SongParser.parseSongWithUser(array.getJSONObject(i));
            dataList.add(song);
        }
        return dataList;
    }

    @Override
    public void onResponseJson(JSONObject o, int requestType) {
        // The base class runs first so page responses, which no case here matches, still get its
        // handling.
        super.onResponseJson(o, requestType);
        LogicResult result = ResponseParser.getInstance().parseStandard(o);
        switch (requestType) {
            case 1:
                if (result.isSuccess()) {
                    JSONObject dataObj = o.optJSONObject("data");
                    if (dataObj == null) {
                        logicCallback(getContextString(R.string.server_err), 2);
                        return;
                    }
                    String copyStr = dataObj.optString("copy");
                    if (TextUtils.isEmpty(copyStr)) {
                        logicCallback(getContextString(R.string.server_err), 2);
                        return;
                    }
                    // The copy text travels to the callback in the result's message with code 1.
                    result.setMessage(copyStr);
                    logicCallback(result, 1);
                } else {
                    logicCallback(getContextString(R.string.server_err), 2);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int type) {
        // The base class handles errors first. Only copy requests (type 1) map the Volley error
        // type to a message: server errors get server_err, network errors get other_net_err, and
        // other types get text that includes the type.
        super.onErrorResponse(volleyError, type);
        switch (type) {
            case 1:
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 2);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 2);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + volleyError.getType(), 2);
                        break;
                }
                break;
        }
    }
}
