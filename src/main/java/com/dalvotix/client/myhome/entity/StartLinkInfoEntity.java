package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * The whole reply of the starter-rank request, parsed with Gson: whether it succeeded, its message
 * and the user's current level.
 */
public class StartLinkInfoEntity implements Serializable {
    private boolean success;
    private String message;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String nowLevel;

        public String getNowLevel() {
            return nowLevel;
        }
    }
}
