/*
 * Fetches and manages the related notices shown to a user: comments, each with nested replies.
 * requestRelatedPage starts a paged fetch through NoticeApi with this object as the listener.
 * parseResponse turns the response array into Related models, each carrying a list of Replys
 * linked back to it. sendReply posts a reply through VlogApi or NoticeApi depending on the root
 * kind, and deleteItem removes a comment or reply. Both report to the shared callback with numeric
 * result codes, and transport errors go through showError.
 */
package com.dalvotix.client.myhome.message.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.R;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.vlog.VlogApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关消息管理类
 * 
 * 
 */
public class RelatedManageList extends ListLogic<Related> {

    public RelatedManageList(String tag, LogicCallback callback) {
        super(tag, callback);
    }
    
    /**
     * param[0] must be a String and param[1] an Integer; otherwise the casts throw before the
     * request is sent.
     */
    public void requestRelatedPage(Object...param){
        NoticeApi.getInstance().getRelatedMessages(this, 325100, (String)param[0],(Integer)param[1], tag);
    }

    @Override
    protected ArrayList<Related> parseResponse(String data, LogicResult reuslt) throws JSONException {
        ArrayList<Related> list = new ArrayList<Related>();
        JSONArray array = new JSONArray(data);
        // Each array element must be a JSON object, because getJSONObject throws otherwise and the
        // whole page fails to parse. Missing or null keys just leave that field unset.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Related model = new Related();
            if (!o.isNull("id")) {
                model.setId(o.getString("id"));
            }
            if (!o.isNull("commentId")) {
                model.setCommentId(o.getString("commentId"));
            }
            if (!o.isNull("content")) {
                // StringUtil.changeSign is applied to the comment text here and to each reply's
                // content below.
                model.setContent(StringUtil.changeSign(o.getString("content")));
                model.setSource(model.getContent());
            }
            if (!o.isNull("createtime")) {
                model.setCreatetime(o.getString("createtime"));
            }
            if (!o.isNull("user")) {
                // getString turns the user value into text, so it is reparsed whether the server
                // sends a nested object or a JSON-encoded string.
                User user = SongParser
                        .parseUser(new JSONObject(o.getString("user")));
                model.setUser(user);
                model.setSourceUser(user);
            }
            // optInt yields 0 when category is absent, and optString below yields an empty type.
            model.setCategory(o.optInt("category"));
            if (!o.isNull("BelongUser")) {
                model.setBelongUser(SongParser.parseUser(new JSONObject(o
                        .getString("BelongUser"))));
            }
            if (!o.isNull("belongId")) {
                model.setBelongId(o.getString("belongId"));
            }
            if (!o.isNull("belongName")) {
                model.setBelongName(o.getString("belongName"));
            }
            if (!o.isNull("belongFile")) {
                model.setBelongFile(o.getString("belongFile"));
            }
            if (!o.isNull("belongCategory")) {
                model.setBelongCategory(o.getString("belongCategory"));
            }
            model.setType(o.optString("type"));
            ArrayList<Replys> replyList = new ArrayList<Replys>();
            // Replies are parsed only when replys is present and its text is longer than two
            // characters. "[]" has length 2, so an empty array leaves replyList empty and no
            // JSONArray is built.
            if (!o.isNull("replys")) {
                String replys = o.getString("replys");
                if (replys.length() > 2) {
                    JSONArray replyArray = new JSONArray(replys);
                    for (int j = 0; j < replyArray.length(); j++) {
                        JSONObject replyObject = replyArray.getJSONObject(j);
                        Replys replyInfo = new Replys();
                        if (!replyObject.isNull("id")) {
                            replyInfo.setId(replyObject.getString("id"));
                        }
                        if (!replyObject.isNull("content")) {
                            replyInfo.setContent(StringUtil.changeSign(replyObject.getString("content")));
                        }
                        if (!replyObject.isNull("createTime")) {
                            replyInfo.setCreateTime(replyObject
                                    .getString("createTime"));
                        }
                        if (!replyObject.isNull("user")) {
                            replyInfo.setUser(SongParser
                                    .parseUser(new JSONObject(replyObject
                                            .getString("user"))));
                        }
                        if (!replyObject.isNull("replyUser")) {
                            replyInfo.setReplyUser(SongParser
                                    .parseUser(new JSONObject(replyObject
                                            .getString("replyUser"))));
                        }
                        replyInfo
                                .setIpRegion(replyObject.optString("ip_region"));
                        // Each reply is linked to its parent through the parent's comment id,
                        // comment user id, root id and root kind. All of these are read from the
                        // model after its own fields were set above.
                        replyInfo.setComments_id(model.getCommentId(),
                                model.getCommentUserId());
                        // When the reply has no user, -1 is passed in place of the user id.
                        replyInfo.setRootId(model.getRootId(),replyInfo.getUser()!=null?replyInfo.getUser().getId():-1);
                        replyInfo.setRootKind(model.getRootKind());
                        replyList.add(replyInfo);
                    }
                }
            }
            // An empty list, not null, is stored when there are no replies.
            model.setReplys(replyList);
            model.setSourceUser(model.getBelongUser());
            model.setSource(model.getBelongName());
            list.add(model);
        }
        return list;
    }

    /**
     * Maps a Volley error type to a message and a code. SERVER gives the server_err string with
     * 32501, NETWORK gives the other_net_err string with 32502, and any other type gives a text
     * that embeds the type name, also with 32501.
     */
    private void showError(VolleyError error, int requestId) {
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 32501);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 32502);
                break;
            default:
                logicCallback("出现了一个错误:类型为:"+error.getType(), 32501);
                break;
        }
    }
    
    /**
     * Posts a reply and reports through the shared callback. Codes 1 and 2 mean success and
     * failure when sendable is a Related, and 3 and 4 otherwise. On success the comment event is
     * reported and the new id becomes the result's return object.
     */
    public void sendReply(final Sendable sendable, String content) {
        // getRootKind must be non-null, because equals is called on it. Only the exact value vlog
        // takes the VlogApi branch; every other kind goes to NoticeApi.
        if(sendable.getRootKind().equals("vlog")){
            VlogApi.getInstance().replyComment(sendable.getRootOwnerUserId(), sendable.getRootId(), content, sendable.getCommentId(), sendable.getReplyId(), 1, tag, new JsonResponseListener2() {
                
                @Override
                public void onResponseJson(JSONObject response, int id) {
                    LogicResult result = ResponseParser.getInstance().parseStandard(response);
                    if (sendable instanceof Related) {
                        if (result.isSuccess()) {
                            CircleEventReporter.reportCircleComment();
                            // In this branch a Related's new id is read from data.rid, while every
                            // other success path reads the top-level id field.
                            result.setReturnObject(response.optJSONObject("data").optString("rid"));
                            logicCallback(result, 1);
                        } else {
                            logicCallback(result, 2);
                        }
                    } else {
                        if (result.isSuccess()) {
                            CircleEventReporter.reportCircleComment();
                            result.setReturnObject(response.optString("id"));
                            logicCallback(result, 3);
                        } else {
                            logicCallback(result, 4);
                        }
                    }
                }
                
                @Override
                public void onErrorResponse(VolleyError error, int id) {
                    showError(error, id);
                }
            });
        }else{

            // Here the whole sendable is passed to NoticeApi, whereas the vlog branch passes each
            // id separately.
            NoticeApi.getInstance().createComment(new JsonResponseListener2() {

                        @Override
                        public void onResponseJson(JSONObject response, int requestId) {
                            LogicResult result = ResponseParser.getInstance().parseStandard(response);
                            if (sendable instanceof Related) {
                                if (result.isSuccess()) {
                                    CircleEventReporter.reportCircleComment();
                                    result.setReturnObject(response.optString("id"));
                                    logicCallback(result, 1);
                                } else {
                                    logicCallback(result, 2);
                                }
                            } else {
                                if (result.isSuccess()) {
                                    CircleEventReporter.reportCircleComment();
                                    result.setReturnObject(response.optString("id"));
                                    logicCallback(result, 3);
                                } else {
                                    logicCallback(result, 4);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error, int requestId) {
                            showError(error, requestId);
                        }
                    } , 1, sendable, content, tag);
        }
    }

    /**
     * 删除评论或者回复
     * 
     * @param deleteable
     */
    public void deleteItem(Deleteable deleteable) {
        // Success reports code 5 and failure code 6; the Deleteable is passed whole, with null
        // content.
        NoticeApi.getInstance().deleteComment(new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject response, int requestId) {
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    logicCallback(result, 5);
                } else {
                    logicCallback(result, 6);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                // Transport errors use the same mapping as sendReply, so callers see 32501 or
                // 32502 rather than 5 or 6.
                showError(error, requestId);
            }
        } , 2, deleteable, null, tag);
    }


}
