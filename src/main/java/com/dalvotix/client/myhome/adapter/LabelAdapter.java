/*
 * Edits a list of tag strings in a RecyclerView, with a trailing add cell while fewer than
 * maxLabelCount labels exist. getItemCount adds that extra position, and getItemViewType maps any
 * position past the data to the add type. Each holder therefore shows either a label with a delete
 * button or only the add button. Deleting removes the string from the adapter's data and redraws.
 * Adding starts a tag picker with the current tags under request code 202.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.SelectDjSongListTypeActivity;
import com.dalvotix.client.myhome.ui.LeadSongAmendActivity;
import com.dalvotix.client.myhome.visitor.stats.VisitorListStats;

import java.util.ArrayList;

public class LabelAdapter extends TempletRecyclerViewAdapter3<String> {

    public LabelAdapter(Activity activity, PathInfo contract, ArrayList<String> data) {
        super(contract, data);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createLabelViewHolder(parent, viewType);
    }

    private class VH extends TempletBaseVH2<String> {

        private TextView labelView;
        private ImageView deleteView;
        private ImageView addView;

        public VH(View itemView, PathInfo contract) {
            super(itemView, contract);
        }

        @Override
        protected void initViews(View itemView) {
            labelView = itemView.findViewById(R.id.tv_label);
            deleteView = itemView.findViewById(R.id.iv_cancle);
            addView = itemView.findViewById(R.id.iv_add);
        }

        @Override
        protected void setupListeners() {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first equal string, so with duplicate labels the
                    // earliest copy is removed. notifyDataSetChanged rebinds every row, so the add
                    // cell comes back once the count falls below the cap.
                    LabelAdapter.this.data.remove(VH.this.data);
                    LabelAdapter.this.notifyDataSetChanged();
                }
            });

            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTagSelector();
                }
            });
        }

        private void openTagSelector() {
            if (activity instanceof LeadSongAmendActivity) {
                // The stats event is sent only when the host is a LeadSongAmendActivity.
                VisitorListStats.reportListTypeOnly("添加标签");
            }
            Intent intent = new Intent(getContext(), SelectDjSongListTypeActivity.class);
            intent.putStringArrayListExtra("currenttags", LabelAdapter.this.getData());
            // The picker is started from the stored activity rather than the holder's context, so
            // the result returns to that activity's onActivityResult with request code 202.
            activity.startActivityForResult(intent, 202);
        }

        @Override
        protected void bindView(int position) {
            // The view type, not the holder's data, chooses the mode, because the add position has
            // no label behind it.
            if (LabelAdapter.this.getItemViewType(position) == typeAdd) {
                labelView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);
            } else {
                labelView.setText(data);
                labelView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
                addView.setVisibility(View.GONE);
            }
        }
    }

    private Activity activity;

    /**
     * View type ids for the add cell and for a label cell.
     */
    private final int typeAdd = 0;
    private final int typeLabel = 1;

    /**
     * Once the label count reaches this cap, the add cell is no longer counted.
     */
    private int maxLabelCount = 5;

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public int getItemCount() {
        // With 3 labels this gives 4 rows (3 labels plus the add cell). With 5 it gives 5 rows and
        // no add cell. With null data it gives 1 row, the add cell alone.
        return data != null ? data.size() < maxLabelCount ? data.size() + 1 : data.size() : 1;
    }

    public String getLabel(int position) {
        // The add position lies past the data, so it yields an empty string instead of throwing.
        if (position >= data.size()) {
            return "";
        }
        return (String) data.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (data == null || data.size() == 0) {
            return typeAdd;
        }
        if (position >= data.size()) {
            return typeAdd;
        }
        return typeLabel;
    }

    public TempletBaseVH2 createLabelViewHolder(ViewGroup parent, int viewType) {
        // Both view types share one layout, and bindView toggles which child views are visible.
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflate3(parent, R.layout.item_djsonglist_edit_label, false), this);
    }

}
