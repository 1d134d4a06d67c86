/*
 * LiveStartMessage holds who started the show and a text, plus a StartInfo made with the message
 * for the stream's addresses and name. The address list has no setter: getUrls returns the live
 * list, so a reader fills it by adding to it.
 */
package com.dalvotix.client.live.socket.message;

import java.util.ArrayList;

/**
 * The host started the live show.
 */
public class LiveStartMessage {
    private int userId;
    private String nickName;
    private String content;
    /**
     * Final and built eagerly, so getData never returns null even when no stream data came.
     */
    private final StartInfo data = new StartInfo();

    /** Where the started show streams: its addresses (high definition first) and stream name. */
    public StartInfo getData() {
        return data;
    }

    public static class StartInfo {
        /**
         * Returned itself rather than a copy, so adding through getUrls changes this message. An
         * empty list means no address was filled.
         */
        private final ArrayList<String> urls = new ArrayList<String>();
        private String streamName;

        public ArrayList<String> getUrls() {
            return urls;
        }

        public String getStreamName() {
            return streamName;
        }

        public void setStreamName(String streamName) {
            this.streamName = streamName;
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Leaves out the stream name and addresses.
        return "LiveStartMessage{userId=" + userId + ", nickName='" + nickName + "', content='" + content + "'}";
    }
}
