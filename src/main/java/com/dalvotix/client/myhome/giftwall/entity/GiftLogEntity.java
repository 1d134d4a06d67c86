package com.dalvotix.client.myhome.giftwall.entity;

import com.dalvotix.client.model.User;
import java.io.Serializable;

/**
 * One sent or received gift of the gift log, parsed with Gson: the gift image, count, coin kind
 * (1 gold beans, 2 beans), when, and the other user.
 */
public class GiftLogEntity implements Serializable {
    private String image1;
    private int num;
    private int coin_type;
    private String add_time;
    private User user;

    public String getImage1() {
        return image1;
    }

    public int getNum() {
        return num;
    }

    public int getCoin_type() {
        return coin_type;
    }

    public String getAdd_time() {
        return add_time;
    }

    public User getUser() {
        return user;
    }
}
