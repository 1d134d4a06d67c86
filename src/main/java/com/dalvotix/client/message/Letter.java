/*
 * Serializable holder for one letter entry's id, nickname, picture string and status, which
 * callers fill and read through plain accessors.
 */
package com.dalvotix.client.message;

import java.io.Serializable;

public class Letter implements Serializable {
    private long id;
    private String nickname;
    private String pic;
    /**
     * getStatus returns -100 until setStatus is called, so -100 means no status was ever stored.
     */
    private int status = -100;
    private int extra = -100;
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return this.pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
