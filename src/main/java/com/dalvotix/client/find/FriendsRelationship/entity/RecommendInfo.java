package com.dalvotix.client.find.FriendsRelationship.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recommended users of FriendsChain/RecommendNew (and of the feed's "可能感兴趣的人" card),
 * one DataBean a user, read with Gson.
 */
public class RecommendInfo implements Serializable {
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String uid;
        private String nickname;
        private String img;
        /** The user's note or real name, shown under the nickname. */
        private String realname;
        private int bigv;
        /** "1": a phone contact, "2": a Weibo friend, else a plain recommendation. */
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

        public String getRealname() {
            return realname;
        }

        public int getBigv() {
            return bigv;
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
