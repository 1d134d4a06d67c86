package com.dalvotix.client.live_audio.adapter;

import android.support.v7.widget.RecyclerView;

import com.dalvotix.client.live_audio.base.BaseViewHolder2;

/**
 * RecyclerView adapter whose rows are BaseViewHolder2 holders; subclasses bind each row in bindItem.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract void bindItem(BaseViewHolder2<T> holder, int position);
}
