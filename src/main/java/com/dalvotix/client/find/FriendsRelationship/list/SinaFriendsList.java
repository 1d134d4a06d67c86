/*
 * Sends friend-relationship requests (a friend list, account info, saving friends, follow,
 * unfollow, delete and a reward count) through several API singletons. Each request carries an
 * action number, and onResponseJson and onErrorResponse switch on that same number to route the
 * reply. Each reply becomes a LogicResult or a message string and goes to the caller through
 * logicCallback with its own outcome code, usually one for success and one for failure. The
 * action-7 reply fans out into six callbacks: a count and a list for each of three sections.
 * Requests and replies share no state beyond the inherited tag and callback.
 */
package com.dalvotix.client.find.FriendsRelationship.list;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.api.WeiboFriendsApi;
import com.dalvotix.client.find.FriendsRelationship.api.FriendsApi;
import com.dalvotix.client.find.FriendsRelationship.api.FriendsChainApi;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsNotifyInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.InviteInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaUser;
import com.dalvotix.client.find.FriendsRelationship.event.IdHolder;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.login.LoginManager;
import com.dalvotix.client.util.GsonUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaFriendsList extends ListLogic<FriendsInfo> {

    public SinaFriendsList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);

    }

    /**
     * Action 1: the reply is parsed in onResponseJson case 1, and an error body for this action
     * may clear the stored token in onErrorResponse.
     */
    public void requestFriendsList(String type, String id, int access_tok, int lastime) {
        WeiboFriendsApi.getInstance().getFriendsList(type, id, access_tok, lastime, 1, tag, this);
    }

    /**
     * Action 7: handleFriendsData splits the reply into attention, invite and friend lists.
     */
    public void requestSinaInfo(String accessToken, String code) {
        FriendsApi.getInstance().getSinaInfo(accessToken, code, 7, tag, this);
    }

    /**
     * Action 8: only success (23) or failure (24) is reported, and transport errors use the shared
     * server/network mapping in onErrorResponse.
     */
    public void requestSinaFriends(String mTolen, String id, int sinaRequestPage) {
        WeiboFriendsApi.getInstance().saveFriends(mTolen, id, 8, sinaRequestPage, tag, this);
    }

    /**
     * Sends a follow request for toUserId on behalf of the logged-in user, whose id is read from a
     * new LoginManager on each call. Action 11 routes the reply to handleInviteResult.
     */
    public void requestInvite(int toUserId) {
        LoginManager loginManager = new LoginManager(MyApplication.getContext());
        LiveAudioApi.getInstance().follow(String.valueOf(toUserId), loginManager.getUserId(MyApplication.getContext()), 11, tag, this);
    }

    /**
     * Action 20: a reply goes to handleDeleteResult, while a transport error for this action is
     * reported with code 13.
     */
    public void requestDelete(String fUserId) {
        LoginManager loginManager = new LoginManager(MyApplication.getContext());
        LiveAudioApi.getInstance().deleteFriend(fUserId, loginManager.getUserId(MyApplication.getContext()), 20, tag, this);

    }

    /*请求数量*/
    public void requestCount() {
        // Action 25: onResponseJson attaches the reply's data.num to the result as arg1.
        FriendsChainApi.getInstance().inviteReward(SinaFriendsList.this, 25, tag);

    }

    /**
     * Sends an unfollow request as action 14, whose reply is handled by handleRecordResult.
     */
    public void requestAttentionState(int fUserId) {
        LoginManager loginManager = new LoginManager(MyApplication.getContext());
        LiveAudioApi.getInstance().unfollow(String.valueOf(fUserId), loginManager.getUserId(MyApplication.getContext()), 14, tag, this);
    }


    @Override
    protected ArrayList parseResponse(String s, LogicResult result) throws JSONException {
        ArrayList list = new ArrayList();
        if (result.isSuccess()) {
            FriendsNotifyInfo f = GsonUtil.getInstall().fromJson(s, FriendsNotifyInfo.class);
            result.setReturnObject(f);
            logicCallback(result, 2);
            try {
                JSONObject joData = new JSONObject(s);
                int next_cursor = joData.getInt("next_cursor");
                int previous_cursor = joData.getInt("previous_cursor");
                JSONArray userList = joData.getJSONArray("users");
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject j = userList.getJSONObject(i);
                    SinaUser user = new SinaUser();
                    user.id = j.getString("id");
                    user.screen_name = j.getString("screen_name");
                    list.add(user);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            logicCallback(result.getMessage(), 325100);
        }
        return null;
    }

    @Override
    public void onResponseJson(JSONObject response, int action) {
        switch (action) {
            case 1:
                KGLog.d("debug", "微博list-->" + response.toString());
                LogicResult result = new LogicResult();
                // A null response reports callback 3. A missing users array, or a missing id or
                // screen_name in an entry, is caught, logged and also reports callback 3.
                List<SinaUser> list = new ArrayList<SinaUser>();
                if (null != response) {
                    try {
                        int next_cursor = response.optInt("next_cursor");
                        int previous_cursor = response.optInt("previous_cursor");
                        JSONArray userList = response.optJSONArray("users");
                        for (int i = 0; i < userList.length(); i++) {
                            JSONObject j = userList.optJSONObject(i);
                            SinaUser user = new SinaUser();
                            user.id = j.getString("id");
                            user.screen_name = j.getString("screen_name");
                            list.add(user);
                        }
                        result.setReturnObject(list);
                        logicCallback(result, 2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        logicCallback(result, 3);
                    }
                } else {
                    logicCallback(result, 3);
                }

                break;
            case 25:
                // Example: {"success":…,"data":{"num":3}} gives arg1 = 3, then code 26 or 27
                // depending on what ResponseParser decided. arg1 is set before the success check,
                // so it is filled on failure too.
                LogicResult countResult = ResponseParser.getInstance().parse(response);
                JSONObject cosData = response.optJSONObject("data");
                if (cosData != null) {
                    // optInt yields 0 when num is absent.
                    countResult.setArg1(cosData.optInt("num"));
                }
                if (countResult.isSuccess()) {
                    logicCallback(countResult, 26);
                } else {
                    logicCallback(countResult, 27);
                }
                break;
            case 8:
                // Same success/failure split as the helper methods below, kept inline for action
                // 8.
                LogicResult inviteResult = ResponseParser.getInstance().parse(response);
                if (inviteResult.isSuccess()) {
                    logicCallback(inviteResult, 23);
                } else {
                    logicCallback(inviteResult, 24);
                }
                break;
            case 11:
                handleInviteResult(response);
                break;
            case 20:
                handleDeleteResult(response);
                break;
            case 14:
                handleRecordResult(response);
                break;

            case 7:
                handleFriendsData(response);
                break;

            default:

                break;

        }
    }

    /**
     * Follow reply: success 12, failure 13.
     */
    private void handleInviteResult(JSONObject response) {
        LogicResult inviteResult = ResponseParser.getInstance().parse(response);
        if (inviteResult.isSuccess()) {
            logicCallback(inviteResult, 12);
        } else {
            logicCallback(inviteResult, 13);
        }
    }

    /**
     * Delete reply: success 21, failure 22.
     */
    private void handleDeleteResult(JSONObject response) {
        LogicResult logicResult = ResponseParser.getInstance().parse(response);
        if (logicResult.isSuccess()) {
            logicCallback(logicResult, 21);
        } else {
            logicCallback(logicResult, 22);
        }
    }

    /**
     * Unfollow reply: success 15, failure 16.
     */
    private void handleRecordResult(JSONObject response) {
        LogicResult result = ResponseParser.getInstance().parse(response);
        if (result.isSuccess()) {
            logicCallback(result, 15);

        } else {
            logicCallback(result, 16);
        }
    }

    //解析关注列表、邀请列表和好友列表
    private void handleFriendsData(JSONObject response) {
        // The sections are parsed in a fixed order: attentions (count 19, list 10), invites (count
        // 17, list 6), then friends (count 18, list 9). A missing array still yields its list
        // callback with an empty list. A false or missing success flag, or a missing data object,
        // sends the server_err string with 32501 instead.
        boolean success = response.optBoolean("success");
        if (success) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                JSONArray attArr = data.optJSONArray("attenList");
                parseAttentions(attArr, data);
                JSONArray invArr = data.optJSONArray("invite");
                parseInvites(invArr, data);
                JSONArray friArr = data.optJSONArray("friendsList");
                parseFriends(friArr, data);
                KGLog.d("debug", "开始时间-->" + System.currentTimeMillis());
            } else {
                logicCallback(getContextString(R.string.server_err), 32501);
            }

        } else {
            logicCallback(getContextString(R.string.server_err), 32501);
        }
    }

    private void parseInvites(JSONArray array, JSONObject data) {
        LogicResult result = new LogicResult();
        if (data != null) {
            // optInt returns 0 when the key is absent, so dat is at least "0" and the count
            // callback is sent every time data is present.
            String dat = String.valueOf(data.optInt("inviteCount"));
            if (!TextUtils.isEmpty(dat)) {
                logicCallback(dat, 17);
            }
        }

        ArrayList list = new ArrayList();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Null entries are skipped here, so the invite list holds only converted objects.
                if (array.optJSONObject(i) != null) {
                    InviteInfo group = (InviteInfo) GsonUtil.getInstall().fromJson(array.optJSONObject(i).toString
                            (), InviteInfo.class);
                    list.add(group);
                }
            }
        }
        result.setSuccess(true);
        result.setReturnObject(list);
        logicCallback(result, 6);
    }

    private void parseFriends(JSONArray array, JSONObject data) {
        if (data != null) {
            String dat = String.valueOf(data.optInt("friendsListCount"));
            if (!TextUtils.isEmpty(dat)) {
                logicCallback(dat, 18);
            }
        }

        LogicResult result = new LogicResult();
        ArrayList list = new ArrayList();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                FriendsInfo group = GsonUtil.getInstall().fromJson(array.optJSONObject(i).toString(),
                        FriendsInfo.class);
                if (group != null) {
                    // Status 1 marks entries that came from friendsList. parseAttentions marks its
                    // entries with 0, so a caller can tell the two sources apart.
                    group.setStatus(1);
                }
                list.add(group);
            }
        }
        result.setSuccess(true);
        result.setReturnObject(list);
        logicCallback(result, 9);
    }

    private void parseAttentions(JSONArray arr, JSONObject data) {
        if (data != null) {
            String dat = String.valueOf(data.optInt("attenListCount"));
            if (!TextUtils.isEmpty(dat)) {
                logicCallback(dat, 19);
            }
        }
        LogicResult result = new LogicResult();
        ArrayList list = new ArrayList();
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                FriendsInfo group = GsonUtil.getInstall().fromJson(arr.optJSONObject(i).toString(),
                        FriendsInfo.class);
                if (group != null) {
                    // Status 0 marks attention entries, in contrast to the 1 set on friend
                    // entries.
                    group.setStatus(0);
                }
                list.add(group);
            }
        }
        result.setSuccess(true);
        result.setReturnObject(list);
        logicCallback(result, 10);
    }

    @Override
    public void onErrorResponse(VolleyError error, int action) {
        switch (action) {
            case 1:
                try {
                    if (null != error && null != error.networkResponse && error.networkResponse.data != null) {
                        // new String(byte[]) decodes with the platform default charset. A body
                        // that is not JSON throws JSONException, which is caught below.
                        JSONObject json = new JSONObject(new String(error.networkResponse.data));
                        if (null != json) {
                            int errorCode = json.optInt("error_code");
                            if (errorCode == 21315 || errorCode == 21327 || errorCode == 21314 || errorCode == 10006) {
                                SinaInfo.clearSinaToken();
                                EventBus.getDefault().post(new IdHolder(1));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
            case 8:
                LogicResult result = new LogicResult();
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                }
                break;
            case 20:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 13);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 13);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 13);
                }
                break;
        }
        // Runs after the specific handling for every action, including those with no case above.
        super.onErrorResponse(error, action);
    }


}
