/*
 * A chat message entity that extends LogicResult and carries a single integer type, 501 unless a
 * caller sets another value.
 */
package com.dalvotix.client.live_audio.entity;

import com.jalratia.wsing.base.LogicResult;

public class BaseChatMsgEntity extends LogicResult {
    private int type = 501;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static BaseChatMsgEntity getUIGeter(int code, Object obj) {
        return null;
    }
}
