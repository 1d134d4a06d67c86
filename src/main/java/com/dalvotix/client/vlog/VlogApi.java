/*
 * Builds the client's vlog requests: each method fills a LinkedHashMap of parameters, appends an
 * action path to ApiUrls.apiBaseUrl, and passes both through UrlSigner.passThroughParams before
 * sending. Most methods are asynchronous and report to a JsonResponseListener2 with the caller's
 * reqCode and tag. Reads go through HttpRequestHelper.get, while changes such as like, collect,
 * comment and delete go through HttpRequestHelper.request. createVlogSync and getUploadAuth
 * instead block on HttpUtil.requestPostString and return the parsed JSONObject. No state is kept
 * between calls, and the single instance comes from getInstance.
 */
package com.dalvotix.client.vlog;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.HttpUtil;
import com.dalvotix.client.vlog.sendupvideo.VideoSendEntity;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VlogApi {
    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private VlogApi() {
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE when getInstance first touches this class,
     * which makes creation lazy and thread-safe without locking.
     */
    private static class SingletonHolder {
        static final VlogApi INSTANCE = new VlogApi();
    }

    public static VlogApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取视频详情
     */
    public void getVlogInfo(JsonResponseListener2 listener, int reqCode, int vid, String tag) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/info";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The int id is sent as its decimal string, so vid 123 becomes "123".
        params.put("vid", String.valueOf(vid));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 收藏或取消收藏vlog
     */
    public void collectVlog(String vid, int actType, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/collect";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        // actType is sent as a number, and the server decides whether it means collect or
        // uncollect; the same holds for likeVlog.
        params.put("act_type", String.valueOf(actType));
        // This is a state-changing call, so it uses request rather than get, like the other write
        // actions in this class.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 点赞或取消点赞vlog
     */
    public void likeVlog(String vid, int actType, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/like";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        params.put("act_type", String.valueOf(actType));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 分享vlog
     */
    public void shareVlog(String vid, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/share";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 获取视频列表
     * page_type 为 -1 时不传
     */
    public void getVlogList(int user_id, int page_index, int page_size, int page_type, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", String.valueOf(user_id));
        // A page_type of -1 means "not set", and the key is left out. For example, (user_id 5,
        // page 1, size 20, type -1) sends user_id=5, page_index=1, page_size=20. Because
        // LinkedHashMap keeps insertion order, page_type, when present, comes between user_id and
        // page_index.
        if (page_type != -1) {
            params.put("page_type", String.valueOf(page_type));
        }
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 获取收藏视频列表
     */
    public void getCollectList(int page_index, int page_size, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/collect_list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 获取滑动列表
     */
    public void getSlipList(int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/slip_list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The map is empty, but it is still passed through UrlSigner like every other request.
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 获取视频歌曲列表
     */
    public void getSongs(int page_index, int page_size, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/get_songs";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));

        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 创建vlog
     */
    public void createVlog(VideoSendEntity entity, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/create";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // These eight fields are put unconditionally, even when a getter returns null. The
        // optional ones below are added only when set.
        params.put("title", entity.getTitle());
        params.put("intro", entity.getIntro());
        params.put("vlog_hash", entity.getVlog_hash());
        params.put("size", entity.getSize());
        params.put("kind", String.valueOf(entity.getKind()));
        params.put("duration", String.valueOf(entity.getDuration()));
        params.put("cover_url", entity.getCover_url());
        params.put("video_ext_name", entity.getVideo_ext_name());
        if (!TextUtils.isEmpty(entity.getTag())) {
            params.put("tag", entity.getTag());
        }
        // A song_id of 0 or less means no background song, so both song_id and song_type are
        // omitted.
        if (entity.getSong_id() > 0) {
            params.put("song_id", String.valueOf(entity.getSong_id()));
            params.put("song_type", String.valueOf(entity.getSong_type()));
        }
        // topic_name is sent only together with a non-empty topic_ids, and topic_name itself is
        // not checked for emptiness.
        if (!TextUtils.isEmpty(entity.getTopic_ids())) {
            params.put("topic_ids", entity.getTopic_ids());
            params.put("topic_name", entity.getTopic_name());
        }
        if (!TextUtils.isEmpty(entity.getNotify_user_ids())) {
            params.put("notify_user_ids", entity.getNotify_user_ids());
        }

        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);

    }

    /**
     * 创建vlog（同步请求）
     */
    public JSONObject createVlogSync(VideoSendEntity entity) throws IOException, TaggedException, JSONException {
        // Builds the same parameters as createVlog. Any field added or changed there must be
        // mirrored here, or the two create paths will send different requests.
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/create";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("title", entity.getTitle());
        params.put("intro", entity.getIntro());
        params.put("vlog_hash", entity.getVlog_hash());
        params.put("size", entity.getSize());
        params.put("kind", String.valueOf(entity.getKind()));
        params.put("duration", String.valueOf(entity.getDuration()));
        params.put("cover_url", entity.getCover_url());
        params.put("video_ext_name", entity.getVideo_ext_name());
        if (!TextUtils.isEmpty(entity.getTag())) {
            params.put("tag", entity.getTag());
        }
        if (entity.getSong_id() > 0) {
            params.put("song_id", String.valueOf(entity.getSong_id()));
            params.put("song_type", String.valueOf(entity.getSong_type()));
        }
        if (!TextUtils.isEmpty(entity.getTopic_ids())) {
            params.put("topic_ids", entity.getTopic_ids());
            params.put("topic_name", entity.getTopic_name());
        }
        if (!TextUtils.isEmpty(entity.getNotify_user_ids())) {
            params.put("notify_user_ids", entity.getNotify_user_ids());
        }

        // Blocks until the POST returns. The caller handles the IOException or TaggedException,
        // and JSONException is thrown if the body is not a JSON object.
        String json = HttpUtil.requestPostString(url, UrlSigner.passThroughParams(params, url));
        return new JSONObject(json);
    }

    /**
     * 获取上传的签名
     */
    public JSONObject getUploadAuth(String fileName, String type) throws IOException, TaggedException, JSONException {
        // Unlike the other methods, this posts to the "other/auth" path instead of an api/business
        // action. The type argument is sent as the bucket name.
        String url = ApiUrls.apiBaseUrl + "other/auth";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("bucket", type);
        params.put("filename", fileName);

        String json = HttpUtil.requestPostString(url, UrlSigner.passThroughParams(params, url));
        return new JSONObject(json);
    }

    /**
     * 评论vlog
     */
    public void commentVlog(int taskId, String vid, String content, int reqCode, String tag, JsonResponseListener2 listener) {
        // A positive taskId first starts a background upload task of DokiConstants.VLOG_TYPE, and
        // the comment request is sent right after without waiting for it. A taskId of 0 or less
        // skips the task.
        if (taskId > 0) BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), taskId, DokiConstants.VLOG_TYPE, "");
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/comment";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        params.put("content", content);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 查看评论
     */
    public void getComments(String vid, String lastCid, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/comments";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        // Hot comment count (3) and page size (10) are fixed here. lastCid is the paging cursor
        // the server continues from.
        params.put("hot_size", String.valueOf(3));  //热门评论数量
        params.put("last_cid", lastCid);
        params.put("page_size", String.valueOf(10));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 回复评论
     */
    public void replyComment(int taskId,String vid, String content, String cid, String trid, int reqCode, String tag, JsonResponseListener2 listener) {
        // Same background-task rule as commentVlog: it runs only when taskId > 0.
        if (taskId > 0) BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), taskId, DokiConstants.VLOG_TYPE, "");
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/reply";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        // trid is optional and omitted when null or empty, so a reply can be posted with only vid
        // and cid.
        if (!TextUtils.isEmpty(trid)) {
            params.put("trid", trid);
        }
        params.put("content", content);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 点赞评论
     */
    public void likeComment(String vid, String cid, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/like_comment";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 取消点赞评论
     */
    public void cancelLikeComment(String vid, String cid, int reqCode, String tag, JsonResponseListener2 listener) {
        // Separate action from likeComment; no act_type flag is used for comments, unlike
        // likeVlog.
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/cancel_like_comment";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 删除评论
     */
    public void deleteComment(String vid, String cid, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/delete_comment";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 删除回复
     */
    public void deleteReply(String vid, String cid, String rid, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/delete_reply";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        // A reply is addressed by vid, cid and rid together.
        params.put("rid", rid);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 删除vlog
     */
    public void deleteVlog(String vid, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/delete";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 删除vlog关联的动态
     */
    public void deleteVlogDynamic(String vid, int reqCode, String tag, JsonResponseListener2 listener) {
        // A different action from deleteVlog, with the same single vid parameter.
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/delete_vlog_dynamic";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

    /**
     * 查看回复
     */
    public void getReplies(String vid, String cid, String lastRid, int page_size, int reqCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=vlog/replies";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        // Paged by the last_rid cursor. Unlike getComments, the page size comes from the caller.
        params.put("last_rid", lastRid);
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), reqCode, tag);
    }

}
