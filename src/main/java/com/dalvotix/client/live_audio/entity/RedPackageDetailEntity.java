/*
 * Holds the detail of one red envelope. It has errcode and msg, owner and sender info, title,
 * status, coin and robbedCoin as Strings, a num count, a process string, tips, and a list of
 * nested ListBean rows. Each row carries userLogo, coin, richLevel, isBest, nickName and time. The
 * class only stores what is set and derives no field from another.
 */
package com.dalvotix.client.live_audio.entity;

import java.util.List;

public class RedPackageDetailEntity {

    private int errcode;
    private String msg;
    private int hasRobbed;
    /**
     * coin and robbedCoin are Strings, so any sum or difference between them needs parsing first.
     * Nothing here keeps robbedCoin at or below coin.
     */
    private String coin;
    private String nickName;
    private String userLogo;
    private String title;
    private int status;
    private String ownerId;
    /**
     * num is stored separately from list, and its value is never checked against list.size().
     */
    private int num;
    /**
     * process is a String, so this class does no calculation on it.
     */
    private String process;
    private String robbedCoin;
    private String tips;
    /**
     * This is null until setList is called. getList hands back this same list rather than a copy.
     */
    private List<ListBean> list;

    public String getCoin() {
        return coin;
    }

    public int getErrcode() {
        return errcode;
    }

    public int getHasRobbed() {
        return hasRobbed;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickName() {
        return nickName;
    }

    public int getNum() {
        return num;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getProcess() {
        return process;
    }

    public String getRobbedCoin() {
        return robbedCoin;
    }

    public int getStatus() {
        return status;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setHasRobbed(int hasRobbed) {
        this.hasRobbed = hasRobbed;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public void setRobbedCoin(String robbedCoin) {
        this.robbedCoin = robbedCoin;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    /**
     * The row class is static, so rows can be built without an outer instance. Its richLevel is a
     * String, while FansEntity keeps richLevel as an int.
     */
    public static class ListBean {

        private String userLogo;
        private String coin;
        private String richLevel;
        /**
         * isBest is an int flag rather than a boolean, so callers must test it numerically.
         */
        private int isBest;
        private String nickName;
        /**
         * time is kept as a String and is never parsed into a date here.
         */
        private String time;

        public String getCoin() {
            return coin;
        }

        public int getIsBest() {
            return isBest;
        }

        public String getNickName() {
            return nickName;
        }

        public String getRichLevel() {
            return richLevel;
        }

        public String getTime() {
            return time;
        }

        public String getUserLogo() {
            return userLogo;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public void setIsBest(int isBest) {
            this.isBest = isBest;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setRichLevel(String richLevel) {
            this.richLevel = richLevel;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUserLogo(String userLogo) {
            this.userLogo = userLogo;
        }
    }
}
