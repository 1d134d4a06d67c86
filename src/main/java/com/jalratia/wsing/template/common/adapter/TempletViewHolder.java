/*
 * View holder that sets up views and listeners when built, and on bind stores the item and a view
 * type before the subclass draws it.
 */
package com.jalratia.wsing.template.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

@Deprecated
public abstract class TempletViewHolder<T> extends RecyclerView.ViewHolder {

    @Deprecated
    public TempletViewHolder(View itemView) {
        super(itemView);
        // Runs from the constructor before subclass fields are set; tag already holds the class
        // name here.
        initViews(itemView);
        setupListeners();
    }

    public String tag=getClass().getSimpleName();
    public TempletViewHolder(View itemView,String tag) {
        super(itemView);
        // The tag initializer runs first, so this replaces the class-name default before setup.
        this.tag=tag;
        initViews(itemView);
        setupListeners();
    }

    @SuppressWarnings("unchecked")
    public void bind(T t,int position) {
        data = t;
        viewType = getViewType(position);
        bindView(position);
    }

    protected int viewType;

    public T data;

    protected abstract void setupListeners();

    protected abstract void bindView(int position);

    protected abstract void initViews(View itemView);

    protected int getViewType(int position) {
        return position;
    }
}
