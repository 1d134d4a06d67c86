/*
 * Builds parameters for song-list endpoints and sends them through HttpRequestHelper: square
 * search, recommended lists, comment pages, comment like and unlike, and comment creation and
 * deletion. Each method only assembles and sends the request; the caller's listener gets the reply
 * under the given action id and tag. Square search uses apiGoUrl and the others use apiBaseUrl.
 * Comment creation is the only one that posts a JSON body to a signed URL. One shared instance
 * comes from the nested holder.
 */
package com.dalvotix.client.musicbox.request;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SongListApi {

    private SongListApi() {
    }

    public static SongListApi getInstance() {
        return SongListApiHolder.INSTANCE;
    }

    public void searchSongSquare(JsonResponseListener2 responseListener, int actionId, String label, int sortType, int currentPage, int pageSize, String lastDate, String tag) {
        LinkedHashMap<String, String> optParams = new LinkedHashMap<>();

        String reqUrl = ApiUrls.apiGoUrl + "search/songSquare";

        optParams.put("label", label);
        optParams.put("sortType", String.valueOf(sortType));
        // pn and ps carry the page number and page size exactly as given; no range check is made
        // here.
        optParams.put("pn", String.valueOf(currentPage));
        optParams.put("ps", String.valueOf(pageSize));
        // Only null omits lastDate; an empty string is still sent as an empty value.
        if (lastDate != null) {
            optParams.put("lastDate", lastDate);
        }
        HttpRequestHelper.request(responseListener, reqUrl, optParams, actionId, tag);
    }

    public void loadRecommendedSongLists(JsonResponseListener2 responseListener, int actionId, int position, String tag) {
        LinkedHashMap<String, String> optParams = new LinkedHashMap<>();

        String reqUrl = ApiUrls.apiBaseUrl + "go/GetSongListSquareRecommended";

        optParams.put("index", String.valueOf(position));
        // The page size is fixed at 12, and position is sent as the index.
        optParams.put("pagesize", "12");

        HttpRequestHelper.request(responseListener, reqUrl, optParams, actionId, tag);
    }

    public void loadSongListComments(JsonResponseListener2 responseListener, int actionId, String songListId, String sign, int page, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String reqUrl = ApiUrls.apiBaseUrl + "song/songlistcommentlist";

        params.put("page", String.valueOf(page));
        params.put("songListId", songListId);
        // sign is attached only for a logged-in user with a non-empty sign. It is URL-decoded
        // before it goes into the map, so "%2B" arrives as "+".
        if (MyApplication.getInstance().isLogin && !TextUtils.isEmpty(sign)) {
            params.put("sign", URLDecoder.decode(sign));
        }

        HttpRequestHelper.request(responseListener, reqUrl, params, actionId, tag);
    }

    public void likeSongListComment(JsonResponseListener2 responseListener, int actionId, String songListId, String commentId, String sign, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String reqUrl = ApiUrls.apiBaseUrl + "song/songlistcommentlike";

        params.put("songListId", songListId);
        params.put("commentId", commentId);
        // Here sign is decoded with no check, so a null sign throws NullPointerException before
        // any request is made.
        params.put("sign", URLDecoder.decode(sign));

        HttpRequestHelper.request(responseListener, reqUrl, params, actionId, tag);
    }

    public void unlikeSongListComment(JsonResponseListener2 responseListener, int actionId, String songListId, String commentId, String sign, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String reqUrl = ApiUrls.apiBaseUrl + "song/songlistcommentlikecancel";

        params.put("songListId", songListId);
        params.put("commentId", commentId);
        // Same unconditional decode as for a like; a null sign throws before sending.
        params.put("sign", URLDecoder.decode(sign));

        HttpRequestHelper.request(responseListener, reqUrl, params, actionId, tag);
    }

    public void createComment(JsonResponseListener2 responseListener, int actionId, String rootId, String rootKind,
                              int rootOwnerUserId, String commentId, String replyUserId, String content, String sign, String tag) {
        // Unlike the other methods, the parameters form a JSON body rather than a map.
        JSONObject params = new JSONObject();

        String reqUrl = ApiUrls.apiBaseUrl + "comments/createv2";

        try {
            params.put("rootId", rootId);
            params.put("rootKind", rootKind);
            params.put("commentId", commentId);
            // The owner id goes out as a string, so 1024 becomes "1024".
            params.put("rootOwnerUserId", String.valueOf(rootOwnerUserId));
            // Omitted when empty. Top-level comments from SongListResponseHandler pass "", so only
            // replies carry it.
            if (!TextUtils.isEmpty(replyUserId)) {
                params.put("replyUserId", replyUserId);
            }
            params.put("content", content);

            // The signer receives params, so every body field is in place before this call.
            String url = UrlSigner.signUrlWithJson(reqUrl, params);
            HttpRequestHelper.postJson(responseListener, url, params, actionId, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param actionId 响应码
     */
    public void deleteComment(JsonResponseListener2 responseListener, int actionId, String rootId, String rootKind,
                              String commentId, String replyId, String replyUserId, String sign, String tag) {
        LinkedHashMap<String, String> optParams = new LinkedHashMap<>();

        String reqUrl = ApiUrls.apiBaseUrl + "comments/delete";

        optParams.put("rootId", rootId);
        optParams.put("rootKind", rootKind);
        optParams.put("commentId", commentId);
        // replyId is optional; when it is empty, only the top-level comment ids identify what to
        // delete.
        if (!TextUtils.isEmpty(replyId))
            optParams.put("replyId", replyId);
        // Decoded with no check, like the like and unlike calls, so sign must not be null.
        optParams.put("sign", URLDecoder.decode(sign));

        HttpRequestHelper.request(responseListener, reqUrl, optParams, actionId, tag);
    }


    /**
     * Lazy holder for the single SongListApi instance.
     */
    private static class SongListApiHolder {
        static final SongListApi INSTANCE = new SongListApi();
    }
}
