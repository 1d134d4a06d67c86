/*
 * Adapter over a list of items whose holders are TempletBaseVH2. Creation goes to
 * createItemViewHolder, and binding hands each item and position to the holder's bind. A null list
 * becomes empty, and layouts inflate through one cached inflater.
 */
package com.jalratia.wsing.template.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;

import java.util.ArrayList;

public abstract class TempletRecyclerViewAdapter3<T> extends BasePathAdapter {
    public TempletRecyclerViewAdapter3(PathInfo pathInfo, ArrayList<T> data) {
        super(pathInfo);
        // Passes back the tag the base constructor set, so init only stores the data.
        init(data, tag);
    }

    private void init(ArrayList<T> data, String tag) {
        this.tag = tag;
        setData(data);
    }

    protected AdapterListener listener;

    protected ArrayList<T> data;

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


    public void setData(ArrayList<T> data) {
        if (data == null) {
            // A null list is replaced by an empty one; a given list is stored as is, so getData
            // returns that same list.
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
    }

    public ArrayList<T> getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The holder of a row of viewType. Adapters that build their holders in onCreateViewHolder
     * do not override it; for them it gives no holder.
     */
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must be a TempletBaseVH2, or this cast throws.
        bindViewHolder((TempletBaseVH2) holder, position);
    }

    public void bindViewHolder(TempletBaseVH2 holder, int position) {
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

    private LayoutInflater inflater;

    public View inflate3(ViewGroup parent, int layoutId, boolean attachToRoot) {
        // The inflater comes from the first parent seen and is reused; inflate2 shares it and
        // differs only in argument order.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    public View inflate2(int layoutId, ViewGroup parent, boolean attachToRoot) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return inflater.inflate(layoutId, parent, attachToRoot);
    }
}
