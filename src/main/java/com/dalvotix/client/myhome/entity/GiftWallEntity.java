/*
 * Holds one gift of a user's gift wall as a mutable bean, with a getter and a setter for each
 * field. Nothing here checks or derives a value, so each getter returns what a parser or setter
 * last stored, or 0 or null when nothing was.
 */
package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * A gift on a user's gift wall: id, name, images, animation, price (type 1 gold beans, else
 * beans), how many the user received, its style group and the row kind the wall adapter draws.
 */
public class GiftWallEntity implements Serializable {
    private String id;
    private String name;
    private String img;
    private String img2;
    private String gifUrl;
    /**
     * Kept as text, so a caller has to parse it before any arithmetic. This class does not tie it
     * to type.
     */
    private String price;
    private int type;
    /**
     * 0 both when the user received none of this gift and when the field was never filled.
     */
    private int sum;
    private int styleId;
    private String styleName;
    /**
     * This class gives no meaning to its values. They are only stored and returned.
     */
    private int viewType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
