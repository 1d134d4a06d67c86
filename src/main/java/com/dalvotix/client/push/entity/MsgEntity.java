package com.dalvotix.client.push.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A vendor push as it reaches the app (Huawei, OPPO, vivo, Xiaomi): message is the push's JSON
 * payload (what PushRouter opens), action the vendor entry it came through, msgid the message id
 * the payload carries (empty when it has none).
 */
public class MsgEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String message;
    private String action;
    private String msgid;

    public static MsgEntity build(String message, String action) {
        MsgEntity entity = new MsgEntity();
        entity.message = message;
        entity.action = action;
        entity.msgid = "";
        try {
            entity.msgid = new JSONObject(message).optString("msgId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getMsgid() {
        return msgid;
    }

    @Override
    public String toString() {
        return "MsgEntity{action=" + action + ", msgid=" + msgid + ", message=" + message + "}";
    }
}
