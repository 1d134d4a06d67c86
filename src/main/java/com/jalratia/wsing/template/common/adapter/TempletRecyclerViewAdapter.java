/*
 * Adapter over a list of items, built with a context and a tag that becomes its source path. It
 * keeps a weak context and an inflater, and each row binds its item through a TempletViewHolder.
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
public abstract class TempletRecyclerViewAdapter<T>  extends BasePathAdapter {

    protected AdapterListener listener;
    protected ArrayList<T> data;

    protected WeakReference<Context> contextRef;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TempletViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    @Deprecated
    public TempletRecyclerViewAdapter(Context context, ArrayList<T> data, final String tag) {
        // The tag becomes the source path and the other two values are empty, so getSourcePath
        // gives "<tag>-<AdapterClass>".
        super(new PathInfo() {
            @Override
            public String getSourcePath() {
                return tag;
            }

            @Override
            public String getOtherName() {
                return "";
            }

            @Override
            public String getPrePath() {
                return "";
            }
        });
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        init(data, tag);
    }

    private void init(ArrayList<T> data, String tag) {
        // Overwrites any tag the base constructor took from an activity.
        this.tag = tag;
        setData(data);
    }

    @Override
    public String getSourcePath() {
        return pathInfo==null?"":pathInfo.getSourcePath()+"-"+getClass().getSimpleName();
    }

    @Override
    public String getOtherName() {
        return pathInfo==null?"":pathInfo.getOtherName();
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    protected LayoutInflater inflater;

    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // Fills the context and inflater from the parent if they are still unset, and returns no
        // holder itself.
        if (contextRef == null) {
            contextRef = new WeakReference<>(parent.getContext());
        }

        if (inflater == null) {
            inflater = LayoutInflater.from(contextRef.get());
        }
        return null;
    }

    public void setData(ArrayList<T> data) {
        // A null list is replaced by an empty one, so getItemCount and getItem never see null; a
        // given list is kept as is, not copied.
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
    }

    public void bindViewHolder(TempletViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }
}
