/*
 * GiftMessage keeps the gift's sender (id, name, avatar), the gift itself (id, name, image), its
 * price and count, and the receiver's name in a Data object made with the message. getData returns
 * that same object for readers to fill or read.
 */
package com.dalvotix.client.live.socket.message;

/**
 * A gift sent in a live room.
 */
public class GiftMessage {
    private final Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        private int userId;
        private String senderName;
        /**
         * The avatar and gift image are kept as address strings and are not checked here.
         */
        private String avatarUrl;
        private int giftId;
        private String giftName;
        private String giftImageUrl;
        /** The gift's price as the server sends it, a decimal number in a string. */
        private String price;
        /**
         * Price and count are separate fields, so a total has to be worked out by the caller. For
         * example, price "2.5" must be parsed before multiplying by count 4 to get 10.
         */
        private int count;
        /**
         * The receiver is named only by text; unlike the sender, it has no id.
         */
        private String receiverName;

        public String getReceiverName() {
            return receiverName;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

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

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getGiftId() {
            return giftId;
        }

        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public String getGiftImageUrl() {
            return giftImageUrl;
        }

        public void setGiftImageUrl(String giftImageUrl) {
            this.giftImageUrl = giftImageUrl;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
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
        // Prints the sender and gift fields, but leaves out the avatar, the gift image and the
        // receiver name.
        return "GiftMessage{userId=" + data.userId + ", senderName='" + data.senderName + "', giftId=" + data.giftId
                + ", giftName='" + data.giftName + "', price='" + data.price + "', count=" + data.count + "}";
    }
}
