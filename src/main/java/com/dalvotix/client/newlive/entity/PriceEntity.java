package com.dalvotix.client.newlive.entity;

import java.io.Serializable;

/**
 * One price option of a prop: how many gold beans (price) buy how long a use (name, for example
 * "30天").
 */
public class PriceEntity implements Serializable {
    private int id;
    private String name;
    private int price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }
}
