/*
 * Loads one comment with its replies through CommentDetailLoader.findComment and turns the
 * response's data object into a Comments model holding a Replys list. After the standard envelope
 * check, the listener copies the id, content, like count, time and region, and sets the liked
 * flag. It then parses the author, then each reply, linking every reply back to the comment's id
 * and author id. The caller's CommentCallback receives, through mainHandler, either the built
 * comment or a failure message. A failure comes from a missing data object, a non-success envelope
 * or a network error.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentLoader extends BaseLogic {


    private CommentLoader() {

    }

    private static class SingletonHolder {
        private static CommentLoader INSTANCE = new CommentLoader();
    }


    public static CommentLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * The 0 passed to findComment becomes its method argument, which HttpRequestHelper.request
     * receives along with tag.
     */
    public void loadComment(String commentId, String rootId, String rootKind, String tag, final CommentCallback callback) {
        CommentDetailLoader.getInstance().findComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                final LogicResult mResult = ResponseParser.getInstance().parseStandard(responseJson);
                if (mResult.isSuccess()) {
                    JSONObject oData = responseJson.optJSONObject("data");
                    if (oData == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed("数据为空");
                            }
                        });
                        return;
                    }
                    final Comments comment = new Comments();
                    comment.setId(oData.optString("commentId"));
                    // Comment content, like reply content below, goes through
                    // StringUtil.changeSign before it is stored.
                    comment.setContent(StringUtil.changeSign(oData.optString("content")));
                    comment.setPraiseCount(oData.optInt("likes"));
                    comment.setCreateTime(oData.optString("createtime"));
                    comment.setIpRegion(oData.optString("ip_region"));
                    // Only a liked value of exactly 1 marks the comment as praised. In that case
                    // the logged-in user's id from UserApi becomes the comment's userId; otherwise
                    // userId is left unset.
                    if (oData.optInt("liked") == 1) {
                        comment.setIsPraise(true);
                        comment.setUserId(String.valueOf(UserApi.getUserId()));
                    }
                    // The author is parsed before the replies, which link through getCommentUserId.
                    comment.setUser(SongParser.parseUser(oData.optJSONObject("user")));
                    ArrayList<Replys> list = new ArrayList<Replys>();
                    // optString on an array returns its JSON text, so an empty array "[]" has
                    // length 2 and is skipped, and so is a null or missing key. The comment then
                    // gets an empty list, never null.
                    if (!oData.isNull("replys") && oData.optString("replys").length() > 2) {
                        JSONArray array = oData.optJSONArray("replys");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject itemObj = array.optJSONObject(j);
                            Replys temp = new Replys();
                            temp.setId(itemObj.optString("id"));
                            temp.setContent(StringUtil.changeSign(itemObj.optString("content")));
                            temp.setCreateTime(itemObj.optString("createTime"));
                            temp.setUser(SongParser.parseUser(itemObj.optJSONObject("user")));
                            temp.setReplyUser(SongParser.parseUser(itemObj.optJSONObject("replyUser")));
                            temp.setComments_id(comment.getId(), comment.getCommentUserId());
                            // rootKind comes from the caller's argument, not from the response,
                            // for each reply and for the comment itself.
                            temp.setRootKind(rootKind);
                            temp.setIpRegion(itemObj.optString("ip_region"));
                            list.add(temp);
                        }
                    }
                    comment.setReplys(list);
                    comment.setRootKind(rootKind);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(comment);
                        }
                    });
                } else {
                    // CommentLoader.this.mainHandler is the same inherited field used without
                    // qualification above.
                    CommentLoader.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(mResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                CommentLoader.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(getCommonErrString(volleyError));
                    }
                });
            }
        }, 0, commentId, rootId, rootKind, tag);
    }

    public interface CommentCallback {
        void onSuccess(Comments comment);

        void onFailed(String message);
    }
}
