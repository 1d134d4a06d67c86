package com.dalvotix.client.live_audio.entity;

import java.io.Serializable;

/**
 * The wealth/show answer as Gson maps it: the user's gold-bean balance under data.gd.
 */
public class UserCoinInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int status;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 金豆 */
        private double gd;

        public double getGd() {
            return gd;
        }

        public void setGd(double gd) {
            this.gd = gd;
        }
    }
}
