/*
 * Turns successful responses from a fixed set of comment, like, collect and playlist endpoints
 * into analytics reports, background upload tasks or a task popup. intercept lets the call reach
 * the server first, then filters by URL through isTrackedRequest. It reads the body and puts a
 * copy back, and only when the JSON carries success true does it run trackRequest and then
 * trackResponse on the same request. Both trackers pick their action by substring matches on the
 * URL and read fields from the query string; POST bodies are merged into a parsed Uri, through
 * encodeBody when the body is JSON. The trackers run inside try blocks, so a failed parse or
 * report is printed and the rebuilt response is still returned.
 */
package com.dalvotix.client.doki.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonRequest;
import com.asa.okvolley.body.BytesRequestBody;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.dj.AddDJSongFragment;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.ums.event.EventType;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; everything it works on comes from the request and response passed to intercept.
 */
public class DokiTaskInterceptor extends KeyInterceptor {
    @Override
    public String getKey() {
        // The same key is the log tag for the debug lines in the trackers, except the URL log at
        // the top of trackResponse.
        return "dokiTask";
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent unchanged and tracking only looks at what came back, so the outgoing
        // call is never altered or held back.
        Response response = chain.proceed(request);
        // There are three gates: the URL must match isTrackedRequest, the status must be 2xx, and
        // a body must exist. Anything else is returned untouched.
        if (isTrackedRequest(request) && response.isSuccessful() && response.body() != null) {
            // Without a content type the body is never read and the original response goes back as
            // it is.
            if (response.body().contentType() == null)
                return response;
            MediaType mediaType = response.body().contentType();
            // string() consumes the original stream; after this, only responseBody and the rebuilt
            // body below hold the content.
            String responseBody = response.body().string();
            // The body can only be read once, so a copy is put back into the response
            ResponseBody body = ResponseBody.create(mediaType, responseBody);
            // An empty body skips tracking but still gets the rebuilt body on return.
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // A missing success key counts as false, so nothing is tracked for such
                    // replies.
                    if (json.optBoolean("success")) {
                        // The two trackers branch independently, so one comments/create call can
                        // start an upload task here and also send the comment reports in
                        // trackResponse.
                        trackRequest(response.request());
                        trackResponse(response.request(), json);
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object lands here; the response is still returned
                    // with the copied body.
                    e.printStackTrace();
                }
            }
            return response.newBuilder().body(body).build();
        }
        return response;
    }

    /**
     * Reacts to what the client sent. GET calls are read from the URL query, and POST calls from
     * the URL plus the body bytes. A follow call raises the task popup; comment creation and video
     * comments start a Doki upload task for the owner of the commented item. Any parse failure,
     * such as a missing or non-numeric id, jumps to the catch at the bottom, so later steps in
     * that branch are skipped.
     */
    private void trackRequest(Request request) {
        try {
            String url = request.url().toString();
            String method = request.method();
            // The method must equal "GET" exactly; the POST branch below uses the same test.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method) && method.equals("GET")) {
                //关注
                if (url.indexOf("follow/create") > 0) {
                    // A check of > 0 instead of >= 0 ignores a match at index 0; for a full URL
                    // that starts with its scheme, the path cannot sit there.
                    Uri uri = Uri.parse(url);
                    String id = uri.getQueryParameter("followuserid");
                    if (!TextUtils.isEmpty(id)) {
                        // A malformed id aborts the tracking below
                        Integer.parseInt(id);
                    }
                    // Reached when followuserid is absent or numeric; the popup itself does not
                    // use the id.
                    PopupManager.getInstance().triggerTaskPopup();
                    return;
                }
                //评论创建
                if (url.indexOf("comments/create") > 0) {
                    Uri uri = Uri.parse(url);
                    String rootId = uri.getQueryParameter("rootId");
                    String source = uri.getQueryParameter("source");
                    String rootKind = uri.getQueryParameter("rootKind");
                    String rootOwnerUserId = uri.getQueryParameter("rootOwnerUserId");
                    KGLog.d(getKey(), "rootId:" + rootId + "     rootKind:" + rootKind + "     rootOwnerUserId:" + rootOwnerUserId);
                    // Video comments name the uploader in owner, and other kinds name the owner in
                    // rootOwnerUserId. Integer.parseInt on a null or non-numeric value throws, and
                    // then no task starts.
                    if ("video".equals(rootKind)) {
                        int uid = Integer.parseInt(uri.getQueryParameter("owner"));
                        // A zero or negative uid starts nothing.
                        if (uid > 0) {
                            BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), uid, DokiConstants.UPLOAD_TYPE, "");
                        }
                    } else {
                        int uid = Integer.parseInt(rootOwnerUserId);
                        if ( uid > 0) {
                            BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), uid, DokiConstants.UPLOAD_TYPE, "");
                        }
                    }

                }
            } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method) && method.equals("POST")) {
                //视频评论
                if (url.indexOf("mv/CommentOpearate") > 0) {
                    // Only a BytesRequestBody exposes its raw bytes, so other body types are
                    // skipped.
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            // The body is treated as form fields. Joining it after '?' lets Uri
                            // parse it as a query, e.g. body 'mvId=9&owner=42' yields owner 42.
                            // The bytes decode with the default charset.
                            Uri uri = Uri.parse(url + "?" + new String(body.getBytes()));
                            String owner = uri.getQueryParameter("owner");
                            KGLog.d(getKey(), "     owner" + owner);
                            // A missing owner makes parseInt throw, so no task starts.
                            int uid = Integer.parseInt(owner);
                            BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), uid, DokiConstants.UPLOAD_TYPE, "");
                        }
                    }
                    // Returning here keeps the comments/create check below from also running for
                    // this URL.
                    return;
                }
                //评论创建
                if (url.indexOf("comments/create") > 0) {
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            // encodeBody turns a JSON body into key=value pairs; a form body comes
                            // back as its raw text.
                            String encodedBody = encodeBody(request.body().contentType(), body);
                            Uri uri;
                            // A URL that already has a query gets the body joined with '&',
                            // otherwise with '?', so both sets of fields end up in one query.
                            // Example: .../comments/create?v=1 plus 'rootId=5&rootKind=yc' becomes
                            // .../comments/create?v=1&rootId=5&rootKind=yc.
                            if (url.indexOf("?") >= 0) {
                                uri = Uri.parse(url + "&" + encodedBody);
                            } else {
                                uri = Uri.parse(url + "?" + encodedBody);
                            }
                            String rootId = uri.getQueryParameter("rootId");
                            String rootKind = uri.getQueryParameter("rootKind");
                            String commentId = uri.getQueryParameter("commentId");
                            String interceptorTag = uri.getQueryParameter("interceptorTag");
                            String source = uri.getQueryParameter("source");
                            String commentUserId = uri.getQueryParameter("commentUserId");//评论来自用户id
                            String replyId = uri.getQueryParameter("replyId");//回复id
                            String replyUserId = uri.getQueryParameter("replyUserId");//回复用户id
                            String rootOwnerUserId = uri.getQueryParameter("rootOwnerUserId");
                            KGLog.d(getKey(),
                                    "source:" + source+ "     rootId:" + rootId + "     rootKind:" + rootKind + "     commentUserId:" + commentUserId + "     replyId:" + replyId + "     replyId:" + commentId + "     replyUserId:" + replyUserId
                                            + "     rootOwnerUserId:" + rootOwnerUserId);
                            // Only the kinds yc, fc and bz start a task, and both rootId and
                            // rootOwnerUserId must parse to positive ints; rootId 0, for instance,
                            // starts nothing. The other fields read above only feed the log line.
                            if ("yc".equals(rootKind)||"fc".equals(rootKind)||"bz".equals(rootKind)) {
                                int gid = Integer.parseInt(rootId);
                                int uid = Integer.parseInt(rootOwnerUserId);
                                if (gid > 0 && uid > 0) {
                                    BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), uid,
                                            DokiConstants.UPLOAD_TYPE, "");
                                }
                            }

                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the request body as a query-string fragment for Uri parsing. A JSON object body with
     * at least one key becomes 'k=v&' pairs. Any other content type, an empty object or a parse
     * failure falls back to the raw body text. A null content type or body gives an empty string.
     */
    private String encodeBody(MediaType contentType, BytesRequestBody body) {
        if (contentType != null && body != null) {
            try {
                // JSON bodies are turned into query form so that Uri can read the fields
                if ("application/json; charset=utf-8".equals(contentType.toString())) {
                    JSONObject json = new JSONObject(new String(body.getBytes()));
                    if (json.length() > 0) {
                        JSONArray names = json.names();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < names.length(); i++) {
                            String name = names.optString(i);
                            // Example: {"rootId":5,"rootKind":"yc"} gives 'rootId=5&rootKind=yc&',
                            // with keys in the order names() returns them. The trailing '&' leaves
                            // an empty field that lookups by name never match.
                            sb.append(name).append("=").append(json.optString(name)).append("&");
                        }
                        return sb.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is the fallback for non-JSON types, an empty object and the caught parse error
            // alike.
            return new String(body.getBytes());
        } else {
            return "";
        }
    }

    /**
     * Sends the analytics reports after a successful response. Unlike trackRequest, it also uses
     * the parsed response JSON, which supplies a fallback comment id when the request carried
     * none. Most GET branches return after their report. The POST checks are separate ifs, so a
     * URL containing several fragments reports for each of them in order.
     */
    private void trackResponse(Request request, JSONObject response) {
        try {
            String url = request.url().toString();
            KGLog.d("拦截", url);

            String method = request.method();
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method) && method.equals("GET")) {
                Uri uri = Uri.parse(url);
                //评论删除
                if (url.indexOf("comments/delete") > 0) {
                    String source = uri.getQueryParameter("source");
                    String rootId = uri.getQueryParameter("rootId");
                    String rootKind = uri.getQueryParameter("rootKind");
                    String commentUserId = uri.getQueryParameter("commentUserId");//评论来自用户id
                    String replyId = uri.getQueryParameter("replyId");//回复id
                    String replyUserId = uri.getQueryParameter("replyUserId");//回复用户id
                    String commentId = uri.getQueryParameter("commentId");//评论id
                    KGLog.d(getKey(), "rootId:" + rootId + "     rootKind:" + rootKind + "     commentUserId:" + commentUserId + "     replyId:" + replyId + "     replyId:" + commentId + "     replyUserId:" + replyUserId);
                    if ("yc".equals(rootKind)||"fc".equals(rootKind)||"bz".equals(rootKind)) {
                        UmsReporter.getInstance().reportEventSixFlagCount(MyApplication.getContext(), rootId, rootKind, commentId, commentUserId, replyId, replyUserId, false, TextUtils.isEmpty(source) ? -1 : Integer.parseInt(source));
                    }
                    return;
                }
                //评论创建
                if (url.indexOf("comments/create") > 0) {
                    String source = uri.getQueryParameter("source");
                    String rootId = uri.getQueryParameter("rootId");
                    String rootKind = uri.getQueryParameter("rootKind");
                    String commentUserId = uri.getQueryParameter("commentUserId");//评论来自用户id
                    String replyId = uri.getQueryParameter("replyId");//回复id
                    String replyUserId = uri.getQueryParameter("replyUserId");//回复用户id
                    String commentId = uri.getQueryParameter("commentId");
                    KGLog.d(getKey(),
                            "source:" + source+ "     rootId:" + rootId + "     rootKind:" + rootKind + "     commentUserId:" + commentUserId + "     replyId:" + replyId + "     replyId:" + commentId + "     replyUserId:" + replyUserId);


                    // Creation reports with the flag true and also needs rootId to parse to a
                    // positive int.
                    if ("yc".equals(rootKind)||"fc".equals(rootKind)||"bz".equals(rootKind)) {
                        int gid = Integer.parseInt(rootId);
                        if (gid > 0) {
                            UmsReporter.getInstance().reportEventSixFlagCount(MyApplication.getContext(), rootId, rootKind, commentId, commentUserId, replyId, replyUserId, true, TextUtils.isEmpty(source) ? -1 : Integer.parseInt(source));
                        }
                    }
                    // Runs for every root kind, not just yc, fc and bz, unless the rootId parse
                    // above threw; reportCommentTarget decides which kinds produce an event.
                    reportCommentTarget(response, rootId, rootKind, commentId);

                    return;
                }
                //动态点赞
                if (url.indexOf("message/operateLike") > 0) {
                    // This like check has no return, so the URL goes on to the checks below.
                    Uri uri2 = Uri.parse(url);
                    String id = uri2.getQueryParameter("id");
                    StatisticsReporter.reportIvarEvent("动态", id, "", "");
                }
                //歌曲评论点赞
                if (url.indexOf("song/songcommentlike") > 0 && url.indexOf("song/songcommentlikecancel") < 0) {
                    Uri uri2 = Uri.parse(url);
                    String id = uri2.getQueryParameter("id");
                    StatisticsReporter.reportIvarEvent("歌曲评论", id, uri2.getQueryParameter("cid"),
                            StatisticsReporter.getTypeLabel(uri2.getQueryParameter("type")));
                }
                //动态评论点赞
                if (url.indexOf("comments/DynamicCommentLike") > 0) {
                    Uri uri2 = Uri.parse(url);
                    String id = uri2.getQueryParameter("id");
                    StatisticsReporter.reportIvarEvent("动态评论", id, uri2.getQueryParameter("cid"), "");
                }
                //歌曲评论点赞,取消点赞
                if (url.indexOf("song/songcommentlike") > 0
                        || url.indexOf("song/songcommentlikecancel") > 0) {
                    String id = uri.getQueryParameter("id");
                    String source = uri.getQueryParameter("type");
                    String commentId = uri.getQueryParameter("cid");
                    String commentUserId = uri.getQueryParameter("cuid");
                    // Covers both like and cancel. The type values 1, 2 and 3 map to yc, fc and
                    // bz, and the boolean is true for the cancel URL. Example: type=2 on
                    // songcommentlikecancel reports kind fc with true; type=4 reports nothing but
                    // still returns.
                    if ("1".equals(source) || "2".equals(source)
                            || "3".equals(source)) {
                        UmsReporter.getInstance().reportEventFourFlagCount(MyApplication.getContext(), id, source.equals("1") ? "yc" : source.equals("2") ? "fc" : source.equals("3") ? "bz" : "", commentId, commentUserId, url.indexOf("song/songcommentlikecancel") > 0, -1);
                    }
                    return;
                }
                //歌曲支持
                if (url.indexOf("song/supportsong") > 0) {
                    String id = uri.getQueryParameter("id");
                    String source = uri.getQueryParameter("type");
                    // The same 1/2/3 to yc/fc/bz mapping as above, reported as EventType.SUPPORT
                    // with -1 as the last argument.
                    if ("1".equals(source) || "2".equals(source)
                            || "3".equals(source)) {
                        UmsReporter.getInstance().reportEventConfigKey(MyApplication.getContext(), id, source.equals("1") ? "yc" : source.equals("2") ? "fc" : source.equals("3") ? "bz" : "", EventType.SUPPORT, -1);
                    }
                    return;
                }
                //歌单收藏
                if (url.indexOf("song/songlistcollectionadd") > 0) {
                    // There is no return after this collect report, so control goes on to the
                    // createsonglistsong check.
                    Uri uri2 = Uri.parse(url);
                    String id = uri2.getQueryParameter("id");
                    StatisticsReporter.reportCollectEvent("歌单", id, "");
                }
                //歌单添加歌曲
                if (url.indexOf("song/createsonglistsong") > 0) {
                    // songid holds comma-separated entries. The whole list goes to
                    // reportSongsWithSource with true, and each 'type$id' entry is also reported
                    // as a collect event.
                    String id = uri.getQueryParameter("id");
                    String songs = uri.getQueryParameter("songid");
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(songs)) {
                        List<Song> songList = AddDJSongFragment.parseSongs(songs);
                        if (songList != null && !songList.isEmpty()) {
                            UmsReporter.getInstance().reportSongsWithSource(MyApplication.getContext(), songList, id, true);
                        }
                    }
                    // This runs whether or not songs was empty. A null songs value throws here, and the
                    // exception is caught at the end of the method.
                    String[] ids = songs.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        // A check of indexOf > 0 skips entries without '$' or starting with it.
                        // split needs an escaped '$' because it takes a regex. Example:
                        // '1$123,2$456' reports ids 123 and 456 with the labels for types 1 and 2;
                        // '7$8$9' splits into three parts and is skipped.
                        if (ids[i].indexOf("$") > 0) {
                            String[] temp = ids[i].split("\\$");
                            if (temp.length == 2) {
                                StatisticsReporter.reportCollectEvent("歌曲", temp[1], StatisticsReporter.getTypeLabel(temp[0]));
                            }
                        }
                    }

                } else if (url.indexOf("song/deletesonglistsong") > 0) {
                    //歌单删除歌曲
                    String id = uri.getQueryParameter("id");
                    // Deletion reports the parsed songs with false and sends no collect events.
                    String songs = uri.getQueryParameter("songid");
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(songs)) {
                        List<Song> songList = AddDJSongFragment.parseSongs(songs);
                        if (songList != null && !songList.isEmpty()) {
                            UmsReporter.getInstance().reportSongsWithSource(MyApplication.getContext(), songList, id, false);
                        }
                    }
                }

            } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method) && method.equals("POST")) {
                //视频评论, 回复
                if (url.indexOf("vlog/comment") > 0 || url.indexOf("vlog/reply") > 0) {
                    // In this branch the body fields are joined to the URL with '&' rather than
                    // '?'.
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            Uri uri2 = Uri.parse(url + "&" + new String(body.getBytes()));
                            String id = uri2.getQueryParameter("vid");
                            String cid = uri2.getQueryParameter("cid");
                            // optJSONObject returns null when data is missing or not an object.
                            // That only matters when cid is empty, and then the resulting
                            // exception goes to the catch at the end.
                            JSONObject json = response.optJSONObject("data");
                            StatisticsReporter.reportCommentEvent("vlog", id,
                                    TextUtils.isEmpty(cid) ? json.optString("cid") : cid, "");
                        }
                    }
                }
                //视频评论点赞
                if (url.indexOf("vlog/like_comment") > 0) {
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            Uri uri2 = Uri.parse(url + "&" + new String(body.getBytes()));
                            String id = uri2.getQueryParameter("vid");
                            StatisticsReporter.reportIvarEvent("vlog评论", id,
                                    uri2.getQueryParameter("cid"), "");
                        }
                    }
                }
                //视频收藏
                if (url.indexOf("vlog/collect") > 0) {
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            Uri uri2 = Uri.parse(url + "&" + new String(body.getBytes()));
                            String id = uri2.getQueryParameter("vid");
                            StatisticsReporter.reportCollectEvent("vlog", id, "");
                        }
                    }
                }
                //歌单评论点赞
                if (url.indexOf("song/songlistcommentlike") > 0 && url.indexOf("song/songlistcommentlikecancel") < 0) {
                    // As with song comments, the cancel URL is kept out; the ids come from
                    // songListId and commentId in the body.
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            Uri uri2 = Uri.parse(url + "?" + new String(body.getBytes()));
                            String id = uri2.getQueryParameter("songListId");
                            StatisticsReporter.reportIvarEvent("歌单评论", id,
                                    uri2.getQueryParameter("commentId"), "");
                        }
                    }
                }
                //视频收藏
                if (url.indexOf("mv/collectOperate") > 0) {
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            Uri uri2 = Uri.parse(url + "?" + new String(body.getBytes()));
                            String id = uri2.getQueryParameter("mvId");
                            String type = uri2.getQueryParameter("type");
                            // Only type 3 is reported as a collect. A missing type makes equals
                            // throw, which ends the method.
                            if (type.equals("3")) {
                                StatisticsReporter.reportCollectEvent("视频", id, "");
                            }
                        }
                    }
                }
                //视频评论点赞
                if (url.indexOf("mv/CommentLikeOperate") > 0) {
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            Uri uri2 = Uri.parse(url + "?" + new String(body.getBytes()));
                            String id = uri2.getQueryParameter("mvId");
                            // A commentId from the body wins; otherwise the top-level id of the
                            // response JSON is used.
                            String cid = uri2.getQueryParameter("commentId");
                            StatisticsReporter.reportIvarEvent("视频评论", id,
                                    TextUtils.isEmpty(cid) ? response.optString("id") : cid, "");
                        }
                    }
                }
                //视频点赞
                if (url.indexOf("mv/LikeOpearate") > 0) {
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            Uri uri2 = Uri.parse(url + "?" + new String(body.getBytes()));
                            String id = uri2.getQueryParameter("mvId");
                            StatisticsReporter.reportIvarEvent("视频",
                                    id, "", "");
                        }
                    }
                }
                //视频评论
                if (url.indexOf("mv/CommentOpearate") > 0) {
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            Uri uri2 = Uri.parse(url + "?" + new String(body.getBytes()));
                            String id = uri2.getQueryParameter("mvId");
                            // Same fallback as the comment-like branch: the body's commentId, else
                            // the response's top-level id.
                            String cid = uri2.getQueryParameter("commentId");
                            StatisticsReporter.reportCommentEvent("视频", id,
                                    TextUtils.isEmpty(cid) ? response.optString("id") : cid, "");
                        }
                    }
                }
                // Mirrors the GET comment-creation branch, with the body merged into the query as
                // trackRequest does it.
                if (url.indexOf("comments/create") > 0) {//评论创建
                    if (request.body() != null && request.body() instanceof BytesRequestBody) {
                        BytesRequestBody body = (BytesRequestBody) request.body();
                        if (body != null) {
                            String encodedBody = encodeBody(request.body().contentType(), body);
                            Uri uri2;
                            if (url.indexOf("?") >= 0) {
                                uri2 = Uri.parse(url + "&" + encodedBody);
                            } else {
                                uri2 = Uri.parse(url + "?" + encodedBody);
                            }
                            String rootId = uri2.getQueryParameter("rootId");
                            String rootKind = uri2.getQueryParameter("rootKind");
                            String commentId = uri2.getQueryParameter("commentId");
                            String interceptorTag = uri2.getQueryParameter("interceptorTag");
                            String source = uri2.getQueryParameter("source");
                            String commentUserId = uri2.getQueryParameter("commentUserId");//评论来自用户id
                            String replyId = uri2.getQueryParameter("replyId");//回复id
                            String replyUserId = uri2.getQueryParameter("replyUserId");//回复用户id

                            KGLog.d(getKey(), "source:" + source+ "     rootId:" + rootId + "     rootKind:" + rootKind + "     commentUserId:" + commentUserId + "     replyId:" + replyId + "     replyId:" + commentId + "     replyUserId:" + replyUserId);
                            if ("yc".equals(rootKind)||"fc".equals(rootKind)||"bz".equals(rootKind)) {
                                int gid = Integer.parseInt(rootId);
                                if (gid > 0) {
                                    UmsReporter.getInstance().reportEventSixFlagCount(MyApplication.getContext(), rootId, rootKind, commentId, commentUserId, replyId, replyUserId, true, TextUtils.isEmpty(source) ? -1 : Integer.parseInt(source));
                                }
                            }
                            // As in the GET branch, this runs for every root kind unless the
                            // rootId parse threw.
                            reportCommentTarget(response, rootId, rootKind, commentId);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps rootKind to a comment event. yc, fc and bz all go out as '歌曲' with a third label per
     * kind, dynamicSongList as '歌单' and dynamicWord as '动态'; any other kind reports nothing. The
     * comment id falls back to the response's top-level id when the request had none. A null
     * rootKind throws from the string switch, and the caller's catch absorbs it.
     */
    private void reportCommentTarget(JSONObject response, String rootId, String rootKind, String commentId) {
        switch (rootKind) {
            case "yc":
                StatisticsReporter.reportCommentEvent("歌曲", rootId, TextUtils.isEmpty(commentId) ? response.optString("id") : commentId, "原创");
                break;
            case "fc":
                StatisticsReporter.reportCommentEvent("歌曲", rootId, TextUtils.isEmpty(commentId) ? response.optString("id") : commentId, "翻唱");
                break;
            case "bz":
                StatisticsReporter.reportCommentEvent("歌曲", rootId, TextUtils.isEmpty(commentId) ? response.optString("id") : commentId, "伴奏");
                break;
            case "dynamicSongList":
                StatisticsReporter.reportCommentEvent("歌单", rootId, TextUtils.isEmpty(commentId) ? response.optString("id") : commentId, "");
                break;
            case "dynamicWord":
                StatisticsReporter.reportCommentEvent("动态", rootId, TextUtils.isEmpty(commentId) ? response.optString("id") : commentId, "");
                break;
        }
    }


    /**
     * 需要拦截的请求
     */
    private boolean isTrackedRequest(Request request) {
        // Decides which responses intercept reads. It returns true when the URL contains any
        // listed fragment past index 0, and false otherwise or if reading the URL throws. Because
        // matching is by substring, 'song/songcommentlike' already accepts its cancel variant, and
        // the order of the checks never changes the result.
        try {
            String url = request.url().toString();
            if (url.indexOf("comments/delete") > 0) {//删除评论
                return true;
            }
            if (url.indexOf("songlist/AlbumCollect") > 0) {
                return true;
            }
            if (url.indexOf("song/songlistcollectionadd") > 0) {//歌单收藏
                return true;
            }
            if (url.indexOf("song/songlistcollectiondelete") > 0) {//取消歌单收藏
                return true;
            }
            if (url.indexOf("comments/create") > 0) {//创建评论
                return true;
            }
            if (url.indexOf("song/songlistcommentlikecancel") > 0) {//点赞取消
                return true;
            }
            if (url.indexOf("song/songlistcommentlike") > 0) {
                return true;
            }
            if (url.indexOf("mv/CommentLikeOperate") > 0) {//评论点赞
                return true;
            }
            if (url.indexOf("mv/CommentOpearate") > 0) {
                return true;
            }
            if (url.indexOf("mv/collectOperate") > 0) {
                return true;
            }
            if (url.indexOf("song/supportsong") > 0) {
                return true;//支持歌曲
            }
            if (url.indexOf("song/songcommentlike") > 0) {//歌曲评论点赞
                return true;
            }
            if (url.indexOf("song/songcommentlikecancel") > 0) {//取消歌曲评论点赞
                return true;
            }
            if (url.indexOf("song/createsonglistsong") > 0) {//歌单添加歌曲
                return true;
            }
            if (url.indexOf("song/deletesonglistsong") > 0) {//歌单删除歌曲
                return true;
            }
            if (url.indexOf("vlog/collect") > 0) {//视频收藏
                return true;
            }
            if (url.indexOf("vlog/like_comment") > 0) {//视频评论点赞
                return true;
            }
            if (url.indexOf("vlog/reply") > 0) {//评论多重评论
                return true;
            }
            if (url.indexOf("vlog/comment") > 0) {//评论多重评论
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after a caught exception, so a failure counts as untracked.
        return false;
    }
}
