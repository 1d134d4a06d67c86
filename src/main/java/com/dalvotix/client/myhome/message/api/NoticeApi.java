/*
 * Builds and sends the message-center requests through one shared instance: tips, notice deletion,
 * notice settings, comment creation and deletion, and related-message pages. Every method except
 * createComment puts string parameters into an insertion-ordered map, builds a path under
 * ApiUrls.apiBaseUrl, and passes both to HttpRequestHelper.request with the caller's listener,
 * request code and tag. createComment instead builds a JSON body, signs the URL from that body and
 * posts it. The class keeps no state, so calls may come in any order, and results come back only
 * through the listener passed in.
 */
package com.dalvotix.client.myhome.message.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeApi {

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private NoticeApi() {

    }

    //静态内部类的单例模式
    private static class NoticeApiHolder {
        /**
         * The JVM initializes this holder class once, on the first getInstance call, so the
         * instance is created lazily and every caller shares it.
         */
        static final NoticeApi instance = new NoticeApi();
    }

    public static NoticeApi getInstance() {
        return NoticeApiHolder.instance;
    }

    /**
     * The sign is left out when it is null or empty, because TextUtils.isEmpty treats both as
     * empty. unReadCount is sent as a decimal string under the sysNoticeId key, so 3 becomes "3".
     */
    public void requestTips(String sign, int unReadCount, JsonResponseListener2 mListener, int requestCode, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String mUrl = ApiUrls.apiBaseUrl + "message/tips";
        if (!TextUtils.isEmpty(sign)) {
            map.put("sign", sign);
        }
        map.put("from", "androidPhone");
        map.put("sysNoticeId", String.valueOf(unReadCount));
        HttpRequestHelper.request(mListener, mUrl, map, requestCode, tag);
    }

    public void deleteNotice(int noticeId, JsonResponseListener2 mListener, int requestCode, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String mUrl = ApiUrls.apiBaseUrl + "message/DeleteLetter";
        // The id is sent as its decimal string. This method adds no login sign, unlike
        // deleteComment.
        map.put("noticeId", String.valueOf(noticeId));
        HttpRequestHelper.request(mListener, mUrl, map, requestCode, tag);
    }

    /**
     * 设置通知状态
     */
    public void setNoticeSetting(int type, int set, JsonResponseListener2 mListener, int requestCode, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String mUrl = ApiUrls.apiBaseUrl + "message/noticeset";
        // Both integers are sent unchanged as strings. No range check is done here.
        map.put("type", String.valueOf(type));
        map.put("set", String.valueOf(set));
        HttpRequestHelper.request(mListener, mUrl, map, requestCode, tag);
    }

    /**
     * 获取消息的通知状态
     */
    public void getNoticeSetting(JsonResponseListener2 mListener, int requestCode, String tag) {
        // The map stays empty, so this method adds no parameters of its own.
        LinkedHashMap map = new LinkedHashMap<>();
        String mUrl = ApiUrls.apiBaseUrl + "message/getnoticeset";
        HttpRequestHelper.request(mListener, mUrl, map, requestCode, tag);
    }

    /**
     * 创建回复
     */
    public void createComment(JsonResponseListener2 mListener, int requestCode, Sendable message, String comment, String tag) {
        // The JSON object is filled completely before the URL is signed, because the signature is
        // computed from the body.
        JSONObject object = new JSONObject();
        String mUrl = ApiUrls.apiBaseUrl + "comments/createv2";
        try {
            object.put("rootId", message.getRootId());
            object.put("rootKind", message.getRootKind());
            object.put("commentId", message.getCommentId());
            // The owner id is turned into a string. The other values are put as the Sendable
            // returns them; a null value passed to JSONObject.put removes the key instead of
            // storing null.
            object.put("rootOwnerUserId", String.valueOf(message.getRootOwnerUserId()));
            // replyUserId is left out when it is null or empty.
            if (!TextUtils.isEmpty(message.getReplyUserId()))
                object.put("replyUserId", message.getReplyUserId());
            object.put("content", comment);
            // signUrlWithJson gets the finished object, so it must stay after every put. The URL
            // it returns replaces mUrl for the post.
            mUrl = UrlSigner.signUrlWithJson(mUrl, object);
            HttpRequestHelper.postJson(mListener, mUrl, object, requestCode, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除回复
     */
    public void deleteComment(JsonResponseListener2 mListener, int requestCode, Deleteable message, Dynamic dynamic, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String mUrl = ApiUrls.apiBaseUrl + "comments/delete";
        map.put("rootId", message.getRootId());
        // A non-empty comment id is URL-decoded, so "12%3A5" becomes "12:5" and a '+' becomes a
        // space. A null or empty id is sent as "0".
        if (message.getCommentId() != null && message.getCommentId().length()>0) {
            map.put("commentId", URLDecoder.decode(message.getCommentId()));
        } else {
            map.put("commentId", "0");
        }
        map.put("commentUserId", message.getCommentUserId());

        // replyId is sent only when it is non-empty, after URL-decoding.
        if (message.getReplyId() != null && message.getReplyId().length()>0) {
            map.put("replyId", URLDecoder.decode(message.getReplyId()));
        }
        // dynamic may be null. Only a non-null dynamic whose type is exactly "video" overrides the
        // kind from the message.
        if (null != dynamic && "video".equals(dynamic.getType())) {
            map.put("rootKind", "video");//视频动态的评论按video类型删除
        } else {
            map.put("rootKind", message.getRootKind());
        }

        // The stored login sign is URL-decoded before it goes into the request. It is put last,
        // after all the comment fields.
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        HttpRequestHelper.request(mListener, mUrl, map, requestCode,tag);
    }

    /**
     * 获取相关消息
     */
    public void getRelatedMessages(JsonResponseListener2 mListener, int requestCode, String maxId, int count, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String mUrl = ApiUrls.apiBaseUrl + "message/related";
        // maxId is passed as given and count is sent as limit, so count 20 becomes "20".
        map.put("maxId", maxId);
        map.put("limit", String.valueOf(count));
        map.put("fields", "ID,NN,I");
        map.put("apiVersion", "1");
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        HttpRequestHelper.request(mListener, mUrl, map, requestCode, tag);
    }

    /**
     * 按kind=10获取相关消息
     */
    public void getRelatedMessagesOfKind(JsonResponseListener2 mListener, int requestCode, String maxId, int count, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String mUrl = ApiUrls.apiBaseUrl + "message/related";
        map.put("maxId", maxId);
        map.put("limit", String.valueOf(count));
        map.put("fields", "ID,NN,I");
        map.put("apiVersion", "1");
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // The parameters match getRelatedMessages except for kind=10, which the LinkedHashMap
        // keeps as the last entry.
        map.put("kind", "10");
        HttpRequestHelper.request(mListener, mUrl, map, requestCode, tag);
    }
}
