package com.dalvotix.client.live.data;

import com.dalvotix.client.live.entity.GiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the gift store: its id, title and gifts. The gifts are shown GiftStoreModel's page
 * size at a time; currentPage is the page shown.
 */
public class GiftTab {
    public int id;
    public String title;
    public List<GiftItem> gifts = new ArrayList<>();
    private int currentPage;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<GiftItem> getGifts() {
        return gifts;
    }

    /** Pages needed for the gifts at the store's page size, e.g. 9 gifts by 8 give 2. */
    public int getPageCount() {
        int size = GiftStoreModel.getPageSize();
        return gifts == null || size <= 0 ? 0 : (gifts.size() + size - 1) / size;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
