/*
 * Holds integer message fields: what, arg1 and arg2 can be set and read, either through the
 * three-argument constructor or through setters. command, type, subType, count, target, flag and
 * messageId can only be set here.
 */
package com.dalvotix.client.myhome.message.event;

public class MessageEvent {
    private int what;
    private int arg1;
    private int arg2;
    private int command;
    private int type;
    private int subType;
    private int count;
    private int target;
    private int flag;
    private int messageId;

    /**
     * Leaves every field at 0 until a setter assigns it.
     */
    public MessageEvent() {

    }

    public MessageEvent(int what, int arg1, int arg2) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    /**
     * No getter for this field or for those below is declared in this class.
     */
    public void setCommand(int command) {
        this.command = command;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
