/*
 * Base view holder for post items that hold a nested list. initViews finds the child RecyclerView
 * under R.id.item_recyclerview and gives it a vertical LinearLayoutManager, leaving subclasses to
 * bind T and set the adapter.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;

public abstract class BaseCmyPostVH<T> extends TempletBaseVH2<T> {

    public RecyclerView recyclerView;

    public BaseCmyPostVH(View view, PathInfo pathInfo) {
        super(view, pathInfo);
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.item_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
    }


}
