/*
 * Abstract path-aware RecyclerView holder whose subclasses must fill their views for an adapter
 * position through bindData.
 */
package com.dalvotix.client.adapter;

import android.view.View;

import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.jalratia.wsing.base.contract.PathInfo;

public abstract class BaseViewHolder extends BasePathVH {
    public BaseViewHolder(View itemView, PathInfo pathInfo) {
        super(itemView, pathInfo);
    }

    public abstract void bindData(int position);
}
