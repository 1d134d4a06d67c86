/*
 * Pages related messages and also sends or deletes comments. loadPage passes a String and an
 * Integer to NoticeApi with request code 325100. parseList turns the JSON array into Related
 * items, each holding a nested list of replies. sendMessage and deleteMessage each use their own
 * anonymous listener, with request codes 1 and 2. Both route network failures to handleError.
 */
package com.dalvotix.client.myhome.message.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedMessageList extends ListLogic<Related> {

    public RelatedMessageList(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadPage(Object... arg) {
        NoticeApi.getInstance().getRelatedMessagesOfKind(this, 325100, (String) arg[0], (Integer) arg[1], tag);
    }

    //    发送消息
    public void sendMessage(final Sendable sendable, String msg) {
        NoticeApi.getInstance().createComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int tag) {
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
                // The callback code depends on the sendable's runtime type: 1/2 for a Related and
                // 3/4 for any other Sendable. On success, both branches report the comment and
                // return the new "id", which is an empty string if the key is absent.
                if (sendable instanceof Related) {
                    if (result.isSuccess()) {
                        com.dalvotix.client.CircleEventReporter.reportCircleComment();
                        result.setReturnObject(response.optString("id"));
                        logicCallback(result, 1);
                    } else {
                        logicCallback(result, 2);
                    }
                } else {
                    if (result.isSuccess()) {
                        com.dalvotix.client.CircleEventReporter.reportCircleComment();
                        result.setReturnObject(response.optString("id"));
                        logicCallback(result, 3);
                    } else {
                        logicCallback(result, 4);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int tag) {
                // The tag is passed to handleError but not used there, so send failures get the
                // same codes as load failures.
                handleError(error, tag);
            }
        }, 1, sendable, msg, tag);
    }

    //删除消息
    public void deleteMessage(Deleteable deleteable){
        NoticeApi.getInstance().deleteComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int tag) {
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    // A delete reports 5 on success and 6 on failure.
                    logicCallback(result, 5);
                } else {
                    logicCallback(result, 6);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int tag) {
                handleError(error, tag);
            }
        },2,deleteable,null,tag);
    }

    @Override
    protected ArrayList<Related> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Related> relateds = new ArrayList<Related>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Related Related = new Related();
            // Each isNull guard skips the setter when the key is missing or holds JSON null, so
            // that field keeps its default.
            if (!obj.isNull("id")) Related.setId(obj.getString("id"));
            if (!obj.isNull("commentId")) Related.setCommentId(obj.getString("commentId"));
            if (!obj.isNull("content")) {
                Related.setContent(StringUtil.changeSign(obj.getString("content")));
                // Source is first set to the content, but it is overwritten with belongName near
                // the end of the loop.
                Related.setSource(Related.getContent());
            }
            if (!obj.isNull("createtime")) Related.setCreatetime(obj.getString("createtime"));
            if (!obj.isNull("user")) {
                // The user value is read as a string and parsed again into an object, which works
                // because getString turns a nested object into its JSON text.
                User user = SongParser.parseUser(new JSONObject(obj.getString("user")));
                Related.setUser(user);
                Related.setSourceUser(user);
            }
            // A missing category gives 0.
            Related.setCategory(obj.optInt("category"));
            if (!obj.isNull("BelongUser")) {
                Related.setBelongUser(SongParser.parseUser(new JSONObject(obj.getString("BelongUser"))));
            }
            if (!obj.isNull("belongId")) Related.setBelongId(obj.getString("belongId"));
            if (!obj.isNull("belongName")) Related.setBelongName(obj.getString("belongName"));
            if (!obj.isNull("belongFile")) Related.setBelongFile(obj.getString("belongFile"));
            if (!obj.isNull("belongCategory"))
                Related.setBelongCategory(obj.getString("belongCategory"));
            ArrayList<Replys> replyslist=new ArrayList<>();
            // A replies value of two characters or fewer, such as "[]", leaves the reply list
            // empty.
            if (!obj.isNull("replys") && obj.getString("replys").length()>2) {
                String reply=obj.getString("replys");
                JSONArray temp=new JSONArray(reply);
                for(int x=0;x<temp.length();x++){
                    JSONObject json2=temp.getJSONObject(x);
                    Replys replys=new Replys();
                    if (!json2.isNull("id")) replys.setId(json2.getString("id"));
                    if (!json2.isNull("content")) replys.setContent(StringUtil.changeSign(json2.getString("content")));
                    if (!json2.isNull("createTime")) replys.setCreateTime(json2.getString("createTime"));
                    if (!json2.isNull("user")) replys.setUser(SongParser.parseUser(new JSONObject(json2.getString("user"))));
                    if (!json2.isNull("replyUser")) replys.setReplyUser(SongParser.parseUser(new JSONObject(json2.getString("replyUser"))));
                    replys.setIpRegion(json2.optString("ip_region"));
                    replys.setComments_id(Related.getCommentId(),Related.getCommentUserId());
                    // Each reply takes its parent's root values, plus the reply author's id, or -1
                    // when the reply has no user.
                    replys.setRootId(Related.getRootId(),replys.getUser()!=null?replys.getUser().getId():-1);
                    replys.setRootKind(Related.getRootKind());
                    replyslist.add(replys);
                }
            }
            Related.setReplys(replyslist);
            // These lines override the earlier source user and source. The final source user is
            // BelongUser, which is null if that key was absent, and the final source is
            // belongName.
            Related.setSourceUser(Related.getBelongUser());
            Related.setSource(Related.getBelongName());
            relateds.add(Related);
        }
        return relateds;
    }

    private void handleError(VolleyError error, int tag) {
        // Server errors map to 32501 and network errors to 32502. Any other type falls to 32501
        // with a message that includes the type.
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 32501);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 32502);
                break;
            default:
                logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                break;
        }
    }

}
