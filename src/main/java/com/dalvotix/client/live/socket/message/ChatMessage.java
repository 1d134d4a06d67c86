/*
 * ChatMessage wraps its fields in a Body that is created with the message, and the fields are
 * filled in place through Body's setters. toString prints only the type, sender name and content.
 */
package com.dalvotix.client.live.socket.message;

/**
 * A chat line sent in a live room; body type 0 is a plain chat line.
 */
public class ChatMessage {
    /**
     * Final and built eagerly, so getBody never returns null, and a reader fills the same Body
     * instead of replacing it.
     */
    private final Body body = new Body();

    public Body getBody() {
        return body;
    }

    public static class Body {
        private int type;
        private String senderName;
        private String content;
        private int senderId;
        /**
         * Left unset, it keeps the int default 0, which is the value read as the whole room.
         */
        private int receiverId;

        public int getSenderId() {
            return senderId;
        }

        public void setSenderId(int senderId) {
            this.senderId = senderId;
        }

        /** The user the line is addressed to, 0 for the whole room. */
        public int getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(int receiverId) {
            this.receiverId = receiverId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getSenderName() {
            return senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    @Override
    public String toString() {
        // Leaves out senderId and receiverId, so two lines that differ only in their ids log the
        // same.
        return "ChatMessage{type=" + body.type + ", senderName='" + body.senderName + "', content='" + body.content + "'}";
    }
}
