package com.dalvotix.client.find.release.request;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.doki.logic.RankApi;
import com.dalvotix.client.newlive.api.UserAttentionApi;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Requests of the publish page's pickers: the search (go/search), the musicians the user follows
 * (Doki/FollowList) and the follow state of a list of users (getUserAttention).
 */
public class FindApi {

    private FindApi() {
    }

    public static FindApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * go/search: t is the kind searched, filterType its filter, pn/ps the page and sortType the
     * order.
     */
    public void searchSongs(JsonResponseListener2 listener, int requestCode, String key, int filterType, int t,
                            int pn, int ps, int sortType, String tag) {
        SearchApi.getInstance().search(listener, key, t, filterType, pn, ps, sortType, requestCode, tag);
    }

    /**
     * The first page of the musicians the signed-in user follows, ps of them.
     */
    public void getFollowedMusicians(JsonResponseListener2 listener, int requestCode, int ps, String tag) {
        RankApi.getInstance().loadFollowList(listener, requestCode, ps, 1, tag);
    }

    /**
     * Whether uid follows each of the comma-joined ids; the answer's data is keyed by id.
     */
    public void getUserAttention(JsonResponseListener2 listener, String uid, String ids, int requestCode, String tag) {
        UserAttentionApi.getInstance().requestAttention(uid, ids, listener, requestCode, tag);
    }

    /**
     * recent/create: publishes a dynamic with its text, @users, images, topic, song or song list
     * and recommendation card, as one multipart post signed with the login sign; more holds the
     * release page's other values (uploaded image urls, card, forward ids, musician), each sent
     * under its own field.
     */
    public void createDynamic(JsonResponseListener2 listener, int requestCode, String content, List<String> atWho,
                              List<File> resourceMedias, String topicName, DJSongList djSongList, Song song,
                              String tagName, String tagUri, String h5Url, boolean isFollow, Map<String, String> more,
                              String tag) {
        postDynamic(listener, requestCode, "recent/create", content, atWho, resourceMedias, topicName, djSongList,
                song, tagName, tagUri, h5Url, null, null, null, isFollow, false, false, false, more, tag);
    }

    public void createDynamic(JsonResponseListener2 listener, int requestCode, String content, List<String> atWho,
                              List<File> resourceMedias, String topicName, DJSongList djSongList, Song song,
                              String tagName, String tagUri, String h5Url, String mvTitle, String mvLabel,
                              String songUrlFromMV, boolean isFollow, boolean isReport, boolean isSendFollow,
                              boolean isSendReport, Map<String, String> more, String tag) {
        postDynamic(listener, requestCode, "recent/create", content, atWho, resourceMedias, topicName, djSongList,
                song, tagName, tagUri, h5Url, mvTitle, mvLabel, songUrlFromMV, isFollow, isReport, isSendFollow,
                isSendReport, more, tag);
    }

    /**
     * recent/create for a vlog (video) dynamic: the same fields, with the media sent as video.
     */
    public void createVlogDynamic(JsonResponseListener2 listener, int requestCode, String content, List<String> atWho,
                                  List<File> resourceMedias, String topicName, DJSongList djSongList, Song song,
                                  String tagName, String tagUri, String h5Url, boolean isFollow,
                                  Map<String, String> more, String tag) {
        postDynamic(listener, requestCode, "recent/create?vlog=1", content, atWho, resourceMedias, topicName,
                djSongList, song, tagName, tagUri, h5Url, null, null, null, isFollow, false, false, false, more, tag);
    }

    /**
     * recent/share: reports that a dynamic was shared, with the platform name and the shared url.
     */
    public void shareDynamic(JsonResponseListener2 listener, int requestCode, String dynamicId, String dynamicType,
                             String name, String url, String tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        params.put("id", dynamicId);
        params.put("dynamicType", dynamicType);
        params.put("name", name);
        params.put("url", url);
        HttpRequestHelper.request(listener, ApiUrls.apiBaseUrl + "recent/share", params, requestCode, tag);
    }

    private void postDynamic(JsonResponseListener2 listener, int requestCode, String path, String content,
                             List<String> atWho, List<File> resourceMedias, String topicName, DJSongList djSongList,
                             Song song, String tagName, String tagUri, String h5Url, String mvTitle, String mvLabel,
                             String songUrlFromMV, boolean isFollow, boolean isReport, boolean isSendFollow,
                             boolean isSendReport, Map<String, String> more, String tag) {
        MultipartEntity entity = new MultipartEntity();
        Charset utf8 = Charset.forName("utf-8");
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        fields.put("content", content);
        fields.put("atwho", atWho == null ? null : android.text.TextUtils.join(",", atWho));
        fields.put("topicname", topicName);
        fields.put("songlistid", djSongList == null ? null : djSongList.getId());
        fields.put("songid", song == null ? null : String.valueOf(song.getId()));
        fields.put("songtype", song == null ? null : song.getType());
        fields.put("tagname", tagName);
        fields.put("taguri", tagUri);
        fields.put("h5url", h5Url);
        fields.put("mvtitle", mvTitle);
        fields.put("mvlabel", mvLabel);
        fields.put("songurl", songUrlFromMV);
        fields.put("isfollow", isFollow ? "1" : "0");
        fields.put("isreport", isReport ? "1" : "0");
        fields.put("issendfollow", isSendFollow ? "1" : "0");
        fields.put("issendreport", isSendReport ? "1" : "0");
        fields.putAll(more);
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getValue() != null) {
                    entity.addPart(field.getKey(), new StringBody(field.getValue(), utf8));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (resourceMedias != null) {
            for (File file : resourceMedias) {
                entity.addPart("file[]", new FileBody(file));
            }
        }
        HttpRequestHelper.postMultipart(listener, ApiUrls.apiBaseUrl + path, entity, requestCode, tag);
    }

    private static class Holder {
        private static final FindApi INSTANCE = new FindApi();
    }
}
