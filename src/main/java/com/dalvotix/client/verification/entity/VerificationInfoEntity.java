package com.dalvotix.client.verification.entity;

/**
 * A reply that asks for verification (header SSA-CODE), parsed with Gson by
 * VerificationInterceptor, or a "bind a phone first" notice posted after a login
 * (isBindMobile 0). Posted on the EventBus to MainActivity.
 */
public class VerificationInfoEntity {

    public int isBindMobile = 1;
    private String message;
    private Data data;

    public void setIsBindMobile(int isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /** 1 slider verification, 2 bind a phone, 3 and 4 errors, 5 a message. */
        private int code;
        private String eventid;
        private String message;
        private Status status;

        public int getCode() {
            return code;
        }

        public String getEventId() {
            return eventid;
        }

        public String getMessage() {
            return message;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class Status {
        private int mobile;

        public int getMobile() {
            return mobile;
        }
    }
}
