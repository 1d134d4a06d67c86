/*
 * Template adapter that creates no holders: createItemViewHolder returns null for every layout
 * type, and the protected constructor, usable only from this package or subclasses, passes null
 * path info and null data to the base.
 */
package com.dalvotix.client.search.adapter;

import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;

public class SearchRecAdapter6990 extends TempletRecyclerViewAdapter3 {
    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    protected SearchRecAdapter6990() {
        super(null, null);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int layoutType) {
        return null;
    }
}
