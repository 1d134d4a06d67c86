/*
 * Generic RecyclerView adapter that inflates every row from one layout into a CommonViewHolder and
 * leaves binding a single item to the subclass's fillItem. RecyclerView calls onCreateViewHolder,
 * which goes through createHolder, and then onBindViewHolder, which goes through bindItem; the
 * item shown is items.get(position). setItems swaps the list reference without notifying, so
 * callers must call a notify method afterwards.
 */
package com.zaltatro.materialselection.materialUi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    public abstract void fillItem(CommonViewHolder holder, T t);

    private Context context;
    private int layoutId;
    /**
     * Must stay non-null, because getItemCount calls size() on it.
     */
    private List<T> items =new ArrayList<>();

    private ItemClickListener itemListener;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.context=context;
        this.layoutId=layoutId;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderParent, int position) {
        // The cast holds as long as onCreateViewHolder returns a CommonViewHolder, as createHolder
        // does.
        CommonViewHolder holder = (CommonViewHolder) holderParent;
        bindItem(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = new CommonViewHolder(context,
                LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        return holder;
    }

    public void bindItem(final CommonViewHolder holder, final int position) {
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position passed is the one captured when the row was bound.
                    itemListener.onItemClick(holder, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemListener.onItemLongClick(holder, position);
                    // Returning false leaves the long press unconsumed, so a normal click may also
                    // be delivered when the finger lifts.
                    return false;
                }
            });
        }
        fillItem(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);

        void onItemLongClick(RecyclerView.ViewHolder holder, int position);
    }


}
