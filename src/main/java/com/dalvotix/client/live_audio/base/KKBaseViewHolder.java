/*
 * Base holder for typed list rows: it keeps the row's root view and that view's Context for
 * subclasses, which fill in the row in bindData.
 */
package com.dalvotix.client.live_audio.base;

import android.content.Context;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathVH;

public abstract class KKBaseViewHolder<T>  extends BasePathVH {

    protected View rootView;
    protected Context context;

    public abstract void bindData(T entity, int position);

    public KKBaseViewHolder(View itemView, PathInfo msg) {
        super(itemView, msg);
        this.rootView = itemView;
        this.context = itemView.getContext();

    }
}
