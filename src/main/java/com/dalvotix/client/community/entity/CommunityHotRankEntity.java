/*
 * Serializable ranking entry holding a user object, a user id, an int red_icon value and a
 * reputation value.
 */
package com.dalvotix.client.community.entity;

import com.google.gson.annotations.SerializedName;
import com.dalvotix.client.model.User;

import java.io.Serializable;

public class CommunityHotRankEntity implements Serializable{


    @SerializedName("user_info")
    private User user_info;
    private int red_icon;
    private int user_id;
    private int repute_value;

    public User getUser_info() {
        // Each call writes user_id into the stored User itself, so the returned user carries this
        // entry's id. user_info must be non-null.
        user_info.setId(user_id);
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public int getRed_icon() {
        return red_icon;
    }

    public void setRed_icon(int red_icon) {
        this.red_icon = red_icon;
    }

    public int getRepute_value() {
        return repute_value;
    }

    public void setRepute_value(int repute_value) {
        this.repute_value = repute_value;
    }
}
