package com.dalvotix.client.live.entity;

/**
 * A gift of the live gift store: its id, name, picture, price and the unit the price is in
 * ("金豆" gold beans, "豆豆" beans, or "个" for gifts the user already holds). A gift given in a
 * room, as the room's broadcast shows it, also carries the sender, the receiver and the count.
 */
public class GiftItem {
    public int id;
    public String name;
    public String img;
    public String price;
    public String unit;
    public String senderName;
    public String receiverName;
    public int giftCount;

    public String getUnit() {
        return unit == null ? "" : unit;
    }

    public void setGiftName(String giftName) {
        this.name = giftName;
    }

    public void setGiftImage(String giftImage) {
        this.img = giftImage;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }
}
