package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * One withdrawal of the withdrawal log, parsed with Gson: when (seconds), the amount, the state
 * code with its text, and the remark.
 */
public class WithdrawalsEntity implements Serializable {
    private long addTime;
    private String money;
    private int status;
    private String statusText;
    private String remark;

    public long getAddTime() {
        return addTime;
    }

    public String getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getRemark() {
        return remark;
    }
}
