/*
 * Data record for one private message: its id, creation timestamp, text and a state that setState
 * keeps within 0..2.
 */
package com.dalvotix.client.myhome.letter;

public class Letter {
    /**
     * 私信ID
     */
    private int letterId;

    /**
     * 私信创建时间戳
     */
    private long createTime;

    /**
     * 内容
     */
    private String content;

    /**
     * 私信状态，取值 0~2，超出范围时为 0
     */
    private int state;

    public Letter() {

    }

    public Letter(int id, long creatTime, String content, int state) {
        super();
        this.letterId = id;
        this.createTime = creatTime;
        this.content = content;
        this.state = state;
    }

    public int getLetterId() {
        return letterId;
    }

    public void setLetterId(int letterId) {
        this.letterId = letterId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    /**
     * Out-of-range values reset to 0 instead of failing: setState(5) and setState(-1) both store
     * 0, while setState(2) stores 2. The four-argument constructor stores state without this
     * check.
     */
    public void setState(int state) {
        if (state >= 0 && state <= 2) {
            this.state = state;
        } else {
            this.state = 0;
        }

    }

    @Override
    public String toString() {
        return "Letter [id=" + letterId + ", creatTime=" + createTime + ", content=" + content
                + ", state=" + state + "]";
    }

}
