/*
 * Fetches a ranked fan list for a gift wall and reports it to the callback through numbered result
 * codes. loadFans issues the request with response id 10001. onResponseJson then reads the
 * standard envelope, the bean totals, the current user's own entry and the ranked list into a
 * GiftWallFansParse. onErrorResponse maps failures of that same request to error codes, and
 * parseDatas offers a separate flat parse of a list string.
 */
package com.dalvotix.client.myhome.visitor.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftWallFansRequest extends ListLogic<GiftWallFans> {

    public GiftWallFansRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<GiftWallFans> parseDatas(String responseStr, LogicResult parseResult) throws JSONException {
        ArrayList<GiftWallFans> datas = new ArrayList<>();
        // Strings of two characters or fewer, such as "{}" or "[]", carry no entries and return an
        // empty list.
        if (TextUtils.isEmpty(responseStr) || responseStr.length() <= 2) {
            return datas;
        }
        //粉丝列表
        JSONArray fansList = new JSONObject(responseStr).optJSONArray("list");
        // A missing list leaves fansList null, so the loop condition stops at once; absent sums
        // default to 0.
        for (int i = 0; fansList != null && i < fansList.length(); i++) {
            JSONObject object = fansList.optJSONObject(i);
            GiftWallFans fans = new GiftWallFans();
            fans.setUid(object.optInt("uid"));
            fans.setImg(object.optString("img"));
            fans.setGd_sum(object.optDouble("gd_sum", 0));
            fans.setDd_sum(object.optDouble("dd_sum", 0));
            fans.setNickName(object.optString("nickname"));
            fans.setRank(object.optInt("rank"));
            fans.setBigV(object.optInt("Bigv"));
            datas.add(fans);
        }

        KGLog.d("datas size :" + datas.size());
        return datas;
    }

    @Override
    public void onResponseJson(JSONObject response, int responseId) {
        super.onResponseJson(response, responseId);
        // Only replies to the 10001 request from loadFans are handled here.
        if (responseId == 10001) {
            LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
            if (logicResult.isSuccess()) {
                // A successful reply without a data object is reported under 10068 with just the
                // server message, not a result object.
                if (response.isNull("data") || response.optJSONObject("data") == null) {
                    logicCallback(logicResult.getMessage(), 10068);
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                JSONArray list = data.optJSONArray("list");
                GiftWallFansParse parse = new GiftWallFansParse();
                // optDouble without a fallback returns NaN for a missing or non-numeric key, so in
                // that case each total becomes 0.
                parse.dd_sum = Double.isNaN(data.optDouble("dd_sum")) ? 0 : data.optDouble("dd_sum");
                parse.gd_sum = Double.isNaN(data.optDouble("gd_sum")) ? 0 : data.optDouble("gd_sum");
                if (!data.isNull("user")) {
                    JSONObject userObj = data.optJSONObject("user");
                    if (userObj != null) {
                        GiftWallFans user = new GiftWallFans();
                        user.setUid(userObj.optInt("uid"));
                        user.setNickName(userObj.optString("nickname"));
                        user.setImg(userObj.optString("img"));
                        user.setRank(userObj.optInt("rank"));
                        user.setNum(userObj.optInt("num"));
                        user.setBigV(userObj.optInt("Bigv"));
                        // No NaN check is applied here, so a missing sum stays NaN on the user
                        // entry.
                        user.setGd_sum(userObj.optDouble("gd_sum"));
                        user.setDd_sum(userObj.optDouble("dd_sum"));
                        parse.setUser(user);
                    }
                }
                if (list != null && list.length() > 0) {
                    ArrayList<GiftWallFans> giftWallFansArrayList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject itemObj = list.optJSONObject(i);
                        GiftWallFans item = new GiftWallFans();
                        // Each field is copied only when present and not JSON null, so absent keys
                        // keep whatever value a new GiftWallFans starts with.
                        if (!itemObj.isNull("uid"))
                            item.setUid(itemObj.optInt("uid"));
                        if (!itemObj.isNull("img"))
                            item.setImg(itemObj.optString("img"));
                        if (!itemObj.isNull("rank"))
                            item.setRank(itemObj.optInt("rank"));
                        if (!itemObj.isNull("nickname"))
                            item.setNickName(itemObj.optString("nickname"));
                        if (!itemObj.isNull("num"))
                            item.setNum(itemObj.optInt("num"));
                        if (!itemObj.isNull("Bigv"))
                            item.setBigV(itemObj.optInt("Bigv"));
                        if (!itemObj.isNull("dd_sum"))
                            item.setDd_sum(itemObj.optDouble("dd_sum"));
                        if (!itemObj.isNull("gd_sum"))
                            item.setGd_sum(itemObj.optDouble("gd_sum"));
                        giftWallFansArrayList.add(item);
                    }
                    parse.setGiftWallFanses(giftWallFansArrayList);
                    logicResult.setReturnObject(parse);
                    // 10067 signals a non-empty list; 10068 below still delivers the totals and
                    // user entry, with no list set.
                    logicCallback(logicResult, 10067);
                } else {
                    logicResult.setReturnObject(parse);
                    logicCallback(logicResult, 10068);
                }
            } else {
                // A failed envelope is reported with the generic server error text and code 32501.
                logicCallback(getContextString(R.string.server_err), 32501);
            }
            return;
        }

    }

    public void loadFans(Object... params) {

        // Null or empty params send nothing; otherwise the first three entries must be Integers.
        if (null == params || params.length <= 0) {
            return;
        }
        // 10001 is the response id that onResponseJson and onErrorResponse match on.
        MyHomeApi.getInstance().getRankList(this, (Integer) params[0],
                (Integer) params[1],
                (Integer) params[2],
                10001,
                tag);
    }


    @Override
    public void onErrorResponse(VolleyError error, int responseId) {
        if (responseId == 10001) {
            // Server failures and unknown types share 32501, while network failures get 32502, so
            // callers can tell connectivity problems apart.
            switch (error.getType()) {
                case SERVER:
                    logicCallback(getContextString(R.string.server_err), 32501);
                    break;
                case NETWORK:
                    logicCallback(getContextString(R.string.other_net_err), 32502);
                    break;
                default:
                    // The fallback text adds the error type after a fixed prefix.
                    logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
            }
            return;
        }
    }
}
