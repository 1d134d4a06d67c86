/*
 * Pages a message feed in two steps: it fetches message ids in pages of 1000 under callback code
 * 8, queues them in pendingIds, then requests message bodies for up to 20 queued ids at a time.
 * loadData draws ids from the hot list and refresh from the new list; both take from the queue
 * first and fetch more ids only when fewer than 20 remain and more exist. Each id page feeds
 * straight back into loadData or refresh(1), chosen by shuffle. Code 7 responses become Dynamic
 * items reported with 109 or 110, and code 6 responses become MV entries reported with 7 or 8.
 */
package com.dalvotix.client.interaction.comment;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.mv.entity.MvPlayEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态加载器
 * <p>
 * 先按每页1000条获取动态id，
 * 待加载id足够时每次请求20条动态，
 * id全部获取完后，则剩多少请求多少
 */

public class DynamicListLoader extends DynamicListRequest {
    public DynamicListLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    //待加载动态id
    public ArrayList<Long> pendingIds = new ArrayList<>();
    //是否还有更多数据
    public boolean hasMore = true;
    //待加载的页码数
    private int page = 1;
    //每页加载的条数
    private int pageSize = 1000;
    //是否加载时随机打乱顺序
    private boolean shuffle = true;

    /**
     * Takes effect on the next id page: it decides both whether the queue is shuffled and whether
     * loading continues through loadData or refresh(1).
     */
    public void setShuffle(boolean shuffle){
        this.shuffle = shuffle;
    }

    /**
     * 重置对象
     */
    public void reset(){
        // shuffle keeps its value.
        this.hasMore = true;
        this.page = 1;
        pendingIds.clear();
    }

    @Override
    public void loadData(Object... objects) {
        //往下拉动的时候，请求20条
        if (pendingIds.size() >= 20) {
            ArrayList<Long> ids = new ArrayList();
            for (int i = 0; i < 20; i++) {
                // remove(0) keeps queue order and shifts the rest each time.
                ids.add(pendingIds.remove(0));
            }
            requestByIds(ids);
        } else if (hasMore) {
            // Hot-list id page, answered under code 8.
            DynamicApi.getInstance().getSquareHotMessages(page, pageSize, 8, tag, this);
        //只剩不到20条数据的时候
        }else if (pendingIds.size() > 0) {
            //则全部请求
            ArrayList<Long> ids = new ArrayList();
            int size = pendingIds.size();
            for (int i = 0; i < size; i++) {
                ids.add(pendingIds.remove(0));
            }
            requestByIds(ids);
        }else{
            // Nothing queued and no more pages: the caller gets 32503.
            logicCallback("没有更多数据了~", 32503);
        }
    }

    private void requestByIds(ArrayList<Long> ids){
        // Ids are joined with a trailing comma, so [5, 9] becomes "5,9,".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            stringBuilder.append(ids.get(i));
            stringBuilder.append(",");
        }
        DynamicApi.getInstance().listSquareMessages(stringBuilder.toString(), 325100, tag, this);
    }

    /**
     * Type 0 drops the pending ids and restarts at page 1. Any other type keeps them. Only type 0
     * resets hasMore.
     */
    public void refresh(int type) {
        if (type == 0){
            reset();
        }
        // Same batching as loadData; only the id source differs.
        if (pendingIds.size() >= 20) {
            ArrayList<Long> ids = new ArrayList();
            for (int i = 0; i < 20; i++) {
                ids.add(pendingIds.remove(0));
            }
            requestByIds(ids);
        } else if (hasMore) {
            // New-list id page, also answered under code 8, so its ids join the same queue.
            DynamicApi.getInstance().getSquareNewMessages(page, pageSize, 8, tag, this);
            //只剩不到20条数据的时候
        }else if (pendingIds.size() > 0) {
            //则全部请求
            ArrayList<Long> ids = new ArrayList();
            int size = pendingIds.size();
            for (int i = 0; i < size; i++) {
                ids.add(pendingIds.remove(0));
            }
            requestByIds(ids);
        }else{
            logicCallback("没有更多数据了~", 32503);
        }
    }

    @Override
    public void onResponseJson(JSONObject json, int callbackCode) {
        super.onResponseJson(json, callbackCode);
        LogicResult result = parseResult(json);
        switch (callbackCode){
            case 8:
                if (result.isSuccess()){
                    JSONArray data = json.optJSONArray("data");
                    if (data != null && data.length() > 0){
                        for (int i = 0; i < data.length(); i++) {
                            // New ids are appended after any still queued; shuffle then mixes the
                            // whole queue, older ids included.
                            pendingIds.add(data.optLong(i));
                        }
                        // page advances only after a non-empty id page.
                        page++;
                        if (shuffle) {
                            Collections.shuffle(pendingIds);
                        }
                        // A short page is the last one: 350 ids with pageSize 1000 clears hasMore.
                        if (data.length() < pageSize){
                            hasMore = false;
                        }
                        // The queue is consumed at once, by loadData when shuffling or else by
                        // refresh(1), which keeps the queue; with fewer than 20 queued and hasMore
                        // still true, this fetches the next id page.
                        if (shuffle){
                            loadData();
                        }else{
                            refresh(1);
                        }
                    }else{
                        //取不到数据说明没有数据了
                        hasMore = false;

                        // The server's message goes to the caller with 32503, the same code as
                        // running out locally.
                        logicCallback(result.getMessage(), 32503);
                    }
                }else{
                    // A failed id page reports the server's message with 32504.
                    logicCallback(result.getMessage(), 32504);
                }
                break;
            case 7:
                try {
                    // The data field is parsed by parseList; a JSONException reports 110 with the
                    // unfilled result, otherwise 109.
                    result.setReturnObject(parseList(json.optString("data"), result));
                    logicCallback(result, 109);
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(result, 110);
                }
                break;
            case 6:
                if (result.isSuccess()) {
                    try {
                        String json_body = json.optString("data");
                        // TypeToken keeps the generic element type so Gson builds MvPlayEntity
                        // items; any parse exception reports code 8.
                        List<MvPlayEntity> mvList = GsonUtil.getInstall().fromJson(json_body, new TypeToken<List<MvPlayEntity>>() {
                        }.getType());
                        result.setReturnObject(mvList);
                        logicCallback(result, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logicCallback(result, 8);
                    }
                } else {
                    logicCallback(result, 8);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int callbackCode) {
        super.onErrorResponse(error, callbackCode);
        switch (callbackCode){
            case 8:
                // Id-page errors go to the base handler.
                handleError(error);
                break;
            case 7:
                // Body-request errors report 110 with the base class's common message.
                logicCallback(getCommonErrString(error), 110);
                break;
            case 6:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 20);
                        break;
                    case NETWORK:
                        // A network error reports whether the device is offline or has another
                        // network fault, both with code 20.
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 20);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 20);
                        }
                        break;
                }
        }
    }


    @Override
    protected ArrayList<Dynamic> parseList(String dynamicJson, LogicResult returnObj) throws JSONException {
        ArrayList<Dynamic> dynamics = new ArrayList<>();
        JSONArray dynamicArray = new JSONArray(dynamicJson);
        for (int i = 0; i < dynamicArray.length(); i++) {
            // getJSONObject throws if an element is not an object, which the code 7 branch reports
            // as 110.
            dynamics.add(Dynamic.fromJson(dynamicArray.getJSONObject(i)));
        }
        return dynamics;
    }

}
