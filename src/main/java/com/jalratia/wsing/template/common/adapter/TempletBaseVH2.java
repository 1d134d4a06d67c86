/*
 * View holder whose bind stores the item and a view type, then has the subclass draw it; views and
 * listeners are set up once at construction.
 */
package com.jalratia.wsing.template.common.adapter;

import android.content.Context;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;

public abstract class TempletBaseVH2<T> extends BasePathVH<T> {

    @SuppressWarnings("unchecked")
    public void bind(T t, int position) {
        data = t;
        // data and viewType are set before bindView so it can read them.
        viewType = getViewType2(position);
        bindView(position);
    }

    protected int viewType;

    public T data;

    public TempletBaseVH2(View itemView,PathInfo pathInfo) {
        super(itemView,pathInfo);
        // Runs from the constructor before subclass fields are set, so these hooks must not rely
        // on them.
        setupViews(itemView);
    }

    private void setupViews(View itemView) {
        initViews(itemView);
        setupListeners();
    }

    protected abstract void setupListeners();

    protected abstract void bindView(int position);

    protected abstract void initViews(View itemView);

    @Override
    public Context getContext() {
        return itemView.getContext();
    }

    public int getViewType2(int position) {
        return position;
    }
}
