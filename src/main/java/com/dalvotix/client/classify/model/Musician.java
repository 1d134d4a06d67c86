/*
 * Holds one musician's profile as plain serializable fields and turns it into a User through
 * toUser. The getters and setters only read and write those fields.
 */
package com.dalvotix.client.classify.model;

import com.dalvotix.client.model.User;

import java.io.Serializable;

public class Musician implements Serializable {

    private int userId;
    private String nickName;
    private String image;
    private int Bigv;
    private int follow;
    private String Rq;
    private long createtime;
    private String memo;


    /**
     * 封装成User
     */
    public User toUser() {
        // Fields map across under different names: nickName becomes the user's name, image becomes
        // photo, userId becomes id and createtime becomes registTime.
        User user = new User();
        user.setId(this.userId);
        user.setName(nickName);
        user.setPhoto(image);
        user.setMemo(memo);
        user.setFollow(follow);
        user.setBigv(Bigv);

        // Rq is stored as text but User takes a long. Long.parseLong throws NumberFormatException
        // when Rq is null, empty, non-numeric or outside the long range, so toUser returns nothing
        // at all in those cases. For example, "1200" yields 1200L.
        user.setRq(Long.parseLong(this.getRq()));
        user.setRegistTime(createtime);
        return user;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getBigv() {
        return Bigv;
    }

    public void setBigv(int Bigv) {
        this.Bigv = Bigv;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public String getRq() {
        return Rq;
    }

    public void setRq(String rq) {
        this.Rq = rq;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
