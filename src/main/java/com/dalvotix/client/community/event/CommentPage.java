/*
 * Holds one page of comments: the comment list, the total and page counts, the current page index
 * and a loaded flag. getComments returns the field itself rather than a copy, so callers fill and
 * read that one list.
 */
package com.dalvotix.client.community.event;

import com.dalvotix.client.community.entity.CmyCommentEntity;

import java.util.ArrayList;

public class CommentPage {

    public boolean loaded = false;
    /**
     * pageCount has a setter but no getter, so it is read through this public field.
     */
    public int pageCount;
    public ArrayList<CmyCommentEntity> comments = new ArrayList<>();

    private int totalCount;
    private int pageIndex;

    public ArrayList<CmyCommentEntity> getComments() {
        return comments;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
