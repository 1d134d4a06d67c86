package com.dalvotix.client.live.socket.message;

/**
 * The awards (书卷) of a live activity room changed: added, removed or reset to a count.
 */
public class AwardMessage {
    private final Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        private int awardCount;

        public int getAwardCount() {
            return awardCount;
        }

        public void setAwardCount(int awardCount) {
            this.awardCount = awardCount;
        }
    }

    @Override
    public String toString() {
        return "AwardMessage{awardCount=" + data.awardCount + "}";
    }
}
