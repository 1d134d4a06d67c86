/*
 * Builds and sends the HTTP calls behind the community circle screens, plus a few message, song
 * list and musician calls. Each public method joins a fixed path onto ApiUrls.apiBaseUrl and
 * usually fills an insertion-ordered LinkedHashMap of string parameters. It then hands listener,
 * url, parameters, requestCode and tag to one of HttpRequestHelper's two entry points, request or
 * get. Most methods first pass the map and url through UrlSigner.passThroughParams;
 * listRelatedMessages, getFamousPosts, getCosPosts and getCosBlocks pass their map directly. No
 * public method returns data: results arrive only through the JsonResponseListener2 callback,
 * which callers tell apart by requestCode and tag.
 */
package com.dalvotix.client.community.circle;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleRequests {

    /**
     * The JVM initializes this nested holder class only the first time getInstance reads its
     * field, so the one shared CircleRequests is created lazily, and class initialization ensures
     * it is built once even when several threads call getInstance together.
     */
    private static class SingletonHolder {
        public static CircleRequests instance = new CircleRequests();
    }

    public static CircleRequests getInstance() {
        // CircleRequests holds no fields of its own, so the one shared instance can serve any
        // number of concurrent callers; each call builds its own url and parameter map.
        return SingletonHolder.instance;
    }

    /**
     * 管理回复
     */
    public void manageReply(int replyId, int manageKind, int requestCode, String tag, JsonResponseListener2 listener) {
        // The action is carried in the url's query string, while reply_id and manage_kind go in
        // the map; the url is also handed to passThroughParams, so the helper sees both.
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/manage_reply";
        // A LinkedHashMap keeps keys in insertion order, so parameters reach passThroughParams and
        // the helper in the order they are put here; putting an existing key again replaces its
        // value without moving it.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        // manage_kind is sent as the decimal text of the int with no range check, so the caller
        // alone decides which values are allowed.
        params.put("manage_kind", String.valueOf(manageKind));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 点赞回复
     */
    public void likeReply(int replyId, int likeStatus, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/like_reply";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        // like_status is forwarded unchanged as text, for example 1 becomes "1"; this call, like
        // manageReply, goes through request rather than get.
        params.put("like_status", String.valueOf(likeStatus));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 发送私信
     */
    public void sendLetter(String sign, ArrayList<Integer> relationuserids, String content, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "message/sendLetter";
        // The ids are joined by writing a comma before every element and then dropping the first
        // character: for ids 12 and 34 the buffer becomes ",12,34" and then "12,34".
        StringBuffer relationuserid = new StringBuffer();
        for (Integer o : relationuserids) {
            relationuserid.append("," + o);
        }
        // With an empty list the buffer is empty and delete(0, 1) clamps its end to the length 0,
        // so nothing is removed and relationuserid is sent as an empty string. A null list throws
        // NullPointerException in the loop before any request is made.
        relationuserid.delete(0, 1);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The caller supplies sign here, and it goes into the map as given; listRelatedMessages is
        // the one method that reads the login sign itself.
        params.put("sign", sign);
        params.put("content", content);
        params.put("relationuserid", relationuserid.toString());
        // fields and from are constant values sent with every letter, and content goes in
        // unchanged.
        params.put("fields", "ID,NN,I");
        params.put("from", "androidPhone");
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 邀请好友加入圈子
     */
    public void inviteFriends(String sign, String blockid, ArrayList<Integer> relationuserids, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "message/inviteFriends";
        StringBuffer relationuserid = new StringBuffer();
        for (Integer o : relationuserids) {
            // Joining works as in sendLetter: ids 5, 8 and 9 give ",5,8,9" and then "5,8,9". A
            // null element is appended as the text null, because string concatenation turns null
            // into "null".
            relationuserid.append("," + o);
        }
        relationuserid.delete(0, 1);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("relationuserid", relationuserid.toString());
        params.put("blockid", blockid);
        // blockid is put into the map as the caller's string, with no conversion; unlike
        // sendLetter, this call goes through request.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 删除回复
     */
    public void deleteReply(int replyId, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/del_reply";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Only the reply id is sent; the action in the url chooses the delete operation.
        params.put("reply_id", String.valueOf(replyId));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 删除评论
     */
    public void deleteComment(int commentId, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/del_comment";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Sends comment_id rather than reply_id; the action in the url picks the comment endpoint.
        params.put("comment_id", String.valueOf(commentId));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 获取回复详情
     */
    public void getReplyDetail(int replyId, int page_size, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/reply_detail";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        // page_size is sent unchanged, with no clamping, so 0 or a negative count reaches the
        // server as typed.
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 评论列表
     */
    public void listComments(int replyId, int commentId, int pageSize, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_comment";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        params.put("page_size", String.valueOf(pageSize));
        // comment_id is always sent here, even when it is 0, unlike sendComment. It follows
        // page_size in the map because of insertion order.
        params.put("comment_id", String.valueOf(commentId));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 获取回复列表
     */
    public void listReplies(int postId, int level, int pageSize, int isGood, int orderType, int filterUserId, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_reply";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // All six filters are always sent as decimal text, so a caller cannot leave one out; for
        // example isGood 0, orderType 1 and filterUserId 0 become "0", "1" and "0".
        params.put("post_id", String.valueOf(postId));
        params.put("level", String.valueOf(level));
        params.put("page_size", String.valueOf(pageSize));
        params.put("is_good", String.valueOf(isGood));
        params.put("order_type", String.valueOf(orderType));
        params.put("filter_user_id", String.valueOf(filterUserId));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 发送评论
     */
    public void sendComment(int reply_id, int comment_id, String content, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/send_comment";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(reply_id));
        // comment_id is added only when it is positive; with comment_id 0 or less the map holds
        // just reply_id and content.
        if (comment_id > 0) {
            params.put("comment_id", String.valueOf(comment_id));
        }
        params.put("content", content);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 发送回复
     */
    public void sendReply(int postId, String text, String hash, long len, JSONArray images, String notify_user_ids, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/send_reply";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(postId));
        // text and hash go through UrlSigner.nullToEmpty before they are stored, so the call does
        // not hand the raw references to the map.
        params.put("content", UrlSigner.nullToEmpty(text));
        params.put("record_hash", UrlSigner.nullToEmpty(hash));
        // record_len is always present; len is written as plain long text, so 0 becomes "0" and
        // 125000 becomes "125000".
        params.put("record_len", String.valueOf(len));
        // images is sent as its JSON text only when it has at least one element: an array holding
        // "a.jpg" becomes the text ["a.jpg"]. A null or empty array both give an empty string, so
        // the images key is always present.
        if (images != null && images.length() > 0) {
            params.put("images", String.valueOf(images));
        } else {
            params.put("images", "");
        }
        params.put("notify_user_ids", UrlSigner.nullToEmpty(notify_user_ids));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 帖子详情
     */
    public void getPostDetail(int post_id, int page_size, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/post_detail";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("post_id", String.valueOf(post_id));
        // page_size is sent unchanged next to post_id, with no check, so 0 or a negative size
        // reaches the server as given.
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子下所有音频
     */
    public void listBlockAudioPosts(int audio_type, int block_id, int page_index, int page_size, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_block_audio_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // audio_type is forwarded as text with no check, next to the paging values for the chosen
        // block.
        params.put("audio_type", String.valueOf(audio_type));
        params.put("block_id", String.valueOf(block_id));
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 歌手专访列表
     */
    public void listSingerAnswers(int block_id, int page_index, int page_size, int requestCode, String tag, JsonResponseListener2 listener) {
        // Uses the CircleMain spelling of the path, which sendUserWish and getUserWish share; the
        // other circle actions here use circlemain.
        String url = ApiUrls.apiBaseUrl + "circle/CircleMain?action=circle/singer_answer_list";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("block_id", String.valueOf(block_id));
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 点唱
     */
    public void sendUserWish(int block_id, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/CircleMain?action=circle/send_user_wish";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Only block_id is sent; the user the wish belongs to is not part of the map.
        params.put("block_id", String.valueOf(block_id));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 获取当前圈子的点唱列表
     */
    public void getUserWish(int block_id, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/CircleMain?action=circle/get_user_wish";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(block_id));
        // Sends the same single block_id as sendUserWish, but to the get_user_wish action, and
        // also through request.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子下所有帖子
     */
    public void listBlockPosts(int tab_type, int block_id, int page_index, int page_size, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_block_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // tab_type is forwarded as text with no check, before the block and paging values.
        params.put("tab_type", String.valueOf(tab_type));
        params.put("block_id", String.valueOf(block_id));
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子详情
     */
    public void getBlockDetail(int block_id, int page_size, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/block_detail";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // page_size is sent with the block id, so one call returns the block's details together
        // with a page of its content, sized by the caller.
        params.put("block_id", String.valueOf(block_id));
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子置顶精选
     */
    public void getBlockTopFine(int block_id, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_block_top_fine";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The block id is the only parameter; the action in the url picks the top and fine
        // listing.
        params.put("block_id", String.valueOf(block_id));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子签到
     */
    public void signIn(String block_id, int requestCode, String tag, JsonResponseListener2 listener) {
        // Unlike the circlemain actions, this endpoint is a plain path with no action query, and
        // block_id is taken as a string and put in as given.
        String url = ApiUrls.apiBaseUrl + "circle/signin";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("block_id", block_id);
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 已关注圈子列表
     */
    public void listAttendedBlocks(JsonResponseListener2 listener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/attend_block_list";
        // The cast on null decides which passThroughParams signature the call binds to; no
        // parameters of its own are built here.
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams((LinkedHashMap<String, String>) null, url), requestCode, tag);
    }

    /**
     * 所有圈子列表
     */
    public void listBlocks(JsonResponseListener2 listener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_block";
        // Works like listAttendedBlocks: a null map cast to LinkedHashMap, with only the url
        // telling the two calls apart.
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams((LinkedHashMap<String, String>) null, url), requestCode, tag);
    }

    /**
     * 推荐帖子
     */
    public void listRecommendedPosts(JsonResponseListener2 listener, int pageIndex, int pageSize, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_rec_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Paging is chosen entirely by the caller; both values are sent as decimal text.
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 推荐圈子
     */
    public void listRecommendedBlocks(JsonResponseListener2 listener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_rec_block";
        // Passes a new empty map instead of null, unlike listBlocks, so passThroughParams always
        // gets a map object here.
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(new LinkedHashMap<String, String>(), url), requestCode, tag);
    }

    /**
     * 我的投稿
     */
    public void listMyPosts(JsonResponseListener2 listener, int userId, int pageIndex, int pageSize, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/my_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // user_id is always sent, so the list is filtered by the id the caller passes rather than
        // one read here.
        params.put("user_id", String.valueOf(userId));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子分组列表
     */
    public void listBlockGroups(JsonResponseListener2 listener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_block_group";
        // Like listRecommendedBlocks, it sends an empty map, and the action alone picks the
        // result.
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(new LinkedHashMap<String, String>(), url), requestCode, tag);
    }

    /**
     * 圈子申请详情
     */
    public void getBlockApply(JsonResponseListener2 listener, int applyId, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_block_apply";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // apply_id is omitted when it is zero or negative: applyId 0 sends an empty map, while
        // applyId 17 sends apply_id=17.
        if (applyId > 0) {
            params.put("apply_id", String.valueOf(applyId));
        }
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子申请
     */
    public void listBlockApplyFounder(JsonResponseListener2 listener, int applyId, int pageIndex, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_block_apply_founder";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Unlike getBlockApply, apply_id is always sent here, even when it is 0, together with the
        // page index.
        params.put("apply_id", String.valueOf(applyId));
        params.put("page_index", String.valueOf(pageIndex));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 取消圈子申请
     */
    public void cancelBlockApply(JsonResponseListener2 listener, int applyId, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/cancel_block_apply";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The apply id goes in as given with no positive check; this cancel call uses get.
        params.put("apply_id", String.valueOf(applyId));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子创建 申请发起人
     */
    public void createBlock(JsonResponseListener2 listener, String name, String img_url, String member_name, String description, String group_id, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/create_block";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", name);
        params.put("img_url", img_url);
        // member_name is included only when it is neither null nor empty, so a blank value leaves
        // the key out entirely; the other four fields are always put, even when null.
        if (!TextUtils.isEmpty(member_name)) {
            params.put("member_name", member_name);
        }
        params.put("description", description);
        params.put("group_id", group_id);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子创建 音乐人申请
     */
    public void auditBlockApply(JsonResponseListener2 listener, String name, String img_url, String member_name, String description, String group_id, String apply_id, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/block_apply_audit";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", name);
        params.put("img_url", img_url);
        // Unlike createBlock, member_name is always put, even when null or empty, and apply_id
        // identifies the application being audited.
        params.put("member_name", member_name);
        params.put("description", description);
        params.put("group_id", group_id);
        params.put("apply_id", apply_id);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 关注的圈子的帖子列表
     */
    public void listAttendPosts(JsonResponseListener2 listener, int pageIndex, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_attend_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(pageIndex));
        // The page size is fixed at 20 here, so callers control only the page index.
        params.put("page_size", String.valueOf(20));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子版主
     */
    public void getBlockManager(JsonResponseListener2 listener, String block_id, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_block_manager";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // block_id is taken as a string and put into the map unchanged.
        params.put("block_id", block_id);
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 关注或取消关注圈子
     */
    public void attendBlock(JsonResponseListener2 listener, String block_id, int attend_status, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/attend_block";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", block_id);
        // attend_status is forwarded as text, and one endpoint handles both following and
        // unfollowing.
        params.put("attend_status", String.valueOf(attend_status));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 帖子点赞
     */
    public void likePost(JsonResponseListener2 listener, int post_id, int like_status, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/like_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(post_id));
        params.put("like_status", String.valueOf(like_status));
        // Sends post_id and like_status through request, in the same way that likeReply does for
        // replies.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 活动分享回调
     */
    public void shareEvent(JsonResponseListener2 listener, int post_id, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/share_event";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Only the post id is sent, through request, after a share.
        params.put("post_id", String.valueOf(post_id));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 删除帖子
     */
    public void deletePost(JsonResponseListener2 listener, int post_id, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/del_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(post_id));
        // This delete goes through get, while deleteReply and deleteComment go through request.
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 禁言用户
     */
    public void manageUser(JsonResponseListener2 listener, int block_id, int post_id, int user_id, int is_ban, int term, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/manager_user";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(block_id));
        params.put("post_id", String.valueOf(post_id));
        params.put("user_id", String.valueOf(user_id));
        // The is_ban argument is sent under the key act_type, and term goes alongside it as given;
        // all five values are always present.
        params.put("act_type", String.valueOf(is_ban));
        params.put("term", String.valueOf(term));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 管理帖子
     */
    public void managePost(JsonResponseListener2 listener, int post_id, int manage_kind, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/manage_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(post_id));
        params.put("manage_kind", String.valueOf(manage_kind));
        // manage_kind is forwarded unchanged, as in manageReply, but for a post and through get.
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 最新圈子
     */
    public void listNewBlocks(JsonResponseListener2 listener, int pageSize, int pageIndex, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_new_block";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // order_type is fixed at 0 here and at 1 in listHotBlocks. The signature takes pageSize
        // before pageIndex, but the map puts page_index first.
        params.put("order_type", String.valueOf(0));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 最热圈子
     */
    public void listHotBlocks(JsonResponseListener2 listener, int pageSize, int pageIndex, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/list_hot_block";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Same shape as listNewBlocks but with order_type fixed at 1 and the list_hot_block
        // action.
        params.put("order_type", String.valueOf(1));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子消息列表
     */
    public void listBlockMessages(JsonResponseListener2 listener, int category, int page, int requestCode, String tag) {
        // This message endpoint takes the page number under the key page, not page_index, and its
        // url has no action query.
        String url = ApiUrls.apiBaseUrl + "message/BlockMessageList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("category", String.valueOf(category));
        params.put("page", String.valueOf(page));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 删除圈子消息
     */
    public void deleteBlockMessage(JsonResponseListener2 listener, int message_id, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "message/BlockMessageDelete";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The message id is sent under the plain key id.
        params.put("id", String.valueOf(message_id));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 搜索圈子
     */
    public void searchBlocks(JsonResponseListener2 listener, String content, String groupId, int pageSize, int pageIndex, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/search_block";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // content and group_id are added only when non-empty, so a call with neither searches by
        // paging alone; order_type is fixed at 1.
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        if (!TextUtils.isEmpty(groupId)) {
            params.put("group_id", groupId);
        }
        params.put("order_type", String.valueOf(1));
        params.put("page_size", String.valueOf(pageSize));
        params.put("page_index", String.valueOf(pageIndex));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 投稿
     */
    public void sendPost(JsonResponseListener2 listener, String activity_ids, String block_id, JSONArray images, ArrayList<SendRecordEntity> records, String title, String content, String notify_user_ids, ArrayList<SendSongEntity> songs, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/send_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // block_id is stored as the caller's string, and activity_ids is added only when it is
        // non-empty.
        params.put("block_id", block_id);
        if (!TextUtils.isEmpty(activity_ids)) {
            params.put("activity_ids", activity_ids);
        }
        if (images != null && images.length() > 0) {
            // images follows the same rule as sendReply: the JSON text when the array has
            // elements, otherwise an empty string.
            params.put("images", String.valueOf(images));
        } else {
            params.put("images", "");
        }
        // Each record becomes an object with hash and len taken from the entity's recordHash and
        // recordLen.
        JSONArray recordArray = new JSONArray();
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                JSONObject obj = new JSONObject();
                try {
                    // If either put throws JSONException, that object is never added and the loop
                    // moves on to the next record, so recordArray can end up shorter than records.
                    obj.put("hash", records.get(i).recordHash);
                    obj.put("len", records.get(i).recordLen);
                    recordArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty array, whether from null, an empty list or every record failing, is sent as an
        // empty string rather than the text [].
        params.put("records", recordArray.length() == 0 ? "" : recordArray.toString());
        JSONArray songArray = new JSONArray();
        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                try {
                    // Songs are serialized by toSongJson; a song that throws JSONException is left
                    // out and the rest still go.
                    JSONObject songObj = toSongJson(songs.get(i));
                    songArray.put(songObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // As with records, no songs gives an empty string. For one song of type 1 with id 9 and
        // alias A, the text is [{"type":1,"alias":"A","id":9}].
        params.put("songs", songArray.length() == 0 ? "" : songArray.toString());
        // title, content and notify_user_ids go through UrlSigner.nullToEmpty, and they come last
        // in the map.
        params.put("title", UrlSigner.nullToEmpty(title));
        params.put("content", UrlSigner.nullToEmpty(content));
        params.put("notify_user_ids", UrlSigner.nullToEmpty(notify_user_ids));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 发布歌曲
     */
    public void sendSongPost(JsonResponseListener2 listener, String activity_ids, String content, String block_id, JSONArray images, SendSongEntity song, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/send_post";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // String.valueOf on a String argument binds to valueOf(Object), so a null block_id is sent
        // as the text "null", not left out.
        params.put("block_id", String.valueOf(block_id));
        if (!TextUtils.isEmpty(activity_ids)) {
            params.put("activity_ids", activity_ids);
        }
        if (images != null && images.length() > 0) {
            params.put("images", String.valueOf(images));
        } else {
            params.put("images", "");
        }
        /**
         * 发送歌曲录音播放的格式records是空，songs是歌曲类型
         */
        params.put("records", "");
        // Exactly one song is wrapped in the array. Only JSONException is caught, so a null song
        // throws NullPointerException from toSongJson and no request is sent.
        JSONArray songArray = new JSONArray();
        try {
            JSONObject songObj = toSongJson(song);
            songArray.put(songObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If toSongJson failed with JSONException, songArray is still empty and songs is sent as
        // an empty string.
        params.put("songs", songArray.length() == 0 ? "" : songArray.toString());
        // The title is not a parameter: one of two fixed texts is chosen by whether song.alias is
        // empty, and song must be non-null by this point.
        if (TextUtils.isEmpty(song.alias)) {
            params.put("title", "发布了歌曲，试听解锁淘歌吧！");
        } else {
            params.put("title", "发布了歌曲，听听up主的品味吧~");
        }
        // content is put in raw, with no nullToEmpty, while notify_user_ids is always empty for a
        // song post.
        params.put("content", content);
        params.put("notify_user_ids", "");
        // post_type is fixed at 4 here; sendPost, which uses the same send_post action, never sets
        // it.
        params.put("post_type", String.valueOf(4));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * Every song object gets type and alias. Only when songType is 5 does it also get the album,
     * file, author and share fields, with id taken from album_audio_id; otherwise id comes from
     * songId. The caller sees any JSONException thrown by put.
     */
    private JSONObject toSongJson(SendSongEntity song) throws JSONException {
        JSONObject songObj = new JSONObject();
        songObj.put("type", song.songType);
        songObj.put("alias", UrlSigner.nullToEmpty(song.alias)); // 歌名
        // 如果是淘歌
        if (song.songType == 5) {
            songObj.put("album_audio_id", song.album_audio_id); // 淘歌 试听资源id
            songObj.put("album_id", song.audio_id); // 淘歌 专辑id
            songObj.put("hash", song.hash);
            songObj.put("filename", song.filename);
            songObj.put("author_id", song.author_id);
            songObj.put("author_name", song.author_name);
            // When the song has no avatar, a UserSign is loaded through
            // ToolUtils.loadObjectFromFile with the application context, and its user's photo is
            // used.
            if (TextUtils.isEmpty(song.author_avatar)) {
                UserSign userSign = ToolUtils.loadObjectFromFile(MyApplication.getContext(), "");
                if (userSign != null && userSign.getUser() != null) {
                    songObj.put("author_avatar", userSign.getUser().getPhoto());
                } else {
                    songObj.put("author_avatar", "");
                }
            } else {
                songObj.put("author_avatar", song.author_avatar);
            }
            songObj.put("shareWebUrl", song.shareWebUrl);
            songObj.put("shareMusicUrl", song.shareMusicUrl);
            // id repeats album_audio_id, so for this type both id and album_audio_id carry the
            // same value.
            songObj.put("id", song.album_audio_id);
        } else {
            songObj.put("id", song.songId);
        }
        return songObj;
    }

    /**
     * 发送UGC原创词曲
     */
    public void sendUgcSong(JsonResponseListener2 listener, String style, String languages, String name, String comment, String lrc, String shortVideoId, String audioId,
                            String imgUrl, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/send_ugc_song";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Every field goes through UrlSigner.nullToEmpty, so all eight keys are always put, in the
        // order written here.
        params.put("ugc_song_style", UrlSigner.nullToEmpty(style));
        params.put("ugc_song_languages", UrlSigner.nullToEmpty(languages));
        params.put("ugc_song_name", UrlSigner.nullToEmpty(name));
        // The keys do not follow the argument names: comment is sent as ugc_song_singer,
        // shortVideoId as ugc_song_txt and audioId as ugc_song_audio_hash, so callers must pass
        // values in the positions those keys expect.
        params.put("ugc_song_singer", UrlSigner.nullToEmpty(comment));
        params.put("ugc_song_lrc", UrlSigner.nullToEmpty(lrc));
        params.put("ugc_song_txt", UrlSigner.nullToEmpty(shortVideoId));
        params.put("ugc_song_audio_hash", UrlSigner.nullToEmpty(audioId));
        params.put("ugc_song_img_url", UrlSigner.nullToEmpty(imgUrl));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 圈子排行榜
     */
    public void getRankingList(JsonResponseListener2 listener, String block_id, int type, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_ranking_list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // String.valueOf on a null block_id gives the text "null"; type is forwarded as text with
        // no check.
        params.put("block_id", String.valueOf(block_id));
        params.put("type", String.valueOf(type));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 版主管理
     */
    public void operateManager(JsonResponseListener2 listener, String block_id, int manager_type, int action_type, String content, int userId, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/operate_manager";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // As in getRankingList, a null block_id becomes the text "null". manager_type and
        // action_type are forwarded unchanged.
        params.put("block_id", String.valueOf(block_id));
        params.put("manager_type", String.valueOf(manager_type));
        params.put("action_type", String.valueOf(action_type));
        params.put("action_type", String.valueOf(action_type));
        // user_id is added only for a positive userId, so userId 0 sends no user at all.
        if (userId > 0) {
            params.put("user_id", String.valueOf(userId));
        }
        // String.valueOf turns a null content into the text "null" rather than an empty string.
        params.put("content", String.valueOf(content));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 版主列表
     */
    public void listBlockManagers(JsonResponseListener2 listener, String block_id, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/block_manager_list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // A null block_id is sent as the text "null", because String.valueOf binds to its Object
        // overload here.
        params.put("block_id", String.valueOf(block_id));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 应用唤醒
     */
    public void appAwake(JsonResponseListener2 listener, String gameId, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/app_awake";
        // An empty map goes through request, so the action in the url is the only data sent.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(new LinkedHashMap<String, String>(), url), requestCode, tag);
    }

    /**
     * 修改圈子资料
     */
    public void modifyBlock(JsonResponseListener2 listener, String blockId, String description, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/modify_block";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", blockId);
        // description goes through UrlSigner.nullToEmpty, while blockId goes in as given.
        params.put("description", UrlSigner.nullToEmpty(description));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 请求UGC原创词曲歌曲或歌词
     */
    public void getUgcSong(JsonResponseListener2 listener, int post_id, int song_id, int song_type, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_ugc_song";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(post_id));
        params.put("song_id", String.valueOf(song_id));
        params.put("song_type", String.valueOf(song_type));
        // All three ids are always sent as decimal text, even when 0, through request.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 与我相关
     */
    public void listRelatedMessages(JsonResponseListener2 listener, int category, String maxId, int limit, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String url = ApiUrls.apiBaseUrl + "message/related";
        // maxId goes in as given; LinkedHashMap accepts a null value, so a null maxId is handed to
        // the helper unchanged.
        params.put("maxId", maxId);
        params.put("limit", String.valueOf(limit));
        params.put("fields", "ID,NN,I");
        params.put("apiVersion", "1");
        // The login sign is read here instead of being passed in, and it is decoded with the
        // one-argument URLDecoder.decode, which uses the platform default charset; a null sign
        // makes decode throw NullPointerException.
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("kind", "0");
        params.put("category", "67");
        // The map skips UrlSigner.passThroughParams and goes to get as built. The category
        // argument fills the helper's request-code position, while the category parameter sent is
        // fixed.
        HttpRequestHelper.get(listener, url, params, category, tag);
    }

    /**
     * 歌单-复制歌单
     */
    public void copySongList(JsonResponseListener2 listener, int requestCode, String tag) {
        // The id is part of the url's query string, and the map passed through passThroughParams
        // is empty.
        String url = ApiUrls.apiBaseUrl + "songlist/copy?id=42";
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(new LinkedHashMap<String, String>(), url), requestCode, tag);
    }

    /**
     * 用户在圈子里的粉丝等级
     */
    public void getUserFansLevel(JsonResponseListener2 listener, String blockId, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_user_fans_level";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // blockId is put in unchanged, and the call goes through request.
        params.put("block_id", blockId);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    public void getDownBlocks(JsonResponseListener2 listener, int requestCode, String tag) {
        // An empty map goes through request, so the action alone selects the data.
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_down_block";
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(new LinkedHashMap<String, String>(), url), requestCode, tag);
    }


    /**
     * 获取音乐人自己的圈子
     */
    public void getMusicianCircle(String musicianId, JsonResponseListener2 listener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "user/GetMusicianCircleByMusicianId";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // musicianId is already a string; String.valueOf only changes null into the text "null".
        params.put("musicianId", String.valueOf(musicianId));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 名人专区帖子列表
     */
    public void getFamousPosts(JsonResponseListener2 listener, int pageIndex, int pageSize, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_famous_post_list";
        // The map is typed as Map and handed to request directly, with no passThroughParams step.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    /**
     * 获取CosPlay帖子
     */
    public void getCosPosts(JsonResponseListener2 listener, int pageIndex, int pageSize, int requestCode, String tag) {
        // This endpoint sits under api/business rather than circle/circlemain, and its map is also
        // sent directly without passThroughParams.
        String url = ApiUrls.apiBaseUrl + "api/business?action=circle/get_cos_post";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    /**
     * 获取Cos圈子列表
     */
    public void getCosBlocks(JsonResponseListener2 listener, int pageIndex, int pageSize, int requestCode, String tag) {
        // Same shape as getCosPosts: the same api/business prefix and paging keys, with
        // get_cos_block as the action.
        String url = ApiUrls.apiBaseUrl + "api/business?action=circle/get_cos_block";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }
}
