/*
 * Base for search result rows that need the query text: bindData stores the keyword and the item,
 * derives viewType from the position through getViewType2, then calls bindView, so bindView always
 * sees the keyword for the current bind.
 */
package com.dalvotix.client.search.adapter;

import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;

public abstract class SearchBaseVH<T> extends TempletBaseVH2<T> {
    protected String keyword;

    /**
     * 构造器
     */
    public SearchBaseVH(View v, PathInfo pathInfo) {
        super(v, pathInfo);
    }

    public void bindData(T data, int position, String keyword) {
        this.keyword = keyword;
        this.data = data;
        viewType = getViewType2(position);
        bindView(position);
    }
}
