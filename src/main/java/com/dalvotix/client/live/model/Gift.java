package com.dalvotix.client.live.model;

/**
 * A gift offered in the song ranking's gift dialog: its id, name, picture and price in gold beans.
 * giftType 1 marks a gift taken from the user's own package rather than bought.
 */
public class Gift {
    public String id;
    public String name;
    public String img;
    public double price;
    public int giftType;

    public String getId() {
        return id;
    }
}
