/*
 * Adapter over a list that sends holder creation to createHolder, which fills a weak context and
 * an inflater from the parent on first use.
 */
package com.jalratia.wsing.template.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@Deprecated
public abstract class TempletRecyclerViewAdapter2<T> extends TempletRecyclerViewAdapter3<T> {
    public TempletRecyclerViewAdapter2(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }
    protected WeakReference<Context> contextRef;
    /**
     * These fields are separate from the private inflater that the parent's inflate2 and inflate3
     * use.
     */
    protected LayoutInflater inflater;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // Fills them on the first call only, and returns no holder itself.
        if (contextRef == null) {
            contextRef = new WeakReference<>(parent.getContext());
        }

        if (inflater == null) {
            inflater = LayoutInflater.from(contextRef.get());
        }
        return null;
    }
}
