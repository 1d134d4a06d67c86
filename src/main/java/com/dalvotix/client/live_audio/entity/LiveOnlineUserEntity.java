/*
 * Holds an online-user response: a count plus two lists of the nested ListBean rows, named list
 * and admin. Each ListBean stores admin, mobile, star, level and id values as ints, plus nickname
 * and userlogo Strings. The class only stores what is set, and count is a separate field that is
 * not computed from either list.
 */
package com.dalvotix.client.live_audio.entity;

import java.util.List;

public class LiveOnlineUserEntity {

    private int count;
    private List<ListBean> list;
    private List<ListBean> admin;


    /**
     * Returns the admin list typed as List<?>, so callers can read its elements only as Object and
     * cannot add to it without a cast.
     */
    public List<?> getAdmin() {
        return admin;
    }

    public int getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setAdmin(List<ListBean> admin) {
        this.admin = admin;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * The nested class is static, so rows can be created without an enclosing LiveOnlineUserEntity
     * instance.
     */
    public static class ListBean {

        private int admin;
        private int mobile;
        private String nickname;
        private int richlevel;
        private int star;
        private int starlevel;
        /**
         * userid and wsingid are ints here, but OnLineUserEntity keeps them as Strings, so rows
         * from the two classes cannot be compared directly.
         */
        private int userid;
        private String userlogo;
        private int wsingid;

        public int getAdmin() {
            return admin;
        }

        public int getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRichlevel() {
            return richlevel;
        }

        public int getStar() {
            return star;
        }

        public int getStarlevel() {
            return starlevel;
        }

        public int getUserid() {
            return userid;
        }

        public String getUserlogo() {
            return userlogo;
        }

        public int getWsingid() {
            return wsingid;
        }

        public void setAdmin(int admin) {
            this.admin = admin;
        }

        public void setMobile(int mobile) {
            this.mobile = mobile;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRichlevel(int richlevel) {
            this.richlevel = richlevel;
        }

        public void setStar(int star) {
            this.star = star;
        }

        public void setStarlevel(int starlevel) {
            this.starlevel = starlevel;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public void setUserlogo(String userlogo) {
            this.userlogo = userlogo;
        }

        public void setWsingid(int wsingid) {
            this.wsingid = wsingid;
        }
    }
}
