package com.dalvotix.client.find.FriendsRelationship.entity;

import java.io.Serializable;

/**
 * The binding state of FriendsChain/GetMsg: for the phone and for Weibo, whether it is bound
 * (status), the friends found there (friend) and their number (total). Read with Gson.
 */
public class FriendsNotifyInfo implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private BindBean mobile;
        private BindBean weibo;

        public BindBean getMobile() {
            return mobile;
        }

        public BindBean getWeibo() {
            return weibo;
        }
    }

    public static class BindBean implements Serializable {
        private int status;
        private String friend;
        private int total;

        public int getStatus() {
            return status;
        }

        public String getFriend() {
            return friend;
        }

        public int getTotal() {
            return total;
        }
    }
}
