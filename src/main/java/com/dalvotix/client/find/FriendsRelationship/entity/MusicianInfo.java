/*
 * Holds the parsed answer listing recommended musicians, one entry a user, where only the follow
 * state can change after parsing, so a follow or unfollow can be shown without reloading.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recommended musicians of FriendsChain/GetMusician. One DataBean a user, read with Gson.
 */
public class MusicianInfo implements Serializable {
    /**
     * Null when the answer has no data field, since Gson leaves a missing field unset.
     */
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String uid;
        private String nickname;
        private String img;
        private int bigv;
        private String intro;
        /** 1 when the signed-in user follows this user, else 0. */
        private int status;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getImg() {
            return img;
        }

        public int getBigv() {
            return bigv;
        }

        public String getIntro() {
            return intro;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The only setter of the entry, so the row's follow state can be updated in place.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
