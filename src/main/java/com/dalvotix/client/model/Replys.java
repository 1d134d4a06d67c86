/*
 * Holds one reply under a comment, with its id, text, time, author, replied-to user, and the root
 * object (id, kind, owner) the thread belongs to. The overridden getters expose these ids for
 * deleting or sending a reply. Text is normalized when set (a space is added after each emoji
 * match and whitespace runs are collapsed) and passed through two ToolUtils filters on every get,
 * which store their result back. replyState can no longer change once it is -1. Equality and
 * hashing use only the reply id.
 */
package com.dalvotix.client.model;

import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Expand;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ReplysView;

import java.io.Serializable;
import java.util.regex.Matcher;

public class Replys extends Expand implements Deleteable,Sendable,Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0; per the getter's doc, 0 means a comment on the item itself and 1 means a
     * comment on someone.
     */
    private int state = 0;
    /**
     * 评论id
     */
    private String comments_id;
    /**
     * 评论用户id
     */
    private String commentUserId;
    /** 回复id */
    private String id;
    private String mIpRegion;

    public void setIpRegion(String ipRegion){
        this.mIpRegion = ipRegion;
    }

    public String getIpRegion(){
       return mIpRegion;
    }

    private int UserID;
    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    private Sendable sendable;
    /** 回复内容 */
    private String content;
    /** 回复时间 */
    private String createTime;

    private int replyState;//回复状态，为 -1 时不再改变

    /** 回复用户 */
    private User user;
    /** 被回复用户 */
    private User replyUser;

    /**
     * Codes run from 0 to 3, so none of them is the -1 that setReplyState treats as final.
     */
    public static final int send_ser = 0;
    public static final int send_ing = 1;
    public static final int send_success = 2;
    /** 发送出现异常 */
    public static final int send_excetion = 3;

    public int getReplyState() {
        return replyState;
    }

    public void setReplyState(int replyState) {
        // After -1 is stored, every later call returns here, so setting -1 and then 2 leaves -1.
        if (this.replyState==-1) return;
        this.replyState = replyState;
    }

    public void setSendable(Sendable sendable) {
        this.sendable = sendable;
    }

    public Sendable getSendable() {
        return sendable;
    }

    private String rootId;

    @Override
    public String getRootId() {
        return rootId;
    }

    /**
     * Root id and owner are set together; there is no other setter for rootOwnerUserId.
     */
    public void setRootId(String rootId,int owner ) {
        this.rootId = rootId;
        this.rootOwnerUserId = owner;
    }

    private String rootKind;

    private String theReplyID;

    @Override
    public String getRootKind() {
        return rootKind;
    }

    public String getTheReplyID() {
        return theReplyID;
    }

    public void setTheReplyID(String theReplyID) {
        this.theReplyID = theReplyID;
    }

    private int rootOwnerUserId;//根对象拥有者

    @Override
    public int getRootOwnerUserId() {
        return rootOwnerUserId;
    }

    @Override
    public String getCommentId() {
        return comments_id;
    }

    @Override
    public String getCommentUserId() {
        return commentUserId;
    }

    @Override
    public String getReplyId() {
        return id;
    }

    @Override
    public String getReplyUserId() {
        // Needs user to be set, otherwise calling getId throws a NullPointerException; the id
        // becomes a String by concatenation with "".
        return user.getId() + "";
    }

    /**
     * 要删除或回复的类型
     * <p/>
     * 动态：A; <br>
     * 帖子：P; <br>
     * 系统消息以外的消息：C; <br>
     * 系统消息：S; <br>
     * 作品：W.
     */
    public void setRootKind(String rootKind) {
        this.rootKind = rootKind;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    /**
     * 0 评论本身 ； 1 评论某人
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getComments_id() {
        return comments_id;
    }

    /**
     * Comment id and commenting user id are always set as a pair; getCommentId and getComments_id
     * read the same field.
     */
    public void setComments_id(String comments_id,String userId) {
        this.comments_id = comments_id;
        this.commentUserId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        // Skips null and empty text; the filtered result replaces the field, so each call filters
        // text that was already filtered.
        if(content!=null && content.length()>0){
            content = ToolUtils.stringFilter(content);
            content = ToolUtils.stringFile(content);
        }
        return content;
    }

    public void setContent(String content) {
        // Throws NullPointerException on null content. The matcher scans the original text, but
        // each replace touches every copy of the match, so a token T found twice becomes "T  T  "
        // before the next step.
        Matcher matcher = ReplysView.EMOJI_PATTERN.matcher(content);
        while(matcher.find()){
            content= content.replace(matcher.group(), matcher.group() + " ");
        }
        // Collapses any run of two or more whitespace characters, newlines included, to one space,
        // so "T  T  " ends as "T T ".
        content = content.replaceAll("\\s{2,}", " ");
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Replys replys = (Replys) o;

        // Only ids are compared, so two replies with the same id are equal even when their text
        // differs, and two null ids count as equal.
        if (id != null ? !id.equals(replys.id) : replys.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Reads the raw content field, so the getContent filtering is not applied here.
        return "Replys{" +
                "state=" + state +
                ", comments_id='" + comments_id + '\'' +
                ", commentUserId='" + commentUserId + '\'' +
                ", id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", createTime='" + createTime + '\'' +
                ", user=" + user +
                ", replyUser=" + replyUser +
                ", rootId='" + rootId + '\'' +
                ", rootKind='" + rootKind + '\'' +
                ", replyState=" + replyState +
                ", UserID=" + UserID +
                ", sendable=" + sendable +
                '}';
    }
}
