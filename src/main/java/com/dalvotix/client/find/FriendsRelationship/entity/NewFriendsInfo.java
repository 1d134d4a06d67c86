package com.dalvotix.client.find.FriendsRelationship.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The newly registered friends of FriendsChain/GetNewFriends. One DataBean a user, read with Gson.
 */
public class NewFriendsInfo implements Serializable {
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String uid;
        private String nickname;
        private String img;
        private int bigv;
        private String realname;
        /** "1": a phone contact, "2": a Weibo friend. */
        private String source;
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

        public String getRealname() {
            return realname;
        }

        public String getSource() {
            return source;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
