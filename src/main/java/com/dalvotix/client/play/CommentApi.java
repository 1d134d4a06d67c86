/*
 * Builds parameter maps for the comment list, create and delete endpoints under AppConfig.BASE_URL
 * and sends them with ApiClient.requestApi. fetchComments also parses the returned data string
 * into Comments objects, each with its Replys, and appends them to the list the caller passes in;
 * the raw ApiResponse goes back to the caller either way. createComment URL-encodes the text and
 * adds reply fields only when replying to a user. deleteComment maps the generic CommentParams
 * getters onto the server's field names. The class holds no fields, so a new instance per call
 * behaves the same as a shared one.
 */
package com.dalvotix.client.play;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.util.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentApi {
    /**
     *
     * @description  获取对应歌曲对应歌曲的评论内容
     * @param comments
     * @param maxId  分页依据上一页面ID,第一页为0
     * @param limit  页面大小
     * @param rootId 对应歌曲ID
     * @param rootKind
     * @return
     * @throws com.zaltatro.framework.component.base.AppException
     * @throws org.json.JSONException
     * @throws com.dalvotix.client.exception.ServerException
     */
    public ApiResponse fetchComments(ArrayList<Comments> comments,
                                     String maxId, int limit, String rootId, String rootKind)
            throws AppException, JSONException, ServerException {
        final String url = AppConfig.BASE_URL + "comments/list";
        if (comments == null)
            comments = new ArrayList<Comments>();
        // LinkedHashMap keeps the parameters in the order they are put here.
        final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("maxId", maxId);
        params.put("limit", limit);
        params.put("rootId", rootId);
        params.put("rootKind", rootKind);
        params.put("fields", "ID,NN,I");

        final ApiResponse result = ApiClient.requestApi(url, params);
        // Parsing happens only for an ok response with non-empty data. That data is parsed as a
        // JSON array whose elements each carry a "comments" array.
        if (result.isOk() && result.getData() != null)
            if (result.getData().length() > 0) {
                final JSONArray list = new JSONArray(result.getData());
                for (int i = 0; i < list.length(); i++) {
                    final JSONObject obj = list.getJSONObject(i);
                    // The first element whose "comments" is missing or null ends parsing at once.
                    // Comments already added from earlier elements stay in the list.
                    if (obj.isNull("comments"))
                        return result;
                    String Ja = obj.getString("comments").toString();
                    JSONArray commentArray = new JSONArray(Ja);
                    for (int k = 0; k < commentArray.length(); k++) {
                        // Each entry is turned into text and parsed again into a JSONObject before
                        // its fields are read.
                        JSONObject commentObj = new JSONObject(commentArray.getString(k));
                        final Comments comment = new Comments();
                        if (!commentObj.isNull("id")) {
                            comment.setId(commentObj.getString("id"));
                        }
                        if (!commentObj.isNull("content")) {
                            comment.setContent(StringUtil
                                    .changeSign(commentObj.getString("content")));
                        }
                        // Every comment gets a replies list; it stays empty when "replys" is null
                        // or too short to hold an entry.
                        ArrayList<Replys> replys = new ArrayList<Replys>();
                        if (!commentObj.isNull("replys")) {
                            // A length of 2 or less skips text such as "[]" (length 2) without
                            // building a JSONArray.
                            if (commentObj.getString("replys").length() > 2) {
                                String replys_ = commentObj.getString("replys");
                                JSONArray replyArray = new JSONArray(replys_);
                                for (int i2 = 0; i2 < replyArray.length(); i2++) {
                                    JSONObject replyObj = replyArray.getJSONObject(i2);
                                    Replys replys1 = new Replys();
                                    // Each reply field is copied only when present and non-null,
                                    // so absent fields keep the Replys defaults.
                                    if (!replyObj.isNull("id")) {
                                        replys1.setId(replyObj.getString("id"));
                                    }
                                    if (!replyObj.isNull("content")) {
                                        replys1.setContent(StringUtil
                                                .changeSign(replyObj.getString("content")));
                                    }
                                    if (!replyObj.isNull("createTime")) {
                                        replys1.setCreateTime(replyObj
                                                .getString("createTime"));
                                    }
                                    // User objects go through the same text round trip and are
                                    // built by SongParser.parseUser.
                                    if (!replyObj.isNull("user")) {
                                        replys1.setUser(SongParser
                                                .parseUser((new JSONObject(replyObj
                                                        .getString("user")))));
                                    }
                                    if (!replyObj.isNull("replyUser")) {
                                        replys1.setReplyUser(SongParser
                                                .parseUser((new JSONObject(replyObj
                                                        .getString("replyUser")))));
                                    }
                                    // Links each reply back to its parent comment, using the
                                    // values the parent holds at this point.
                                    replys1.setComments_id(comment.getId(), comment.getCommentUserId());
                                    replys.add(replys1);
                                }
                            }
                        }
                        comment.setReplys(replys);
                        // Optional comment fields are set only when present and non-null, so
                        // absent ones keep the Comments defaults.
                        if (!commentObj.isNull("repliesCount")) {
                            comment.setRepliesCount(commentObj.getInt("repliesCount"));
                        }
                        if (!commentObj.isNull("createTime")) {
                            comment.setCreateTime(commentObj.getString("createTime"));
                        }
                        if (!commentObj.isNull("user")) {
                            comment.setUser(SongParser
                                    .parseUser((new JSONObject(commentObj
                                            .getString("user")))));
                        }
                        // Comments are appended in the server's order after any already in the
                        // list.
                        comments.add(comment);
                    }
                }
            }

        // Returned whether or not any comments were parsed; the parsed items are in the list that
        // was passed in.
        return result;
    }

    public ApiResponse createComment(ReplyParams params, int source) throws AppException,
            ServerException {

        // Sends both new comments and replies; the fields added below decide which one the request
        // is.
        final String url = AppConfig.BASE_URL + "comments/create";

        final LinkedHashMap<String, Object> params2 = new LinkedHashMap<>();
        params2.put("rootId", params.getRootId());
        params2.put("rootKind", params.getRootKind());
        params2.put("rootOwnerUserId", params.getRootOwnerUserId());
        params2.put("sign", params.getSign());
        // source is sent exactly as the caller passes it.
        params2.put("source", source);

        // Content is encoded with the one-argument URLEncoder.encode, which uses the platform
        // default charset.
        String urlEncodeContent;
        if (KGLog.isDebug()) {
            urlEncodeContent = URLEncoder.encode(params.getContent());
        } else {
            urlEncodeContent = URLEncoder.encode(params.getContent());
        }
        // Reply fields are added only when a comment id is set and the reply user has an id above
        // zero. A missing reply user, or one with id 0, makes this a top-level comment that
        // carries only the content.
        if (params.getCommentId() != null && params.getReplyUser() != null && params.getReplyUser().getId() > 0) {
            params2.put("commentId", params.getCommentId());
            params2.put("commentUserId", params.getCommentUserId());

            params2.put("replyUserId", params.getReplyUser().getId());
            params2.put("replyId", params.getReplyId());
            params2.put("content", urlEncodeContent);
        } else {
            params2.put("content", urlEncodeContent);
        }

        return ApiClient.requestApi(url, params2);
    }

    public ApiResponse deleteComment(CommentParams params)
            throws AppException, ServerException {

        final LinkedHashMap<String, Object> params2 = new LinkedHashMap<>();
        final String url = AppConfig.BASE_URL + "comments/delete";
        // A null or empty source id sends commentId "0"; otherwise the id is URL-decoded before it
        // is sent.
        if (params.getSourceId() != null && params.getSourceId().length() > 0) {
            params2.put("commentId", URLDecoder.decode(params.getSourceId()));
        } else {
            params2.put("commentId", "0");
        }
        // replyId and replyUserId are sent together, and only when a target id is present.
        if (params.getTargetId() != null && params.getTargetId().length() > 0) {
            params2.put("replyId", URLDecoder.decode(params.getTargetId()));
            params2.put("replyUserId", params.getTargetKind());
        }
        // The generic getters carry these server fields: flag is rootOwnerUserId, sourceKind is
        // commentUserId, bodyText is rootId and extraText is rootKind.
        params2.put("rootOwnerUserId", params.getFlag());
        params2.put("commentUserId", params.getSourceKind());
        params2.put("rootId", params.getBodyText());
        params2.put("rootKind", params.getExtraText());
        // The sign is URL-decoded before it is sent.
        params2.put("sign", URLDecoder.decode(params.getSignText()));

        // The result is returned unchanged; the log lines only record its message and, when ok,
        // its data.
        final ApiResponse result = ApiClient.requestApi(url, params2);
        KGLog.d("lcxx", result.getMessage() + "");
        if (result.isOk()) {
            KGLog.d("lcxx", result.getData() + "");
        }
        return result;
    }
}
