package com.dalvotix.client.push.entity;

import java.io.Serializable;

/**
 * A push shown as a notification; it rides on the notification's intent to MainActivity as the
 * "push_data" extra, which opens the target by actionId. msgId identifies the message (the
 * notification id comes from its hash), object carries an extra value such as a room id.
 */
public class PushEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int actionId;
    private String title;
    private String content;
    private String msgId;
    private Serializable object;

    public PushEntity(int actionId, String title, String content, String msgId, Serializable object) {
        this.actionId = actionId;
        this.title = title;
        this.content = content;
        this.msgId = msgId;
        this.object = object;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }

    public Object getObject() {
        return object;
    }
}
