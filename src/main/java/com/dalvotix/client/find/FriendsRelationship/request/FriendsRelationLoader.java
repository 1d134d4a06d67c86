/*
 * Issues Weibo friend, contact-upload, follow and invite-reward requests and turns each JSON reply
 * into numbered callbacks through logicCallback. Every request carries a numeric tag, and
 * onResponseJson and onErrorResponse switch on that tag to choose a parser and a callback type, so
 * a tag must stay matched to its case in both switches. dispatchFriendsList splits friends-list
 * replies into attention, invite and friend sections, sending a count callback and then a list
 * callback for each section. Contact tokens are uploaded in chained batches of ten through their
 * own listeners, which pass errors back to this class's onErrorResponse.
 */
package com.dalvotix.client.find.FriendsRelationship.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.api.FriendsChainApi;
import com.dalvotix.client.find.FriendsRelationship.api.WeiboFriendsApi;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsNotifyInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.InviteInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaUser;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.util.GsonUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The element type is FriendsInfo, but callbacks here also carry lists of SinaUser and InviteInfo,
 * count strings and plain messages, so a receiver has to tell them apart by callback type.
 */
public class FriendsRelationLoader extends ListLogic<FriendsInfo> {
    public FriendsRelationLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    //获取微博好友列表
    public void loadFriends(String appId, String accessToken, int currentPage, int pageSize) {
        // Tag 1 routes the reply to the Weibo case in onResponseJson, which reports a SinaUser
        // list as type 2 or a failure as type 3; on error, tag 1 may clear the stored Sina token.
        WeiboFriendsApi.getInstance().getWeiboFriends(appId, accessToken, currentPage, pageSize,
                1, tag, this);
    }

    public void loadFollowers(String appId, String accessToken, int currentPage, int pageSize) {
        // Tag 7 makes onResponseJson call dispatchFriendsList with 6, so all three sections are
        // reported; errors come back as type 32501 or 32502.
        WeiboFriendsApi.getInstance().getFriendsList(appId, accessToken, currentPage, pageSize,
                7, tag, this);
    }

    public void loadFollowersWithCallback(String appId, String accessToken, int currentPage, int pageSize, final int dispatchType) {
        // Same request as loadFollowers, but a separate listener passes dispatchType straight to
        // dispatchFriendsList: 3 reports only attention, 4 only invites, 5 only friends, and 6 all
        // three. Errors are forwarded with the request tag 7.
        WeiboFriendsApi.getInstance().getFriendsList(appId, accessToken, currentPage, pageSize,
                7, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject response, int tag) {
                        dispatchFriendsList(response, dispatchType);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError, int tag) {
                        FriendsRelationLoader.this.onErrorResponse(volleyError, tag);
                    }
                });
    }


    //保存通讯录联系人，多个联系人以逗号分隔时分批提交
    public void checkContacts(String uid, String token, int from) {
        // With no token there is nothing to split, so one request goes out with this class as
        // listener, and its tag 8 reply reports type 23 or 24 in onResponseJson.
        if (TextUtils.isEmpty(token)) {
            submitCheck(uid, token, from, this);
            return;
        }

        // String.split drops trailing empty strings, so "a,b," gives two tokens; empty tokens
        // between commas, as in "a,,b", are kept and sent.
        String[] ts = token.split(",");
        checkContactsInBatches(uid, Arrays.asList(ts), from);
    }

    //每次提交10个，成功后继续提交剩余的部分
    private void checkContactsInBatches(String uid, final List<String> token, final int from) {
        // Worked example with 25 tokens: the first call sends tokens 0-9, the next gets a
        // 15-element subList and sends 10-19, and the last gets 5 and, on success, ends with type
        // 23.
        final int MAX_COUNT = 10;
        StringBuilder builder = new StringBuilder();
        // Appends at most ten tokens, each followed by a comma; the loop breaks right after index
        // 9 is appended.
        for (int i = 0; i < token.size(); i++) {
            builder.append(token.get(i)).append(",");
            if (i >= (MAX_COUNT - 1)) break;
        }
        // Drops the trailing comma, so tokens a, b, c are sent as "a,b,c".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        WeiboFriendsApi.getInstance().saveFriends(uid, builder.toString(), 8,
                from, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject response, int tag) {
                        LogicResult result = ResponseParser.getInstance().parseStandard(response);
                        if (result.isSuccess()) {
                            // The next batch starts only after the previous one succeeds. Any
                            // failed batch stops the chain with type 24, and batches already sent
                            // are not undone. A batch of ten or fewer ends the chain with type
                            // 23.
                            if (token.size() <= MAX_COUNT) {
                                logicCallback(result, 23);
                            } else {
                                // subList returns a view over the same list, so each step only
                                // narrows the range passed on.
                                checkContactsInBatches(uid, token.subList(MAX_COUNT, token.size()), from);
                            }
                        } else {
                            logicCallback(result, 24);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError, int tag) {
                        // A network failure in any batch goes through the shared error handler
                        // with tag 8, which reports type 32501 or 32502 and ends the chain.
                        FriendsRelationLoader.this.onErrorResponse(volleyError, tag);
                    }
                });
    }

    /**
     * Used from checkContacts only when the token is empty; the reply goes to the listener passed
     * in, which there is this class.
     */
    private void submitCheck(String uid, String token, int from, JsonResponseListener2 listener) {
        WeiboFriendsApi.getInstance().saveFriends(uid, token, 8, from, tag, listener);
    }


    public void follow(int followedId) {
        // The user sign is read from local storage on each call; the tag 11 reply reports type 12
        // on success and 13 otherwise.
        FollowApi.getInstance().createFollow(String.valueOf(followedId), new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                11, tag, this);
    }

    public void cancelFollow(String type) {
        // Passes type to batchFollow with tag 20; the reply reports 21 or 22, and any error for
        // this tag reports type 13 with a message.
        FollowApi.getInstance().batchFollow(type, new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                20, tag, this);
    }

    public void loadNotifyCount() {
        // The tag 25 reply reports type 26 or 27; when a data object is present, its num is
        // attached as arg1 in either case.
        FriendsChainApi.getInstance().inviteReward(this, 25, tag);
    }

    public void loadInvites(int followedId) {
        // Sends a deleteFollow request for followedId; tag 14 routes the reply to
        // handleInviteResult, which gives type 15 or 16.
        FollowApi.getInstance().deleteFollow(String.valueOf(followedId), new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                14, tag, this);
    }

    /**
     * On success, stores the whole reply as a FriendsNotifyInfo parsed by Gson and reports type 2;
     * otherwise reports the result message as type 325100. The return value is null in both cases.
     */
    @Override
    protected ArrayList parseResponse(String s, LogicResult result) throws JSONException {
        ArrayList<SinaUser> listFeedback = new ArrayList();
        if (result.isSuccess()) {
            result.setReturnObject((FriendsNotifyInfo) GsonUtil.getInstall().fromJson(s, FriendsNotifyInfo.class));
            logicCallback(result, 2);
            JSONObject object;
            try {
                object = new JSONObject(s);
                object.getInt("next_cursor");
                object.getInt("previous_cursor");

                // getInt, getJSONArray and getString throw when a key is missing; the catch below
                // logs that, and the type 2 callback already sent stands.
                JSONArray array = object.getJSONArray("users");
                for (int index = 0; index < array.length(); index++) {
                    JSONObject jo = array.getJSONObject(index);
                    SinaUser entity = new SinaUser();
                    entity.id = jo.getString("id");
                    entity.screen_name = jo.getString("screen_name");
                    listFeedback.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            logicCallback(result.getMessage(), 325100);
        }
        return null;
    }

    @Override
    public void onResponseJson(JSONObject response, int tag) {
        // The tag is the value passed when the request was made: 1 Weibo friends, 7 friends list,
        // 8 single contact upload, 11 follow, 14 deleteFollow from loadInvites, 20 batchFollow, 25
        // invite reward. Other tags match no case, and the parent method is not called.
        switch (tag) {
            //微博好友列表
            case 1:
                KGLog.d("debug", "微博list-->" + response.toString());
                LogicResult result = new LogicResult();
                List<SinaUser> listFeedback = new ArrayList<SinaUser>();
                // A null response reports type 3. An exception while reading users is logged and
                // also reports type 3.
                if (response != null) {
                    try {
                        int pointer = response.optInt("next_cursor");
                        int previous = response.optInt("previous_cursor");

                        JSONArray array = response.optJSONArray("users");
                        // optJSONArray returns null when users is absent, and calling length on
                        // that null throws here, which lands in the type 3 catch.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            SinaUser entity = new SinaUser();
                            entity.id = jo.getString("id");
                            entity.screen_name = jo.getString("screen_name");
                            listFeedback.add(entity);
                        }

                        result.setReturnObject(listFeedback);
                        logicCallback(result, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logicCallback(result, 3);
                    }
                } else {
                    logicCallback(result, 3);
                }
                break;
            //关注
            case 11:
                handleFollowResult(response);
                break;
            case 20:
                handleUnfollowResult(response);
                break;
            case 14:
                handleInviteResult(response);
                break;
            case 7:
                // Dispatch type 6 reports all three sections.
                dispatchFriendsList(response, 6);
                break;

            case 8:
                LogicResult r = ResponseParser.getInstance().parseStandard(response);
                if (r.isSuccess()) {
                    logicCallback(r, 23);
                } else {
                    logicCallback(r, 24);
                }
                break;
            case 25:
                LogicResult notifyResult = ResponseParser.getInstance().parseStandard(response);
                // data is read before the success check, so num reaches both the success and the
                // failure callback.
                JSONObject dataJson = response.optJSONObject("data");
                if (dataJson != null) {
                    int num = dataJson.optInt("num");
                    notifyResult.setArg1(num);
                }
                if (notifyResult.isSuccess()) {
                    logicCallback(notifyResult, 26);
                } else {
                    logicCallback(notifyResult, 27);
                }
                break;
        }
    }

    //处理关注的结果
    private void handleFollowResult(JSONObject response) {
        // parseStandard decides success from the reply: type 12 for a follow that went through, 13
        // for one that did not.
        LogicResult parseResult = ResponseParser.getInstance().parseStandard(response);
        if (parseResult.isSuccess()) {
            logicCallback(parseResult, 12);
        } else {
            logicCallback(parseResult, 13);
        }
    }

    //处理取消关注的结果
    private void handleUnfollowResult(JSONObject response) {
        // Handles the tag 20 batchFollow reply: type 21 on success, 22 on failure.
        LogicResult parseResult = ResponseParser.getInstance().parseStandard(response);
        if (parseResult.isSuccess()) {
            logicCallback(parseResult, 21);
        } else {
            logicCallback(parseResult, 22);
        }
    }


    /**
     * Handles the tag 14 reply from loadInvites: type 15 on success, 16 on failure.
     */
    private void handleInviteResult(JSONObject response) {
        LogicResult parseResult = ResponseParser.getInstance().parseStandard(response);
        if (parseResult.isSuccess()) {
            logicCallback(parseResult, 15);
        } else {
            logicCallback(parseResult, 16);
        }
    }

    /**
     * Sections run in a fixed order (attention, invites, friends), and each sends its count before
     * its list, so dispatch type 6 gives callbacks 19, 10, 17, 6, 18, 9. A reply without success
     * true, or without data, reports the server error text as 32501 and sends nothing else.
     */
    private void dispatchFriendsList(JSONObject response, int from) {
        if (response.optBoolean("success")) {
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj != null) {
                JSONArray attenLists = dataObj.optJSONArray("attenList");
                if (from == 3 || from == 6) {
                    handleAttentionList(attenLists, dataObj);//关注的人
                }
                JSONArray invites = dataObj.optJSONArray("invite");
                if (from == 4 || from == 6) {
                    handleInvites(invites, dataObj);
                }
                JSONArray friendsList = dataObj.optJSONArray("friendsList");
                if (from == 5 || from == 6) {
                    handleFriendsList(friendsList, dataObj);
                }
            } else {
                logicCallback(getContextString(R.string.server_err), 32501);
            }
        } else {
            logicCallback(getContextString(R.string.server_err), 32501);
        }
    }

    private void handleInvites(JSONArray invites, JSONObject data) {
        LogicResult result = new LogicResult();

        if (data != null) {
            // optInt gives 0 when inviteCount is missing, and String.valueOf never yields an empty
            // string, so whenever data is present type 17 is sent, possibly with "0".
            String countStr = String.valueOf(data.optInt("inviteCount"));
            if (!TextUtils.isEmpty(countStr)) {
                logicCallback(countStr, 17);
            }
        }

        List<InviteInfo> inviteEntities = new ArrayList<>();
        // Null array entries are skipped; each remaining object is converted to InviteInfo by Gson
        // from its string form.
        if (invites != null && invites.length() > 0) {
            for (int i = 0; i < invites.length(); i++) {
                if (invites.optJSONObject(i) != null) {
                    InviteInfo invite = GsonUtil.getInstall().fromJson(invites.optJSONObject(i).toString(), InviteInfo.class);
                    inviteEntities.add(invite);
                }
            }
        }

        // Success is set even when there are no invites, so type 6 can carry an empty list.
        result.setSuccess(true);
        result.setReturnObject(inviteEntities);
        logicCallback(result, 6);
    }

    private void handleFriendsList(JSONArray friendsList, JSONObject data) {
        if (data != null) {
            // As with invites, a missing friendsListCount is reported as "0" with type 18.
            String countStr = String.valueOf(data.optInt("friendsListCount"));
            if (!TextUtils.isEmpty(countStr)) {
                logicCallback(countStr, 18);
            }

        }

        LogicResult result = new LogicResult();
        List<FriendsInfo> friendsEntityList = new ArrayList<>();
        if (friendsList != null && friendsList.length() > 0) {
            for (int i = 0; i < friendsList.length(); i++) {
                FriendsInfo info = GsonUtil.getInstall().fromJson(friendsList.optJSONObject(i).toString(), FriendsInfo.class);
                if (info != null) {
                    // Status 1 marks friendsList entries; attention entries get 0 in
                    // handleAttentionList.
                    info.setStatus(1);
                }
                friendsEntityList.add(info);
            }
        }
        result.setSuccess(true);
        result.setReturnObject(friendsEntityList);
        // Type 9 carries the friends list, which is empty when friendsList is absent.
        logicCallback(result, 9);
    }

    private void handleAttentionList(JSONArray attenLists, JSONObject data) {
        if (data != null) {
            // Sent as type 19, with "0" when attenListCount is missing.
            String countStr = String.valueOf(data.optInt("attenListCount"));
            if (!TextUtils.isEmpty(countStr)) {
                logicCallback(countStr, 19);
            }
        }

        LogicResult result = new LogicResult();
        List<FriendsInfo> attentionEntityList = new ArrayList<>();
        if (attenLists != null && attenLists.length() > 0) {
            for (int i = 0; i < attenLists.length(); i++) {
                FriendsInfo info = GsonUtil.getInstall().fromJson(attenLists.optJSONObject(i).toString(), FriendsInfo.class);
                if (info != null) {
                    info.setStatus(0);
                }
                attentionEntityList.add(info);
            }
        }

        result.setSuccess(true);
        result.setReturnObject(attentionEntityList);
        // Type 10 carries the attention list with each entry at status 0, which is empty when
        // attenList is absent.
        logicCallback(result, 10);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int tag) {
        // Tags handled here get their specific callback first, and the parent's onErrorResponse
        // then runs for every tag, including tags with no case.
        switch (tag) {
            case 1://错误
                try {
                    // Only an error carrying a response body is inspected; the body is read as
                    // JSON, and error_code is 0 when absent.
                    if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        JSONObject response = new JSONObject(new String(volleyError.networkResponse.data));
                        int mErrorCode = response.optInt("error_code");
                        //出现这些错误码时清除新浪授权
                        if (mErrorCode == 21315 || mErrorCode == 21327 || mErrorCode == 21314 || mErrorCode == 10006) {
                            // Besides clearing the token, posts a StatusEvent with 1 on the
                            // default EventBus; this switch sends no logic callback for tag 1.
                            SinaInfo.clearSinaToken();
                            EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.StatusEvent(1));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 7:
            // Tag 8 also covers errors forwarded from the batched contact upload, which arrive
            // here with that listener's tag.
            case 8:
                LogicResult result = new LogicResult();
                // SERVER errors map to 32501 and NETWORK errors to 32502, both with a localized
                // message; any other type sends a text naming the type as 32501.
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误" + ":类型为:" + volleyError.getType(), 32501);
                        break;
                }
                break;
            case 20:
                // Every error type for the batchFollow request reports type 13; only the message
                // differs.
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 13);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 13);
                        break;
                    default:
                        logicCallback("出现了一个错误" + ":类型为:" + volleyError.getType(), 13);
                        break;
                }
                break;
        }
        super.onErrorResponse(volleyError, tag);
    }
}
