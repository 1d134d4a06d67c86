/*
 * Mutable holder for a page index and a page size, both zero until set.
 */
package com.dalvotix.client.myhome.state;

public class PageRange {
    private int pageIndex;
    private int pageSize;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Stores any int unchecked, including zero or negative sizes.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
