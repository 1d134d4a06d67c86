/*
 * Reports sign status: an int isSign flag, a day count, a send string, a TagBean, and the nested
 * objects upgrade, upgradeshare and taggetshare. TagBean carries ID, NN, I, level, levelName and
 * three int counters. Neither class checks its values, and both override toString to list every
 * field.
 */
package com.dalvotix.client.doki.entity;

public class DokiSignStatus {

    /**
     * isSign is a raw int with no boolean helper, so each caller decides which values mean signed.
     */
    private int isSign;
    private TagBean tag;
    /**
     * days is an int here, while DokiSignEntity keeps its days as a String.
     */
    private int days;
    /**
     * Any of these nested objects is null when it is absent, so check it before calling its
     * getters.
     */
    private UpgradeBean upgrade;
    private UpgradeShareEntity upgradeshare;
    private TaggetShareEntity taggetshare;
    private String send;

    public TaggetShareEntity getTaggetshare() {
        return taggetshare;
    }

    public void setTaggetshare(TaggetShareEntity taggetshare) {
        this.taggetshare = taggetshare;
    }

    public UpgradeShareEntity getUpgradeshare() {
        return upgradeshare;
    }

    public void setUpgradeshare(UpgradeShareEntity upgradeshare) {
        this.upgradeshare = upgradeshare;
    }

    public String getSend() {
        return send;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public TagBean getTag() {
        return tag;
    }

    public void setTag(TagBean tag) {
        this.tag = tag;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public UpgradeBean getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(UpgradeBean upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public String toString() {
        // Nested values print through their own toString. tag uses TagBean's below, while upgrade
        // falls back to Object's because UpgradeBean does not override it, and null members print
        // as null.
        return "DokiSignStatus{" +
                "isSign=" + isSign +
                ", tag=" + tag +
                ", days=" + days +
                ", upgrade=" + upgrade +
                ", upgradeshare=" + upgradeshare +
                ", taggetshare=" + taggetshare +
                ", send='" + send + '\'' +
                '}';
    }

    public static class TagBean {

        private int ID;
        private String NN;
        private String I;
        private int level;
        private String levelName;
        /**
         * These counters are ints, unlike the String counters of DokiSignEntity and
         * DokiFansTopTenEntity, so a missing value reads as 0 and cannot be told apart from a real
         * zero.
         */
        private int q_num;
        private int y_num;
        private int y_num_send;

        public int getY_num_send() {
            return y_num_send;
        }

        public void setY_num_send(int y_num_send) {
            this.y_num_send = y_num_send;
        }

        public int getQ_num() {
            return q_num;
        }

        public void setQ_num(int q_num) {
            this.q_num = q_num;
        }

        public int getY_num() {
            return y_num;
        }

        public void setY_num(int y_num) {
            this.y_num = y_num;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getNN() {
            return NN;
        }

        public void setNN(String NN) {
            this.NN = NN;
        }

        public String getI() {
            return I;
        }

        public void setI(String I) {
            this.I = I;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        @Override
        public String toString() {
            return "TagBean{" +
                    "ID=" + ID +
                    ", NN='" + NN + '\'' +
                    ", I='" + I + '\'' +
                    ", level=" + level +
                    ", levelName='" + levelName + '\'' +
                    ", q_num=" + q_num +
                    ", y_num=" + y_num +
                    ", y_num_send=" + y_num_send +
                    '}';
        }
    }
}
