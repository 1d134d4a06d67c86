package com.dalvotix.client.live_audio.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder that keeps the context of its row view; subclasses bind an item at a position.
 */
public abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder {

    protected View rootView;
    protected Context context;

    public BaseViewHolder2(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.context = itemView.getContext();
    }

    public abstract void bind(T object, int position);
}
