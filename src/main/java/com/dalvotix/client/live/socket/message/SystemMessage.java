package com.dalvotix.client.live.socket.message;

/**
 * A system message of the live room; when it names a user, that user is put out of the room.
 */
public class SystemMessage {
    private final Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        private int userId;
        private String content;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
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
        return "SystemMessage{userId=" + data.userId + ", content='" + data.content + "'}";
    }
}
