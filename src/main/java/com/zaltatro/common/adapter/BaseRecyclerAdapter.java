package com.zaltatro.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses create the holders; bindItem binds the
 * item at a position to its holder and reports taps on the row to the item click listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> dataList = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    public void setData(List<T> data) {
        dataList = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return dataList;
    }

    public T getItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /** Rows shown after the items; none unless a subclass adds a footer. */
    public int getFooterCount() {
        return 0;
    }

    public void remove(T item) {
        int index = dataList.indexOf(item);
        if (index >= 0) {
            dataList.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void bindItem(final BaseViewHolder holder, int position) {
        holder.position = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
        holder.bindData(getItem(position));
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public abstract static class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        protected Context mContext;

        /** Position of the item last bound to this holder. */
        public int position;

        public BaseViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
        }

        public abstract void bindData(T data);
    }
}
