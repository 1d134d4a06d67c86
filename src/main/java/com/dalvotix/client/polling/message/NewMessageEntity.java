/*
 * Holds one message's id, owning id and creation time as a Serializable value, and offers static
 * helpers that store and read the last checked message time and id in preferences through
 * PrefsHelper. The instance fields and the static helpers do not touch each other. The preference
 * keys are "checkMsgTime" and "checkMsgID".
 */
package com.dalvotix.client.polling.message;

import android.content.Context;

import com.dalvotix.client.prefs.PrefsHelper;

import java.io.Serializable;

public class NewMessageEntity implements Serializable {
    private String messageId;
    private String belongId;
    private long createTime;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "NewMessageEntity{" +
                "id='" + messageId + '\'' +
                ", belongId='" + belongId + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * Returns what the latest saveCheckMsg call stored under "checkMsgTime".
     */
    public static String getCheckMsgTime(Context c) {
        return PrefsHelper.getString(c, "checkMsgTime");
    }

    /**
     * Writes both keys in two separate puts on each call, so the time and id read back later come
     * from the same call only when no other write ran between them.
     */
    public static void saveCheckMsg(Context c, String checkMsgTime, String checkMsgId) {
        PrefsHelper.putString(c, "checkMsgTime", checkMsgTime);
        PrefsHelper.putString(c, "checkMsgID", checkMsgId);
    }

    public static String getCheckMsgId(Context c) {
        return PrefsHelper.getString(c, "checkMsgID");
    }

}
