package com.dalvotix.client.myhome.message.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages left on a user's message board (guest book), a page at a time, with replying to
 * them and deleting them. Pages come back as the list results of ListLogic (32500 and the
 * others). A reply to a message answers 1 (sent) or 2 (failed), a reply to a reply 3 or 4; a
 * delete answers 5 or 6. The return object of a reply answer is the id of the message the reply
 * belongs to.
 */
public class MessagePresenter extends ListLogic<Comments> {

    public MessagePresenter(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * The page after the message with id lastId ("0" for the first page), pageSize messages, of
     * the board of userId with the given root kind ("guestBook").
     */
    public void loadMessages(String lastId, int pageSize, String userId, String rootKind) {
        MyHomeApi.getInstance().getComments(this, lastId, pageSize, userId, rootKind, 325100, tag);
    }

    public void sendReply(final Sendable target, String message, final Replys reply) {
        final boolean toComment = target instanceof Comments;
        NoticeApi.getInstance().createComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                result.setReturnObject(target.getCommentId());
                if (result.isSuccess()) {
                    AppTaskManager.refreshTasks();
                    reply.setId(json.optString("id"));
                    reply.setState(2);
                    logicCallback(result, toComment ? 1 : 3);
                } else {
                    reply.setState(3);
                    logicCallback(result, toComment ? 2 : 4);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                reply.setState(3);
                LogicResult result = new LogicResult();
                result.setReturnObject(target.getCommentId());
                result.setMessage(getCommonErrString(error));
                logicCallback(result, toComment ? 2 : 4);
            }
        }, 1, target, message, tag);
    }

    public void delete(Deleteable target) {
        NoticeApi.getInstance().deleteComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                logicCallback(result, result.isSuccess() ? 5 : 6);
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                logicCallback(getCommonErrString(error), 6);
            }
        }, 0, target, null, tag);
    }

    /**
     * "data" is an array of groups, each holding its messages under "comments"; the messages of
     * all groups make the page. Each message has id, content, createTime, repliesCount, user and
     * its replies under "replys" (id, content, createTime, user, replyUser).
     */
    @Override
    protected ArrayList<Comments> parseList(String data, LogicResult logicResult) throws JSONException {
        ArrayList<Comments> list = new ArrayList<>();
        if (data == null || data.length() <= 2) {
            return list;
        }
        JSONArray groups = new JSONArray(data);
        for (int i = 0; i < groups.length(); i++) {
            JSONArray comments = groups.getJSONObject(i).optJSONArray("comments");
            if (comments == null) {
                continue;
            }
            for (int k = 0; k < comments.length(); k++) {
                list.add(parseComment(comments.getJSONObject(k)));
            }
        }
        return list;
    }

    private Comments parseComment(JSONObject json) {
        Comments comment = new Comments();
        comment.setId(json.optString("id"));
        comment.setContent(StringUtil.changeSign(json.optString("content")));
        comment.setCreateTime(json.optString("createTime"));
        comment.setRepliesCount(json.optInt("repliesCount"));
        if (json.optJSONObject("user") != null) {
            comment.setUser(SongParser.parseUser(json.optJSONObject("user")));
        }
        ArrayList<Replys> replys = new ArrayList<>();
        JSONArray array = json.optJSONArray("replys");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Replys reply = new Replys();
                reply.setId(item.optString("id"));
                reply.setContent(StringUtil.changeSign(item.optString("content")));
                reply.setCreateTime(item.optString("createTime"));
                if (item.optJSONObject("user") != null) {
                    reply.setUser(SongParser.parseUser(item.optJSONObject("user")));
                }
                if (item.optJSONObject("replyUser") != null) {
                    reply.setReplyUser(SongParser.parseUser(item.optJSONObject("replyUser")));
                }
                reply.setComments_id(comment.getId(), comment.getCommentUserId());
                replys.add(reply);
            }
        }
        comment.setReplys(replys);
        return comment;
    }
}
