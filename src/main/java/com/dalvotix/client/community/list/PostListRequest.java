/*
 * Issues several community requests through CircleRequests and turns each JSON reply into a logic
 * callback with a result code. Each request passes a number that matches a case in onResponseJson,
 * which first runs the ListLogic base handling and then routes the reply to a private handler.
 * Each handler parses the envelope, extracts data with org.json or Gson (through GsonUtil) and
 * chooses a code. onErrorResponse routes failures for five of those numbers the same way. Post
 * arrays for the list itself go through parseList and parsePosts, which stamp each Post with the
 * current play page and play source.
 */
package com.dalvotix.client.community.list;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dalvotix.client.R;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.CmyInfoHotEntity;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.CommunityManageEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;

/**
 * 帖子
 */
public class PostListRequest extends ListLogic<Post> {
    public PostListRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 帖子列表
     */
    public void loadPosts(int tabType, int blockId, int requestPage, int pageSize){
        // onResponseJson has no case for 325100, so this reply is handled only by the super call
        // there.
        CircleRequests.getInstance().listBlockPosts(tabType, blockId, requestPage, pageSize, 325100, tag, this);
    }

    public void loadPostById(int id) {
        // The reply to 107 is handled by handleWishResponse.
        CircleRequests.getInstance().getUserWish(id, 107, tag, this);
    }

    public void loadPostsPage(int id, int page) {
        // Uses the same getBlockDetail call as loadDetailPage; only the id differs (256 here, 264
        // there), so replies go to handleDetailResponse or handleDetailPageResponse respectively.
        CircleRequests.getInstance().getBlockDetail(id, page, 256, tag, this);
    }

    public void loadDetailPage(int id, int page) {
        CircleRequests.getInstance().getBlockDetail(id, page, 264, tag, this);
    }

    public void loadExtraInfo(int id) {
        CircleRequests.getInstance().getBlockTopFine(id, 261, tag, this);
    }

    public void searchPosts(String keyword) {
        // Uses signIn with 104, so the reply is read by handleSignDaysResponse.
        CircleRequests.getInstance().signIn(keyword, 104, tag, this);
    }

    public void loadTagPosts(String tagName) {
        // Uses signIn with 106, so the reply is read by handleDaysCountResponse.
        CircleRequests.getInstance().signIn(tagName, 106, tag, this);
    }

    public void loadPostsFor(String id, int type) {
        // The reply to 103 goes to handleActionResponse, and its network errors go to
        // reportLoadError.
        CircleRequests.getInstance().attendBlock(this, id, type, 103, tag);
    }

    public void loadRanking(String type) {
        // The reply to 257 goes to handleUserListResponse, and its errors go to the base
        // handleError.
        CircleRequests.getInstance().listBlockManagers(this, type, 257, tag);
    }

    @Override
    protected ArrayList<Post> parseList(String json_src, LogicResult to) throws JSONException {
        // The array text is handed to parsePosts so that each Post is stamped with the play page
        // and source.
        return parsePosts(new JSONArray(json_src));
    }

    @Override
    public void onResponseJson(JSONObject json, int action_id) {
        // The base handling runs before the action-specific routing.
        super.onResponseJson(json, action_id);
        switch (action_id){
            case 107:
                handleWishResponse(json);
                break;
            case 261:
                handleHotListResponse(json);
                break;
            case 106:
                handleDaysCountResponse(json);
                break;
            case 104:
                handleSignDaysResponse(json);
                break;
            case 103:
                handleActionResponse(json);
                break;
            case 256:
                handleDetailResponse(json);
                break;
            case 264:
                handleDetailPageResponse(json);
                break;
            case 257:
                handleUserListResponse(json);
                break;
        }
    }

    /**
     * On success with a data object, wish_value goes to arg1 and is_action to arg2, each
     * defaulting to 0, with code 519. A missing data object or a failed envelope both give code
     * 1031.
     */
    private void handleWishResponse(JSONObject json) {
        LogicResult to = ResponseParser.getInstance().parseStandard(json);
        if (to.isSuccess()) {
            JSONObject j = json.optJSONObject("data");
            if( j != null ) {
                int wish_value = j.optInt("wish_value", 0);
                int is_action = j.optInt("is_action", 0);

                to.setArg1(wish_value);
                to.setArg2(is_action);
                logicCallback(to, 519);
            }
            else {
                logicCallback(to, 1031);
            }
        } else {
            logicCallback(to, 1031);
        }
    }

    /**
     * Data longer than two characters counts as non-empty, so "[]" (length 2) yields code 1285
     * with an empty list. A Gson failure is swallowed and falls through to code 1029, the same
     * code used for a failed envelope.
     */
    private void handleHotListResponse(JSONObject json) {
        LogicResult to = ResponseParser.getInstance().parseStandard(json);
        try {
            if (to.isSuccess()) {
                String dataStr = json.optString("data");
                if (!TextUtils.isEmpty(dataStr) && dataStr.length() > 2) {
                    ArrayList<CmyInfoHotEntity> article = GsonUtil.getInstall().fromJson(dataStr, new TypeToken<ArrayList<CmyInfoHotEntity>>(){}.getType());
                    to.setReturnObject(article);
                    logicCallback(to, 517);
                    return;
                } else {
                    to.setReturnObject(new ArrayList());
                    logicCallback(to, 1285);
                    return;
                }
            }
        }catch (Exception e){}
        logicCallback(to, 1029);
    }

    /**
     * Success always gives code 518; arg1 is set to days only when a data object is present.
     */
    private void handleDaysCountResponse(JSONObject json) {
        LogicResult to = ResponseParser.getInstance().parseStandard(json);
        if (to.isSuccess()) {
            JSONObject j = json.optJSONObject("data");
            if( j != null ) {
                int days = j.optInt("days", 0);
                to.setArg1(days);
            }
            logicCallback(to, 518);
        } else {
            logicCallback(to, 1030);
        }
    }

    /**
     * A failure with return code 200103 is reported as 1284, and any other failure as 1028.
     */
    private void handleSignDaysResponse(JSONObject json) {
        LogicResult to = ResponseParser.getInstance().parseStandard(json);
        if (to.isSuccess()) {
            JSONObject j = json.optJSONObject("data");
            if( j != null ) {
                int days = j.optInt("days",0);
                to.setArg1(days);
            }
            logicCallback(to, 516);
        } else {
            if (to.getReturnCode() == 200103) {
                logicCallback(to, 1284);
            } else {
                logicCallback(to, 1028);
            }
        }
    }

    /**
     * A failure with return code 100006 is reported as 771, and any other failure as 1027.
     */
    private void handleActionResponse(JSONObject json) {
        LogicResult to = ResponseParser.getInstance().parseStandard(json);
        if (to.isSuccess()) {
            logicCallback(to, 515);
        } else {
            if (to.getReturnCode() == 100006) {
                logicCallback(to, 771);
            } else {
                logicCallback(to, 1027);
            }
        }
    }

    /**
     * Success with data longer than two characters gives code 512 with the parsed entity, and
     * return code 100001 gives 2048. Short data, other failures and Gson exceptions all end at
     * code 1024.
     */
    private void handleDetailResponse(JSONObject json) {
        LogicResult to = ResponseParser.getInstance().parseStandard(json);
        try {
            if (to.isSuccess()) {
                String dataStr = json.optString("data");
                if (!TextUtils.isEmpty(dataStr) && dataStr.length() > 2) {
                    CmyInfoListDetailEntity article = GsonUtil.getInstall().fromJson(dataStr, CmyInfoListDetailEntity.class);
                    to.setReturnObject(article);
                    logicCallback(to, 512);
                    return;
                }
            }else if (to.getReturnCode() == 100001) {
                logicCallback(to, 2048);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        logicCallback(to, 1024);
    }

    /**
     * Reports only the successful parse, with code 1032. Short data, a failed envelope or a parse
     * exception produce no callback from this handler.
     */
    private void handleDetailPageResponse(JSONObject json) {
        LogicResult to = ResponseParser.getInstance().parseStandard(json);
        try {
            if (to.isSuccess()) {
                String dataStr = json.optString("data");
                if (!TextUtils.isEmpty(dataStr) && dataStr.length() > 2) {
                    CmyInfoListDetailEntity article = GsonUtil.getInstall().fromJson(dataStr, CmyInfoListDetailEntity.class);
                    to.setReturnObject(article);
                    logicCallback(to, 1032);
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleUserListResponse(JSONObject json) {
        // The envelope is read with the base class's parseLogicResult rather than ResponseParser.
        LogicResult to = parseLogicResult(json);
        if (to.isSuccess()) {

            // optString returns "" for a missing key, so an absent data field takes the same 32504
            // path as an empty or non-object one.
            if (TextUtils.isEmpty(json.optString("data"))) {
                logicCallback(to, 32504);
                return;
            }else{
                JSONObject data = json.optJSONObject("data");
                if (data == null || data.length() <= 0) {
                    logicCallback(to, 32504);
                    return;
                }
                JSONArray arr = data.optJSONArray("data_list");
                // optInt gives 0 for a missing limit. Note that arg1 receives big_limit_num and
                // arg2 receives small_limit_num.
                int small_limit_num = data.optInt("small_limit_num");
                int big_limit_num = data.optInt("big_limit_num");
                to.setArg1(big_limit_num);
                to.setArg2(small_limit_num);
                String small_txt = data.optString("small_txt");
                String big_txt = data.optString("big_txt");
                // The two texts are joined with the literal marker "DDT"; small "a" and big "b"
                // give "aDDTb".
                to.setStr1(small_txt+ "DDT"+big_txt);
                ArrayList<CommunityManageEntity> entities = new ArrayList<CommunityManageEntity>();
                // A missing data_list ends the loop at once. Entries without a user_info object
                // are skipped, and the user id is read from the entry itself rather than from
                // user_info.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj != null) {
                        JSONObject userJSON = obj.optJSONObject("user_info");
                        int type = obj.optInt("type");
                        if (userJSON != null) {
                            User user = new User();
                            user.setId(obj.optInt("user_id"));
                            user.setName(userJSON.optString("NickName"));
                            user.setPhoto(userJSON.optString("Img"));
                            CommunityManageEntity entity = new CommunityManageEntity();
                            entity.type = type;
                            entity.user = user;
                            entities.add(entity);
                        }
                    }
                }
                // A successful reply that yields no usable entries is reported as 32503,
                // separately from the 32504 used for missing data.
                if (entities.size() <= 0) {
                    logicCallback(to, 32503);
                } else {
                    to.setReturnObject(entities);
                    logicCallback(to, 513);
                }
            }
        } else {
            logicCallback(to, 32504);
        }
    }

    /**
     * A null or empty array gives an empty list. Each element is turned back into text with
     * optString and parsed by Gson into a Post, which is then stamped with the current play page
     * and play source.
     */
    public ArrayList<Post> parsePosts(JSONArray array) {
        ArrayList<Post> posts = new ArrayList<>();
        if( array != null && array.length()>0) {
            for (int i=0; i<array.length(); i++){
                Post post = GsonUtil.getInstall().fromJson(array.optString(i), Post.class);
                post.setPlayPage(getPlayPage());
                post.setPlaySource(getPlaySource());
                posts.add(post);
            }
        }
        return posts;
    }

    @Override
    public void onErrorResponse(VolleyError error, int action_id) {
        // The base error handling runs first. Ids 107, 261 and 264 get no extra callback here, and
        // 106 reuses 1030, the same code as its failed-envelope reply.
        super.onErrorResponse(error, action_id);
        switch (action_id) {
            case 257:
                handleError(error);
                break;
            case 256:
                reportSubmitError(error);
                break;
            case 103:
            case 104:
                reportLoadError(error);
                break;
            case 106:
                this.logicCallback("", 1030);
                break;
        }
    }

    /**
     * All error types share code 1283, and only the message differs. Types other than server and
     * network put the error type's name into a fixed message.
     */
    protected void reportLoadError(VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                this.logicCallback(this.getContextString(R.string.server_err), 1283);
                break;
            case NETWORK:
                this.logicCallback(this.getContextString(R.string.other_net_err), 1283);
                break;
            default:
                this.logicCallback("出现了一个错误:类型为:" + error.getType(), 1283);
                break;
        }
    }

    /**
     * Unlike reportLoadError, each error type gets its own code: 1280 for server, 1536 for network
     * and 1792 for any other type.
     */
    protected void reportSubmitError(VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                this.logicCallback(this.getContextString(R.string.server_err), 1280);
                break;
            case NETWORK:
                this.logicCallback(this.getContextString(R.string.other_net_err), 1536);
                break;
            default:
                this.logicCallback("出现了一个错误:类型为:" + error.getType(), 1792);
                break;
        }
    }
}
