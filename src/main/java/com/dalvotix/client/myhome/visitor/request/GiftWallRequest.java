/*
 * Loads the gift shelf, sends gifts and reads bean balances, routing each reply by response id.
 * Sends use 131073; loadGiftWall uses 325100, and successful replies to that id are read for bean
 * balances. parseDatas turns a list of gift modules into GiftWallEntity rows, choosing by viewMode
 * between two layouts: a grouped one with header, item and divider rows, or a flat list of items.
 * Results reach the callback under 65537 for a successful send, 65538 for a failed send, and 65539
 * for balances.
 */
package com.dalvotix.client.myhome.visitor.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.myhome.entity.DouBean;
import com.dalvotix.client.myhome.entity.GiftWallEntity;
import com.dalvotix.client.myhome.visitor.request.api.GiftApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftWallRequest extends ListLogic<GiftWallEntity> {

    /**
     * 是否显示header，为1时显示
     */
    private int viewMode;


    public GiftWallRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<GiftWallEntity> parseDatas(String responseStr, LogicResult parseResult) throws JSONException {
        ArrayList<GiftWallEntity> datas = new ArrayList<>();
        // Two characters or fewer, as in "{}", means no gifts and yields an empty list.
        if (TextUtils.isEmpty(responseStr) || responseStr.length() <= 2) {
            return datas;
        }
        // viewMode must be set through setViewMode before parsing; its default of 0 selects the
        // flat layout.
        if (viewMode == 1) {
            // 有header且分类显示
            parseWithHeaders(responseStr, datas);
        } else {
            // 没有header并且全显示
            parseFlat(responseStr, datas);
        }
        KGLog.d("datas size :" + datas.size());
        return datas;
    }

    /**
     * 有header且分类显示
     */
    private void parseWithHeaders(String responseStr, ArrayList<GiftWallEntity> datas) throws JSONException {
        // list is an array of modules, each itself an array of gift objects.
        JSONArray array = new JSONObject(responseStr).optJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            JSONArray moduleArray = array.optJSONArray(i);
            ArrayList<GiftWallEntity> items = new ArrayList<>();
            for (int j = 0; j < moduleArray.length(); j++) {
                JSONObject itemObj = moduleArray.optJSONObject(j);
                // The header row takes its style name and id from the module's first gift, so an
                // empty module gets no header.
                if (j == 0) {
                    GiftWallEntity header = new GiftWallEntity();
                    header.setStyleName(itemObj.optString("styleName"));
                    header.setStyleId(itemObj.optInt("style_id"));
                    header.setViewType(1);
                    datas.add(header);
                }
                GiftWallEntity item = new GiftWallEntity();
                item.setId(itemObj.optString("id"));
                item.setImg(itemObj.optString("image1"));
                item.setImg2(itemObj.optString("image2"));
                item.setName(itemObj.optString("name"));
                item.setSum(itemObj.optInt("sum"));
                item.setPrice(itemObj.optString("price"));
                item.setType(itemObj.optInt("type"));
                item.setStyleName(itemObj.optString("styleName"));
                item.setStyleId(itemObj.optInt("style_id"));
                item.setGifUrl(itemObj.optString("gif"));
                item.setViewType(2);
                items.add(item);
            }
            // Items are sorted within their own module only, so headers and dividers stay in
            // place. Example: two modules of 3 and 2 gifts give header, 3 items, divider, header,
            // 2 items, eight rows in all.
            sortBySum(items);
            datas.addAll(items);
            // Dividers go only between modules, never after the last one.
            if (i < array.length() - 1) {
                GiftWallEntity divider = new GiftWallEntity();
                divider.setViewType(3);
                datas.add(divider);
            }
        }
    }

    private void sortBySum(ArrayList<GiftWallEntity> items) {
        if (items == null || items.size() <= 0)
            return;
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                GiftWallEntity lhsItem = (GiftWallEntity) lhs;
                GiftWallEntity rhsItem = (GiftWallEntity) rhs;
                return compareBySum(lhsItem, rhsItem);
            }

            public int compareBySum(GiftWallEntity lhs, GiftWallEntity rhs) {
                // A larger sum returns -1 and sorts first, giving descending order;
                // Collections.sort is stable, so equal sums keep response order. Example: sums 5,
                // 9, 5 become 9, 5, 5.
                int compare = lhs.getSum() - rhs.getSum();
                if (compare < 0) {
                    return 1;
                } else if(compare > 0) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * 没有header并且全显示
     */
    private void parseFlat(String responseStr, ArrayList<GiftWallEntity> datas) throws JSONException {
        // Reads the same fields as the grouped parse, but appends every module's gifts in response
        // order, with no headers, dividers or sorting.
        JSONArray array = new JSONObject(responseStr).optJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            JSONArray moduleArray = array.optJSONArray(i);
            for (int j = 0; j < moduleArray.length(); j++) {
                JSONObject itemObj = moduleArray.optJSONObject(j);
                GiftWallEntity item = new GiftWallEntity();
                item.setId(itemObj.optString("id"));
                item.setImg(itemObj.optString("image1"));
                item.setImg2(itemObj.optString("image2"));
                item.setName(itemObj.optString("name"));
                item.setSum(itemObj.optInt("sum"));
                item.setPrice(itemObj.optString("price"));
                item.setType(itemObj.optInt("type"));
                item.setStyleName(itemObj.optString("styleName"));
                item.setStyleId(itemObj.optInt("style_id"));
                item.setGifUrl(itemObj.optString("gif"));
                item.setViewType(2);
                datas.add(item);
            }
        }
    }

    @Override
    public void onResponseJson(JSONObject response, int responseId) {
        super.onResponseJson(response, responseId);
        // Reply to loadGiftWallByStyle; the server return code is copied into arg1 so the callback
        // can read it on both outcomes.
        if (responseId == 131073) {
            //送礼物
            KGLog.d("hzd", "response : " + response.toString());
            LogicResult logicResult = parseLogicResult(response);
            logicResult.setArg1(logicResult.getReturnCode());
            if (logicResult.isSuccess()) {
                logicCallback(logicResult, 65537);
            } else {
                logicCallback(logicResult, 65538);
            }
        } else if (responseId == 325100) {

            // Reply for the 325100 id; a failed envelope produces no callback.
            LogicResult logicResult = parseLogicResult(response);
            KGLog.d(tag, response.toString());
            if (logicResult.isSuccess()) {
                String m = getDataString(response);
                // A data string of two characters or fewer ends handling without any callback.
                if (TextUtils.isEmpty(m) || m.length() <= 2) {
                    return;
                }
                JSONObject jso = null;
                try {
                    jso = new JSONObject(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A fresh LogicResult carries only the DouBean holding the gd_num and dd_num
                // balances.
                LogicResult logicSuccess = new LogicResult();
                DouBean douBean = new DouBean();
                douBean.setJindou(jso.optDouble("gd_num"));
                douBean.setDoudou(jso.optDouble("dd_num"));
                logicSuccess.setReturnObject(douBean);
                logicCallback(logicSuccess, 65539);
            }
        }
    }

    /**
     * 发送一个礼物接口
     */
    public void loadGiftWallByStyle(int doubi, String reqTag, int num) {
        // 131073 routes the reply to the send branch of onResponseJson and onErrorResponse.
        GiftApi.getInstance().sendGift(doubi, reqTag, num, 1, 131073, tag, this);
    }

    /**
     * 加载礼物架
     */
    public void loadGiftWall(Object... params) {
        // Null or empty params send nothing; the first entry must be an Integer.
        if (null == params || params.length <= 0) {
            return;
        }
        GiftApi.getInstance().getGiftList((Integer) params[0], 325100, tag, this);
    }

    @Override
    public void onErrorResponse(VolleyError error, int responseId) {
        super.onErrorResponse(error, responseId);
        // Transport-level send failures reuse 65538, the same code as a rejected send reply.
        if (responseId == 131073) {
            logicCallback(getCommonErrString(error), 65538);
        }

    }

    /**
     * Affects only responses parsed after the call; 1 selects the grouped layout, and any other
     * value selects the flat one.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }


}
