package com.dalvotix.client.community.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.BlockApply;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests of creating a circle (circle/create_block and its application), and the list of an
 * application's founding supporters (创圈墙). Callback codes:
 * <ul>
 * <li>1: the circle groups (ArrayList&lt;Part&gt;); 3: groups or submission failed (message);</li>
 * <li>2: the application was sent (the application id as a String);</li>
 * <li>4: the application detail (BlockApply); 8: the application was withdrawn; 9: detail or
 * withdrawal failed (message);</li>
 * <li>10: the user's application state: arg1 its status, -1 when there is none, arg2 its id;</li>
 * <li>6: the applicant (User) and, in arg1, the number of founding supporters; then the list codes
 * of ListLogic with the supporters (User).</li>
 * </ul>
 */
public class CircleApplyList extends ListLogic<User> {

    private static final int REQ_PARTS = 1;
    private static final int REQ_SUBMIT = 2;
    private static final int REQ_DETAIL = 4;
    private static final int REQ_MEMBERS = 325100;
    private static final int REQ_CANCEL = 8;
    private static final int REQ_STATUS = 10;

    public CircleApplyList(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void fetchApplyParts() {
        CircleRequests.getInstance().listBlockGroups(this, REQ_PARTS, tag);
    }

    public void submitApply(String name, String imgUrl, String reason, String description, String groupId) {
        CircleRequests.getInstance().createBlock(this, name, imgUrl, reason, description, groupId, REQ_SUBMIT, tag);
    }

    /** Sends a changed application again (the one sent back for changes). */
    public void submitApplyDetailed(String name, String imgUrl, String reason, String description, String groupId, String applyId) {
        CircleRequests.getInstance().auditBlockApply(this, name, imgUrl, reason, description, groupId, applyId, REQ_SUBMIT, tag);
    }

    /** The application applyId; 0 or less asks for the signed-in user's own application. */
    public void fetchApplyDetail(int applyId) {
        CircleRequests.getInstance().getBlockApply(this, applyId, REQ_DETAIL, tag);
    }

    public void cancelApply(int applyId) {
        CircleRequests.getInstance().cancelBlockApply(this, applyId, REQ_CANCEL, tag);
    }

    /** Whether the signed-in user has an application to create a circle (callback 10). */
    public void checkBlockStatus(String userId) {
        CircleRequests.getInstance().getBlockApply(this, 0, REQ_STATUS, tag);
    }

    public void requestMembers(int applyId, int pageIndex) {
        CircleRequests.getInstance().listBlockApplyFounder(this, applyId, pageIndex, REQ_MEMBERS, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        if (reqCode == REQ_MEMBERS) {
            JSONObject data = json == null ? null : json.optJSONObject("data");
            if (data != null && data.optJSONObject("user") != null) {
                LogicResult userResult = new LogicResult();
                userResult.setReturnObject(User.FromLaJson(data.optJSONObject("user")));
                userResult.setArg1(data.optInt("count"));
                logicCallback(userResult, 6);
            }
            super.onResponseJson(json, reqCode);
            return;
        }
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        switch (reqCode) {
            case REQ_PARTS:
                if (result.isSuccess()) {
                    result.setReturnObject(ListLogic.parseList(json, Part.class));
                    logicCallback(result, 1);
                } else {
                    logicCallback(result, 3);
                }
                break;
            case REQ_SUBMIT:
                if (result.isSuccess()) {
                    JSONObject data = json.optJSONObject("data");
                    result.setReturnObject(data != null ? data.optString("apply_id") : json.optString("data"));
                    logicCallback(result, 2);
                } else {
                    logicCallback(result, 3);
                }
                break;
            case REQ_DETAIL:
                if (result.isSuccess()) {
                    result.setReturnObject(parseApply(json));
                    logicCallback(result, 4);
                } else {
                    logicCallback(result, 9);
                }
                break;
            case REQ_CANCEL:
                logicCallback(result, result.isSuccess() ? 8 : 9);
                break;
            case REQ_STATUS:
                if (result.isSuccess()) {
                    BlockApply apply = parseApply(json);
                    boolean none = apply == null || apply.getApply_id() == 0;
                    result.setArg1(none ? -1 : apply.getStatus());
                    result.setArg2(none ? 0 : apply.getApply_id());
                    logicCallback(result, 10);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        switch (reqCode) {
            case REQ_MEMBERS:
                super.onErrorResponse(error, reqCode);
                break;
            case REQ_PARTS:
            case REQ_SUBMIT:
                logicCallback(getCommonErrString(error), 3);
                break;
            case REQ_DETAIL:
            case REQ_CANCEL:
                logicCallback(getCommonErrString(error), 9);
                break;
            default:
                break;
        }
    }

    /** The "data" object of get_block_apply, or null when the answer has none. */
    private BlockApply parseApply(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return data == null ? null : GsonUtil.getInstall().fromJson(data.toString(), BlockApply.class);
    }

    /** The founding supporters: "data" is an array of users, or an object holding it as "list". */
    @Override
    protected ArrayList<User> parseList(String json, LogicResult result) throws JSONException {
        Object value = new org.json.JSONTokener(json).nextValue();
        JSONArray array = value instanceof JSONObject ? ((JSONObject) value).optJSONArray("list")
                : value instanceof JSONArray ? (JSONArray) value : null;
        ArrayList<User> users = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                User user = User.FromLaJson(array.optJSONObject(i));
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return users;
    }
}
