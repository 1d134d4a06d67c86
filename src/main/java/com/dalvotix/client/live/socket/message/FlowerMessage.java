/*
 * FlowerMessage keeps the sender's id, name and flower count in a Data object created with the
 * message, which getData hands out for reading and filling.
 */
package com.dalvotix.client.live.socket.message;

/**
 * Flowers sent in a live room. A user id of 0 or below marks flowers the room itself gives out.
 */
public class FlowerMessage {
    private final Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The id keeps the int default 0 until it is set, so a message whose id was never filled
         * reads as flowers the room gave out.
         */
        private int userId;
        private String senderName;
        /**
         * The count is a plain int with no bound, so 0 or a negative number passes through
         * unchecked.
         */
        private int count;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getSenderName() {
            return senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    @Override
    public String toString() {
        // Reads the Data fields directly and prints all three, with only the name quoted.
        return "FlowerMessage{userId=" + data.userId + ", senderName='" + data.senderName + "', count=" + data.count + "}";
    }
}
