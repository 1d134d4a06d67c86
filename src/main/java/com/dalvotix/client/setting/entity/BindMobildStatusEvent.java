/*
 * Event carrying a mobile number and whether it is now bound.
 */
package com.dalvotix.client.setting.entity;

public class BindMobildStatusEvent {
    public String mobile;
    public boolean isBind;

    public BindMobildStatusEvent(String mobile, boolean isBind) {
        this.mobile = mobile;
        this.isBind = isBind;
    }
}
