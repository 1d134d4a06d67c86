/*
 * Turns a JSON comment response into two lists of Comments: the newest comments and the hot ones.
 * Each fromPython overload reads the new_comments and hot_comments arrays and hands each array to
 * parseCommentList, which calls buildCommentsFromPy on every element to build one Comments with
 * its nested Replys. Both overloads always install non-null lists, so a missing array gives an
 * empty list rather than null. The getters return the live lists, so clear() and any outside edits
 * act on the same objects.
 */
package com.dalvotix.client.play.entity;

import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentEntity implements Serializable {
    /**
     * Starts as an empty list, but a setter can replace it with null, which is why the size and
     * empty checks test for null first.
     */
    private ArrayList<Comments> commentses = new ArrayList<>();
    private ArrayList<Comments> hotComments = new ArrayList<>();

    public ArrayList<Comments> getCommentses() {
        return commentses;
    }

    public void setCommentses(ArrayList<Comments> commentses) {
        this.commentses = commentses;
    }

    public ArrayList<Comments> getHotComments() {
        return hotComments;
    }

    public void setHotComments(ArrayList<Comments> hotComments) {
        this.hotComments = hotComments;
    }

    public int getCommentsSize() {
        return commentses == null ? 0 : commentses.size();
    }

    public int getHotCommentsSize() {
        return hotComments == null ? 0 : hotComments.size();
    }

    /**
     * Returns true when either list is null or empty, not only when both are; a response with hot
     * comments but no new ones still counts as empty.
     */
    public boolean isEmpty() {
        return commentses == null || getCommentses().size() <= 0 || hotComments == null || getHotComments().size() <= 0;
    }

    /**
     * Empties the lists in place, so a list a caller got earlier from a getter is emptied too.
     */
    public void clear() {
        if (commentses != null) {
            commentses.clear();
        }
        if (hotComments != null) {
            hotComments.clear();
        }
    }


    /**
     * Expects both arrays at the top level; a string that is not a JSON object throws
     * JSONException, while a missing or empty array only leaves that list empty.
     */
    public static CommentEntity fromPython(String string) throws JSONException{
        CommentEntity commentEntity = new CommentEntity();
        JSONObject objects = new JSONObject(string);
        ArrayList<Comments> commentses = new ArrayList<>();

        JSONArray commentsArr = objects.optJSONArray("new_comments");
        if(commentsArr != null && commentsArr.length() > 0){
            parseCommentList(commentses,commentsArr);
        }
        commentEntity.setCommentses(commentses);

        ArrayList<Comments> hotCommentses = new ArrayList<>();
        commentsArr = objects.optJSONArray("hot_comments");
        if(commentsArr != null && commentsArr.length() > 0){
            parseCommentList(hotCommentses,commentsArr);
        }
        commentEntity.setHotComments(hotCommentses);
        return commentEntity;
    }

    /**
     * Reads the arrays one level down, under data; if data is absent, both lists are set empty and
     * nothing throws.
     */
    public static CommentEntity fromPython(JSONObject jsonObject){
        CommentEntity commentEntity = new CommentEntity();

        JSONObject data = jsonObject.optJSONObject("data");

        ArrayList<Comments> commentses = new ArrayList<>();
        JSONArray commentsArr;
        if (data != null){
            commentsArr = data.optJSONArray("new_comments");
            if(commentsArr != null && commentsArr.length() > 0){
            parseCommentList(commentses,commentsArr);
        }
        commentEntity.setCommentses(commentses);
        }else {
            commentEntity.setCommentses(commentses);
        }

        ArrayList<Comments> hotCommentses = new ArrayList<>();
        if (data != null){
            commentsArr = data.optJSONArray("hot_comments");
            if(commentsArr != null && commentsArr.length() > 0){
                parseCommentList(hotCommentses,commentsArr);
            }
            commentEntity.setHotComments(hotCommentses);
        }else {
            commentEntity.setHotComments(hotCommentses);
        }
        return commentEntity;
    }

    /**
     * 遍历评论列表
     */
    private static void parseCommentList(ArrayList<Comments> commentses, JSONArray commentsArr) {
        // Appends in array order and does not clear the target first.
        for (int i = 0; i < commentsArr.length(); i++) {
            Comments comments = buildCommentsFromPy(commentsArr.optJSONObject(i));
            commentses.add(comments);
        }
    }

    public static Comments buildCommentsFromPy(JSONObject o){
        Comments comments = new Comments();
        // The root id is the second dash-separated part of boid, so "a-17-x" gives "17"; with
        // fewer than two parts, the root id stays unset.
        String s = o.optString("boid");
        String sArr[] = s.split("-");
        if (sArr.length >= 2) comments.setRootId(sArr[1]);

        comments.setContent(o.optString("content"));
        comments.setId(o.optString("cid"));
        comments.setIpRegion(o.optString("ip_region"));
        comments.setRepliesCount(o.optInt("reply_num", -1));
        comments.setNewRepliesCount(o.optInt("reply_num", -1));
        // A missing create_time reads as 0, and the distance to now is fixed at parse time, so it
        // does not update later.
        long time = o.optLong("create_time");
        comments.setCreateTime(DateUtil.twoDateDistance(MyApplication.getContext(), time, System.currentTimeMillis()));

        // Praise state is filled in only for a logged-in user with a positive id; when like_type
        // is 1, the comment's userId becomes that user's id, and the reply loop passes it on.
        if (MyApplication.getInstance().isLogin && UserApi.getUserId() > 0) {
            comments.setIsPraise(o.optInt("like_type") == 1);
            if (o.optInt("like_type") == 1) {
                comments.setUserId(String.valueOf(UserApi.getUserId()));
            }

        }
        comments.setPraiseCount(o.optInt("like_num"));
        comments.setRepliesCount(o.optInt("reply_num"));
        User user = GsonUtil.getInstall().fromJson(o.optString("user_info"), User.class);
        comments.setUser(user);

        JSONArray replys = o.optJSONArray("replies");
        if (replys != null && replys.length() > 0) {
            ArrayList<Replys> replysLists = new ArrayList<>();
            for (int k = 0; k < replys.length(); k++) {
                Replys reply = new Replys();
                JSONObject replyobj = replys.optJSONObject(k);
                reply.setComments_id(replyobj.optString("cid"), comments.getUserId());
                reply.setId(replyobj.optString("rid"));
                reply.setContent(replyobj.optString("content"));
                long replyTime = replyobj.optLong("create_time");
                reply.setCreateTime(DateUtil.twoDateDistance(MyApplication.getContext(), replyTime, System.currentTimeMillis()));
                User replyUser = GsonUtil.getInstall().fromJson(replyobj.optString("reply_user_info"), User.class);
                reply.setReplyUser(replyUser);
                // When reply_user_info does not parse to a User, the comment's author stands in as
                // the replied-to user.
                if (reply.getReplyUser() == null) {
                    reply.setReplyUser(comments.getUser());
                }
                User replyerUser = GsonUtil.getInstall().fromJson(replyobj.optString("user_info"), User.class);
                reply.setUser(replyerUser);
                reply.setUserID(replyobj.optInt("uid"));
                reply.setIpRegion(replyobj.optString("ip_region"));
                replysLists.add(reply);
            }
            comments.setReplys(replysLists);
        }
        return comments;
    }

}
