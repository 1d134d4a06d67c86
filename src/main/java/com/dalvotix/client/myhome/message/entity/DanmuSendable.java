/*
 * Wraps another Sendable, a Comments or Replys object, and adds the display fields user, content
 * and creation time. Every Sendable getter forwards to that wrapped object, so the wrapper can be
 * passed wherever a Sendable is expected, such as NoticeApi.createComment. The static from methods
 * are the usual way to build one: they first stamp the song's id and type onto the source as root
 * id and kind, then copy its display fields.
 */
package com.dalvotix.client.myhome.message.entity;

import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

/**
 * Description: 弹幕 转化类
 */

public class DanmuSendable implements SerializableMarker, Sendable {
    private User user;
    private String content;
    private String createTime;
    /**
     * The wrapped object that answers every Sendable getter. While it is null, the getters return
     * null, and getRootOwnerUserId returns 0.
     */
    private Sendable mSendable;

    public void setUser(User user) {
        this.user = user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Sendable getmSendable() {
        return mSendable;
    }

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public void setmSendable(Sendable sendable) {
        mSendable = sendable;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getRootId() {
        if (mSendable != null) {
            return mSendable.getRootId();
        }
        return null;
    }

    @Override
    public String getRootKind() {
        if (mSendable != null) {
            return mSendable.getRootKind();
        }
        return null;
    }

    @Override
    public String getCommentId() {
        if (mSendable != null) {
            return mSendable.getCommentId();
        }
        return null;
    }

    @Override
    public String getCommentUserId() {
        if (mSendable != null) {
            return mSendable.getCommentUserId();
        }
        return null;
    }

    @Override
    public String getReplyId() {
        if (mSendable != null) {
            return mSendable.getReplyId();
        }
        return null;
    }

    @Override
    public String getReplyUserId() {
        if (mSendable != null) {
            return mSendable.getReplyUserId();
        }
        return null;
    }

    /**
     * 0 is the fallback when nothing is wrapped. It is not read from any object.
     */
    @Override
    public int getRootOwnerUserId() {
        if (mSendable != null) {
            return mSendable.getRootOwnerUserId();
        }
        return 0;
    }

    /**
     * Returns null for a null comments. A non-null comments is changed in place: its root id
     * becomes the song id as a string, and its root kind becomes the song type.
     */
    public static DanmuSendable from(Comments comments, Song song) {
        if (comments == null) return null;
        comments.setRootId(String.valueOf(song.getId()));
        comments.setRootKind(song.getType());
        DanmuSendable sendable = new DanmuSendable();
        sendable.setmSendable(comments);
        sendable.setUser(comments.getUser());
        sendable.setContent(comments.getContent());
        sendable.setCreateTime(comments.getCreateTime());
        return sendable;
    }

    public static DanmuSendable from(Replys replys, Song song) {
        // A null replys or song returns null before the replys is changed.
        if (replys == null || song == null) return null;
        // This two-argument setRootId also passes the song's user id along with the root id.
        replys.setRootId(String.valueOf(song.getId()), song.getUserId());
        replys.setRootKind(song.getType());
        DanmuSendable sendable = new DanmuSendable();
        sendable.setmSendable(replys);
        sendable.setUser(replys.getUser());
        sendable.setContent(replys.getContent());
        sendable.setCreateTime(replys.getCreateTime());
        return sendable;
    }
}
