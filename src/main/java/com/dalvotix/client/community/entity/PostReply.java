/*
 * Holds one reply record: who wrote it (SrcUser), who it belongs to (BelongId, BelongUser), its
 * text, an optional recording string, its images and the full Post it concerns. Every member is a
 * plain field with a getter and setter, so nothing is derived or checked here.
 */
package com.dalvotix.client.community.entity;

import com.dalvotix.client.model.User;

import java.io.Serializable;
import java.util.ArrayList;

public class PostReply implements Serializable {
    private int Category;
    private String Content;
    private User SrcUser;
    private int BelongId;
    private User BelongUser;
    private String PostReplyContent;
    /**
     * Holds the full Post rather than just an id. Post is Serializable, so it is written along
     * with the reply.
     */
    private Post PostInfo;
    /**
     * Held as a long, while Post.setCreate_time takes an int.
     */
    private long CreateTime;
    private int OperationKind;
    /**
     * A boolean here, while Post keeps its IsNull as an int.
     */
    private boolean IsNull;
    private int CommentId;
    private int ID;
    /**
     * The recording is a single String here, unlike the RecordBean list on Post.
     */
    private String PostReplyRecord;
    /**
     * Declared as ArrayList rather than List, so the setter must be given that concrete type.
     */
    private ArrayList<PostImage> PostReplyImage;

    public int getCategory() {
        return Category;
    }

    public void setCategory(int category) {
        Category = category;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public User getSrcUser() {
        return SrcUser;
    }

    public void setSrcUser(User srcUser) {
        SrcUser = srcUser;
    }

    public int getBelongId() {
        return BelongId;
    }

    public void setBelongId(int belongId) {
        BelongId = belongId;
    }

    public User getBelongUser() {
        return BelongUser;
    }

    public void setBelongUser(User belongUser) {
        BelongUser = belongUser;
    }

    public String getPostReplyContent() {
        return PostReplyContent;
    }

    public void setPostReplyContent(String postReplyContent) {
        PostReplyContent = postReplyContent;
    }

    public Post getPostInfo() {
        return PostInfo;
    }

    public void setPostInfo(Post postInfo) {
        PostInfo = postInfo;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public int getOperationKind() {
        return OperationKind;
    }

    public void setOperationKind(int operationKind) {
        OperationKind = operationKind;
    }

    public boolean isIsNull() {
        return IsNull;
    }

    public void setIsNull(boolean isNull) {
        IsNull = isNull;
    }

    public int getCommentId() {
        return CommentId;
    }

    public void setCommentId(int commentId) {
        CommentId = commentId;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        ID = id;
    }

    public String getPostReplyRecord() {
        return PostReplyRecord;
    }

    public void setPostReplyRecord(String postReplyRecord) {
        PostReplyRecord = postReplyRecord;
    }

    public ArrayList<PostImage> getPostReplyImage() {
        return PostReplyImage;
    }

    public void setPostReplyImage(ArrayList<PostImage> postReplyImage) {
        PostReplyImage = postReplyImage;
    }
}
