/*
 * Watches OkHttp calls to a fixed set of social endpoints (comments, likes, collections and
 * song-list edits) and, after a successful reply, turns the request's parameters into task uploads
 * and analytics events. intercept runs the call first and checks the URL with isReportable. It
 * then reads the body once and rebuilds it, so code further along can still read the text. Only
 * when the reply JSON has success true does it call reportRequest, which may start a comment task,
 * and then reportResponse, which logs through ActionLogger and UmsReporter. Each helper catches
 * every exception, so a bad parameter only cuts short the reports for that one call.
 */
package com.dalvotix.client.doki.net;

import android.net.Uri;
import android.text.TextUtils;

import com.asa.okvolley.body.BytesBody;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;
import com.dalvotix.client.ActionLogger;
import com.dalvotix.client.MyApplication;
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

import org.json.JSONObject;

public class DokiReportInterceptor extends KeyInterceptor {
    /**
     * The key is also used as the log tag in the reporting helpers below.
     */
    @Override
    public String getKey() {
        return "dokiTask";
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Reporting needs a reportable URL, a successful HTTP status, a body and a content type;
        // any other response is returned as it came.
        if (isReportable(request) && response.isSuccessful() && response.body() != null && response.body().contentType() != null) {
            MediaType contentType = response.body().contentType();
            String string = response.body().string();
            // the original body has been consumed, so it is rebuilt from the read text
            ResponseBody newBody = ResponseBody.create(contentType, string);
            // An empty body skips reporting, but the rebuilt body is still swapped in below.
            if (!TextUtils.isEmpty(string)) {
                try {
                    JSONObject json = new JSONObject(string);
                    // A reply whose success field is false or missing is not reported; a JSON
                    // parse error is caught and only printed.
                    if (json.optBoolean("success")) {
                        // reportRequest runs before reportResponse, so a task upload is started
                        // before the analytics calls.
                        reportRequest(response.request());
                        reportResponse(response.request(), json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This runs for every reportable response, including ones whose reporting was skipped,
            // because the original body has already been read.
            response = response.newBuilder().body(newBody).build();
        }
        return response;
    }

    /**
     * Only comment creation starts an upload: a GET on comments/create, or a POST to
     * mv/CommentOpearate with a form body. Each starts COMMENT_TASK for the owner of the item
     * commented on.
     */
    private void reportRequest(Request request) {
        try {
            String url = request.url().toString();
            String method = request.method();
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method) && method.equals("GET")) {
                // indexOf(...) > 0 needs the path text after the first character, which holds for
                // any full URL that contains it.
                if (url.indexOf("follow/create") > 0) {
                    String followUserId = Uri.parse(url).getQueryParameter("followuserid");
                    if (!TextUtils.isEmpty(followUserId)) {
                        Integer.parseInt(followUserId);
                    }
                } else if (url.indexOf("comments/create") > 0) {
                    Uri uri = Uri.parse(url);
                    String rootId = uri.getQueryParameter("rootId");
                    uri.getQueryParameter("source");
                    String rootKind = uri.getQueryParameter("rootKind");
                    String rootOwnerUserId = uri.getQueryParameter("rootOwnerUserId");
                    KGLog.d(getKey(), "rootId:" + rootId + "     rootKind:" + rootKind + "     rootOwnerUserId:" + rootOwnerUserId);
                    // Video comments take the owner from the owner parameter, and other kinds take
                    // it from rootOwnerUserId; a missing or non-numeric value throws
                    // NumberFormatException, which the outer catch absorbs, so no task starts.
                    if ("video".equals(rootKind)) {
                        int owner = Integer.parseInt(uri.getQueryParameter("owner"));
                        // An owner of zero or less starts no task.
                        if (owner > 0) {
                            BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), owner, DokiConstants.COMMENT_TASK, "");
                        }
                    } else {
                        int rootOwner = Integer.parseInt(rootOwnerUserId);
                        if (rootOwner > 0) {
                            BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), rootOwner, DokiConstants.COMMENT_TASK, "");
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method) && method.equals("POST")
                    && url.indexOf("mv/CommentOpearate") > 0 && request.body() != null && request.body() instanceof BytesBody) {
                BytesBody body = (BytesBody) request.body();
                if (body != null) {
                    // The form body is appended as a query string so that Uri can read its fields;
                    // a body of owner=42&x=1 yields owner 42. The bytes are decoded with the
                    // platform default charset.
                    String owner = Uri.parse(url + "?" + new String(body.getBytes())).getQueryParameter("owner");
                    KGLog.d(getKey(), "     owner" + owner);
                    int ownerId = Integer.parseInt(owner);
                    // This POST path starts the task without the positive-owner check the GET
                    // branch makes.
                    BackgroundSerivce.startDokiUploadTask(MyApplication.getContext(), ownerId, DokiConstants.COMMENT_TASK, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain substring match on the full URL against a fixed list, so a match inside the query
     * string also counts; an error while reading the URL falls back to false.
     */
    private boolean isReportable(Request request) {
        try {
            String url = request.url().toString();
            // Because these are substring checks, song/songlistcommentlike also matches its cancel
            // URL, and song/songcommentlike matches song/songcommentlikecancel.
            if (url.indexOf("comments/delete") > 0 || url.indexOf("songlist/AlbumCollect") > 0 || url.indexOf("song/songlistcollectionadd") > 0 || url.indexOf("song/songlistcollectiondelete") > 0 || url.indexOf("comments/create") > 0 || url.indexOf("song/songlistcommentlikecancel") > 0 || url.indexOf("song/songlistcommentlike") > 0 || url.indexOf("mv/CommentLikeOperate") > 0 || url.indexOf("mv/CommentOpearate") > 0 || url.indexOf("mv/collectOperate") > 0 || url.indexOf("song/supportsong") > 0 || url.indexOf("song/songcommentlike") > 0 || url.indexOf("song/songcommentlikecancel") > 0 || url.indexOf("song/createsonglistsong") > 0 || url.indexOf("song/deletesonglistsong") > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dispatches on method and URL. GET calls read their parameters from the URL, and POST calls
     * read them from the form body merged into a parsed Uri. The reply json supplies a fallback
     * comment id when the request carries none.
     */
    private void reportResponse(Request request, JSONObject json) {
        try {
            String url = request.url().toString();
            KGLog.d("", url);
            String method = request.method();
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method) && method.equals("GET")) {
                Uri uri = Uri.parse(url);
                if (url.indexOf("comments/delete") > 0) {
                    String source = uri.getQueryParameter("source");
                    String rootId = uri.getQueryParameter("rootId");
                    String rootKind = uri.getQueryParameter("rootKind");
                    String commentUserId = uri.getQueryParameter("commentUserId");
                    String replyId = uri.getQueryParameter("replyId");
                    String replyUserId = uri.getQueryParameter("replyUserId");
                    String commentId = uri.getQueryParameter("commentId");
                    KGLog.d(getKey(), "rootId:" + rootId + "     rootKind:" + rootKind + "     commentUserId:" + commentUserId + "     replyId:" + replyId + "     replyId:" + commentId + "     replyUserId:" + replyUserId);
                    if ("".equals(rootKind) || "".equals(rootKind) || "".equals(rootKind)) {
                        // The false flag marks a removal, against true in the create branch; a
                        // missing source becomes -1, and a non-numeric one throws into the outer
                        // catch.
                        UmsReporter.getInstance().reportEventSixFlagCount(MyApplication.getContext(), rootId, rootKind, commentId, commentUserId, replyId, replyUserId, false, !TextUtils.isEmpty(source) ? Integer.parseInt(source) : -1);
                    }
                } else if (url.indexOf("comments/create") > 0) {
                    String source = uri.getQueryParameter("source");
                    String rootId = uri.getQueryParameter("rootId");
                    String rootKind = uri.getQueryParameter("rootKind");
                    String commentUserId = uri.getQueryParameter("commentUserId");
                    String replyId = uri.getQueryParameter("replyId");
                    String replyUserId = uri.getQueryParameter("replyUserId");
                    String commentId = uri.getQueryParameter("commentId");
                    KGLog.d(getKey(), "source:" + source + "     rootId:" + rootId + "     rootKind:" + rootKind + "     commentUserId:" + commentUserId + "     replyId:" + replyId + "     replyId:" + commentId + "     replyUserId:" + replyUserId);
                    // Integer.parseInt(rootId) throws on a missing or non-numeric rootId, which
                    // ends the method before the ActionLogger switch runs.
                    if (("".equals(rootKind) || "".equals(rootKind) || "".equals(rootKind)) && Integer.parseInt(rootId) > 0) {
                        UmsReporter.getInstance().reportEventSixFlagCount(MyApplication.getContext(), rootId, rootKind, commentId, commentUserId, replyId, replyUserId, true, !TextUtils.isEmpty(source) ? Integer.parseInt(source) : -1);
                    }
                    // Switching on a null rootKind throws NullPointerException, and the outer
                    // catch then skips the comment log.
                    switch (rootKind) {
                        case "yc":
                            // When the request has no commentId, the id is taken from the reply
                            // JSON instead.
                            ActionLogger.logComment("", rootId, TextUtils.isEmpty(commentId) ? json.optString("") : commentId, "");
                            break;
                        case "fc":
                            ActionLogger.logComment("", rootId, TextUtils.isEmpty(commentId) ? json.optString("") : commentId, "");
                            break;
                        case "bz":
                            ActionLogger.logComment("", rootId, TextUtils.isEmpty(commentId) ? json.optString("") : commentId, "");
                            break;
                        case "dynamicSongList":
                            ActionLogger.logComment("", rootId, TextUtils.isEmpty(commentId) ? json.optString("") : commentId, "");
                            break;
                        case "dynamicWord":
                            ActionLogger.logComment("", rootId, TextUtils.isEmpty(commentId) ? json.optString("") : commentId, "");
                            break;
                        default:
                            break;
                    }
                } else {
                    if (url.indexOf("message/operateLike") > 0) {
                        ActionLogger.logLike("", uri.getQueryParameter(""), "", "");
                    }
                    // The cancel check keeps unlike requests from being logged as likes.
                    if (url.indexOf("song/songcommentlike") > 0 && url.indexOf("song/songcommentlikecancel") < 0) {
                        ActionLogger.logLike("", uri.getQueryParameter(""), uri.getQueryParameter(""), ActionLogger.typeToKind(uri.getQueryParameter("type")));
                    }
                    if (url.indexOf("comments/DynamicCommentLike") > 0) {
                        ActionLogger.logLike("", uri.getQueryParameter(""), uri.getQueryParameter(""), "");
                    }
                    // Song comment likes and their cancels go to the else branch below; every
                    // other URL here is checked for support, collection and song-list edits.
                    if (url.indexOf("song/songcommentlike") <= 0 && url.indexOf("song/songcommentlikecancel") <= 0) {
                        if (url.indexOf("song/supportsong") > 0) {
                            String songId = uri.getQueryParameter("");
                            String type = uri.getQueryParameter("type");
                            // Only type 1, 2 or 3 is reported; any other value, or a missing type,
                            // sends nothing.
                            if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
                                UmsReporter.getInstance().reportEventConfigKey(MyApplication.getContext(), songId, type.equals("1") ? "" : type.equals("2") ? "" : type.equals("3") ? "" : "", EventType.SONG_SUPPORT, -1);
                            }
                        } else {
                            if (url.indexOf("song/songlistcollectionadd") > 0) {
                                ActionLogger.logCollect("", uri.getQueryParameter(""), "");
                            }
                            if (url.indexOf("song/createsonglistsong") > 0) {
                                String targets = uri.getQueryParameter("");
                                String songIds = uri.getQueryParameter("songid");
                                // Both the target and the id list must be non-empty before
                                // AddDJSongFragment.parseSongs turns the ids into Song objects;
                                // the last argument is true here for adding and false in the
                                // delete branch.
                                if (!TextUtils.isEmpty(targets) && !TextUtils.isEmpty(songIds)) {
                                    List<Song> songs = AddDJSongFragment.parseSongs(songIds);
                                    if (songs != null && !songs.isEmpty()) {
                                        UmsReporter.getInstance().reportSongsWithSource(MyApplication.getContext(), songs, targets, true);
                                    }
                                }
                                // each entry has the form "kind$id"
                                for (String target : songIds.split(",")) {
                                    // indexOf > 0 skips entries that lack a $ or start with one,
                                    // and the length check drops entries with more than one $; for
                                    // example yc$123 logs id 123 with the kind typeToKind gives
                                    // for yc.
                                    if (target.indexOf("$") > 0) {
                                        String[] split = target.split("\\$");
                                        if (split.length == 2) {
                                            ActionLogger.logCollect("", split[1], ActionLogger.typeToKind(split[0]));
                                        }
                                    }
                                }
                            } else if (url.indexOf("song/deletesonglistsong") > 0) {
                                String targets = uri.getQueryParameter("");
                                String songIds = uri.getQueryParameter("songid");
                                if (!TextUtils.isEmpty(targets) && !TextUtils.isEmpty(songIds)) {
                                    List<Song> songs = AddDJSongFragment.parseSongs(songIds);
                                    if (songs != null && !songs.isEmpty()) {
                                        UmsReporter.getInstance().reportSongsWithSource(MyApplication.getContext(), songs, targets, false);
                                    }
                                }
                            }
                        }
                    } else {
                        String songId = uri.getQueryParameter("");
                        String type = uri.getQueryParameter("type");
                        String commentId = uri.getQueryParameter("");
                        String cuid = uri.getQueryParameter("cuid");
                        if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
                            // The boolean marks a cancel, and is found from the URL rather than
                            // from a parameter.
                            UmsReporter.getInstance().reportEventFourFlagCount(MyApplication.getContext(), songId, type.equals("1") ? "" : type.equals("2") ? "" : type.equals("3") ? "" : "", commentId, cuid, url.indexOf("song/songcommentlikecancel") > 0, -1);
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method) && method.equals("POST")) {
                // Each POST check below is independent, so a URL that matches several substrings
                // logs several events.
                if (url.indexOf("song/songlistcommentlike") > 0 && url.indexOf("song/songlistcommentlikecancel") < 0 && request.body() != null && request.body() instanceof BytesBody) {
                    BytesBody body = (BytesBody) request.body();
                    if (body != null) {
                        // As in reportRequest, the form body is merged into a Uri so its fields
                        // read like query parameters.
                        Uri uri = Uri.parse(url + "?" + new String(body.getBytes()));
                        ActionLogger.logLike("", uri.getQueryParameter("songListId"), uri.getQueryParameter("commentId"), "");
                    }
                }
                if (url.indexOf("mv/collectOperate") > 0 && request.body() != null && request.body() instanceof BytesBody) {
                    BytesBody body = (BytesBody) request.body();
                    if (body != null) {
                        Uri uri = Uri.parse(url + "?" + new String(body.getBytes()));
                        String targetId = uri.getQueryParameter("");
                        // Only type 3 is logged; a missing type makes equals throw
                        // NullPointerException, which ends reporting for this call.
                        if (uri.getQueryParameter("type").equals("3")) {
                            ActionLogger.logCollect("", targetId, "");
                        }
                    }
                }
                if (url.indexOf("mv/CommentLikeOperate") > 0 && request.body() != null && request.body() instanceof BytesBody) {
                    BytesBody body = (BytesBody) request.body();
                    if (body != null) {
                        Uri uri = Uri.parse(url + "?" + new String(body.getBytes()));
                        String targetId = uri.getQueryParameter("");
                        String commentId = uri.getQueryParameter("commentId");
                        // Falls back to the comment id in the reply when the form body carries
                        // none.
                        ActionLogger.logLike("", targetId, TextUtils.isEmpty(commentId) ? json.optString("") : commentId, "");
                    }
                }
                if (url.indexOf("mv/LikeOpearate") > 0 && request.body() != null && request.body() instanceof BytesBody) {
                    BytesBody body = (BytesBody) request.body();
                    if (body != null) {
                        ActionLogger.logLike("", Uri.parse(url + "?" + new String(body.getBytes())).getQueryParameter(""), "", "");
                    }
                }
                if (url.indexOf("mv/CommentOpearate") > 0 && request.body() != null && request.body() instanceof BytesBody) {
                    BytesBody body = (BytesBody) request.body();
                    if (body != null) {
                        Uri uri = Uri.parse(url + "?" + new String(body.getBytes()));
                        String targetId = uri.getQueryParameter("");
                        String commentId = uri.getQueryParameter("commentId");
                        // This logs a comment in addition to the COMMENT_TASK upload that
                        // reportRequest started for the same URL.
                        ActionLogger.logComment("", targetId, TextUtils.isEmpty(commentId) ? json.optString("") : commentId, "");
                    }
                }
                if (url.indexOf("comments/create") > 0 && request.body() != null && request.body() instanceof BytesBody) {
                    BytesBody body = (BytesBody) request.body();
                    if (body != null) {
                        Uri uri = Uri.parse(url + "?" + new String(body.getBytes()));
                        String rootId = uri.getQueryParameter("rootId");
                        String rootKind = uri.getQueryParameter("rootKind");
                        String commentId = uri.getQueryParameter("commentId");
                        uri.getQueryParameter("interceptorTag");
                        // Same fallback as above: without a commentId in the body, the reply JSON
                        // supplies the id.
                        ActionLogger.logComment("", rootId, TextUtils.isEmpty(commentId) ? json.optString("") : commentId, "");
                        if (!TextUtils.isEmpty(rootId) && !TextUtils.isEmpty(rootKind)
                                && !rootKind.equals("dynamicAlbum") && rootKind.equals("dynamicSongList")) {}
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
