/*
 * Lays out a type ranking list with a header row at position 0 and one row per Type after it,
 * using the same createHolder/bindHolder and BaseViewHolder pattern as the other ranking adapter.
 * The row count and view types depend only on the size of types, which starts as an empty list.
 * Both holder kinds have empty bindData methods.
 */
package com.dalvotix.client.musicbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.classify.model.Type;

import java.util.ArrayList;

public class TypeRankingAdapter extends BasePathAdapter {
    private Context context;
    private ArrayList<Type> types = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    protected TypeRankingAdapter() {
        // Passes null path info to BasePathAdapter; holders still receive this adapter as their
        // path info.
        super(null);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Context is taken again from the parent on each holder creation and is used to inflate
        // the row.
        context = parent.getContext();
        if (viewType == 1)
            return new HeadVH(View.inflate(context, R.layout.rank_page_head, null), this);
        else
            return new VH(View.inflate(context, R.layout.item_songlib_rank, null), this);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        // With n types, the header is at 0 and type rows are at 1 to n; an empty list gives a
        // count of 0 and no header.
        if (types.size() > 0 && position == 0) {
            viewType = 1;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (types.size() > 0) {
            count = types.size() + 1;
        }
        return count;
    }

    private class HeadVH extends BaseViewHolder {

        public HeadVH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        public void bindData(int position) {

        }
    }

    private class VH extends BaseViewHolder {

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        public void bindData(int position) {


        }
    }
}
