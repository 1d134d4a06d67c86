/*
 * Builds the query parameters for each MV server endpoint and hands them to HttpRequestHelper; the
 * caller's JsonResponseListener2 handles the response. Every method forms its URL from
 * ApiUrls.apiBaseUrl plus an endpoint path and fills a fresh LinkedHashMap, so parameters keep the
 * order they were put in. It passes the map with the listener, a caller int in the helper's fourth
 * argument, and a tag. mv/list and the operate calls go through HttpRequestHelper.request, and the
 * other calls use HttpRequestHelper.get. The object holds no fields, so one shared instance serves
 * all callers.
 */
package com.dalvotix.client.mv.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * mv api 各个接口的请求与参数封装
 * 具体请求处理在上层传的cb中
 */

public class MvRequest {

    /**
     * Private, so the only instance is the one created by SingletonHolder.
     */
    private MvRequest() {

    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that happen exactly once, even across threads.
     */
    private static class SingletonHolder {
        static final MvRequest INSTANCE = new MvRequest();
    }

    public static MvRequest getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Shortcut that calls listMvsFull with both from and where set to 0, so this path never sends
     * not_delete.
     */
    public void listMvs(int pageFrom, int userid, int sortType, int pageIndex, int pageSize, String tag, JsonResponseListener2 resId) {
        listMvsFull(pageFrom, userid, sortType, pageIndex, pageSize, 0, tag, resId, 0);
    }

    public void listMvsFull(int pageFrom, int userid, int sortType, int pageIndex, int pageSize, int from, String tag, JsonResponseListener2
            resId, int where) {
        String url = ApiUrls.apiBaseUrl + "mv/list";
        LinkedHashMap<String, String> params;
        params = new LinkedHashMap<>();
        // A userid of 0 means the key is left out of the request entirely, rather than sent as
        // "0".
        if (userid != 0) {
            params.put("userid", String.valueOf(userid));
        }
        params.put("sortType", String.valueOf(sortType));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("from", String.valueOf(from));
        // not_delete=1 is added only when from is exactly 1. Any other value, including the 0 that
        // listMvs passes, sends no such key.
        if (from == 1) {
            params.put("not_delete", String.valueOf(1));
        }
        params.put("where", String.valueOf(where));
        HttpRequestHelper.request(resId, url, params, pageFrom, tag);
    }

    public void listCollects(int pageFrom, int pageIndex, int pageSize, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/CollectList";
        LinkedHashMap<String, String> params;
        params = new LinkedHashMap<>();
        // pageIndex is sent under the key page here, whereas mv/list sends pageIndex and pageSize
        // under their own names.
        params.put("page", String.valueOf(pageIndex));
        HttpRequestHelper.get(resId, url, params, pageFrom, tag);
    }

    public void listComments(String currentMvId, String maxArgId, int indexPosition, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/CommentList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", currentMvId);
        // Paging is driven by maxArgId, sent as the caller's string. indexPosition does not reach
        // the query and goes only to the helper's fourth argument.
        params.put("maxArgId", maxArgId);
        HttpRequestHelper.get(resId, url, params, indexPosition, tag);
    }

    public void getMvDetail(String mvId, int typeFrom, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/detail";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", mvId);
        HttpRequestHelper.get(resId, url, params, typeFrom, tag);
    }

    public void shareMv(String mvId, int pageFrom, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/share";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", mvId);
        HttpRequestHelper.get(resId, url, params, pageFrom, tag);
    }

    public void operateComment(String currentMvId, String type, String content, int position, String commentId, int pageFrom, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/CommentOpearate";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", currentMvId);
        params.put("type", type);
        params.put("commentId", commentId);
        params.put("content", content);
        // The int position is sent as the owner parameter after conversion to a string. commentId
        // and content are put in as given, with no null check.
        params.put("owner", String.valueOf(position));
        HttpRequestHelper.request(resId, url, params, pageFrom, tag);
    }

    public void operateReplyComment(String mvId, String typeId, String content, String indexCommentFloor, String commentId, String MoreReplaySize, int pageFrom, String tag,
                                    JsonResponseListener2 responseId) {
        String url = ApiUrls.apiBaseUrl + "mv/ReplayCommentOpearate";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", mvId);
        params.put("type", typeId);
        params.put("commentId", commentId);
        params.put("content", content);
        // indexCommentFloor is sent as owner and MoreReplaySize as replyTick. Both are already
        // strings, so callers must format them.
        params.put("owner", indexCommentFloor);
        params.put("replyTick", MoreReplaySize);
        HttpRequestHelper.request(responseId, url, params, pageFrom, tag);
    }

    /**
     * Same endpoint and parameters as operateCollectMv; only the argument order differs.
     */
    public void operateCollect(String mvId, int type, int pageFrom, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/collectOperate";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", mvId);
        params.put("type", String.valueOf(type));
        HttpRequestHelper.request(resId, url, params, pageFrom, tag);
    }

    public void operateCollectMv(int pageFrom, String mvId, int type, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/collectOperate";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", mvId);
        params.put("type", String.valueOf(type));
        HttpRequestHelper.request(resId, url, params, pageFrom, tag);
    }

    public void operateLike(String currentMvId, int type, int pageFrom, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/LikeOpearate";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", currentMvId);
        params.put("type", String.valueOf(type));
        HttpRequestHelper.request(resId, url, params, pageFrom, tag);
    }

    public void operateCommentLike(String mvId, int likeType, String commentId, int pageFrom, String tag,
                                   JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "mv/CommentLikeOperate";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", mvId);
        params.put("type", String.valueOf(likeType));
        params.put("commentId", commentId);
        HttpRequestHelper.request(resId, url, params, pageFrom, tag);
    }

    public void requestPlay(String mvId, int type, String tag, JsonResponseListener2 resId){
        String url = ApiUrls.apiBaseUrl + "mv/play";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", mvId);
        // The type sent to the server is always 0. The int type argument never enters the query
        // and goes only to the helper's fourth argument.
        params.put("type",""+0);
        HttpRequestHelper.get(resId, url, params, type, tag);
    }

    public void searchVideos(String keyword, int pageNum, int pageSize, int typeSearch, String tag, JsonResponseListener2 resId) {
        String url = ApiUrls.apiBaseUrl + "go/searchVideos";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("k", keyword);
        params.put("ps", String.valueOf(pageSize));
        params.put("pn", String.valueOf(pageNum));
        // st, ft and t are fixed, so only k, ps and pn vary with the caller.
        params.put("st", String.valueOf(1));
        params.put("ft", String.valueOf(3));
        params.put("t",""+3);

        // Only this method passes its map through UrlSigner.passThroughParams, together with the
        // URL, before the request. Every other method hands its map straight to the helper.
        HttpRequestHelper.get(resId, url, UrlSigner.passThroughParams(params, url), typeSearch, tag);
    }
}
