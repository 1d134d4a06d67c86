/*
 * Generic base for search result adapters on TempletRecyclerViewAdapter3 that keeps the current
 * search keyword in a protected field for subclasses to read.
 */
package com.dalvotix.client.search.adapter;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;

import java.util.ArrayList;

public abstract class BaseSearchAdapter<T> extends TempletRecyclerViewAdapter3<T> {

    protected String keyword;

    public BaseSearchAdapter(PathInfo pathInfo, ArrayList<T> data) {
        super(pathInfo, data);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
