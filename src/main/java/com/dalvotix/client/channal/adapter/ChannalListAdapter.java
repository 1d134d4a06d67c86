/*
 * Lists channels in a RecyclerView, one row per ChannalInfo with no header, showing name, image
 * and a tab icon when the feature flag is "1". Tapping a row records a click stat and opens
 * ChannalDetailActivity2 with that row's ChannalInfo passed as a Serializable extra under
 * "channal".
 */
package com.dalvotix.client.channal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.channal.ChannalStats;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.channal.ui.ChannalDetailActivity2;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChannalInfo> channals;
    private Context context;

    public ChannalListAdapter(Context context, List<ChannalInfo> channals) {
        this.context = context;
        // A null list is replaced by an empty one, so the adapter shows no rows rather than
        // failing.
        this.channals = channals == null ? new ArrayList<>() : channals;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channal, parent, false);
        RecyclerView.ViewHolder viewHolder =
                new ChannalViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannalViewHolder) {
            ChannalViewHolder channalViewHolder = (ChannalViewHolder) holder;
            // Positions map directly to list indices since there is no header row.
            ChannalInfo channal = channals.get(position);
            channalViewHolder.name.setText(channal.getName());
            channalViewHolder.picture.setImageURI(channal.getImage());
            // The flag is compared as text: only exactly "1" shows the tab image, and a null flag
            // throws here.
            if (channal.getFeatureIcon().equals("1")) {
                channalViewHolder.tabImage.setVisibility(View.VISIBLE);
            } else {
                channalViewHolder.tabImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return channals == null ? 0 : channals.size();
    }

    /**
     * Holder whose click listener, set once in the constructor, reads the adapter's current
     * channals at the clicked layout position.
     */
    public class ChannalViewHolder extends RecyclerView.ViewHolder {

        public FrescoDraweeView picture;
        public TextView name;
        private final View view;
        private final ImageView tabImage;

        public ChannalViewHolder(View view) {
            super(view);
            this.view = view;
            picture = (FrescoDraweeView) view.findViewById(R.id.pic);
            name = (TextView) view.findViewById(R.id.name);
            tabImage = (ImageView) view.findViewById(R.id.iv_tab);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannalStats.onChannalClick();
                    Intent intent = new Intent();
                    intent.setClass(ChannalListAdapter.this.context, ChannalDetailActivity2.class);
                    KGLog.d("position", "position" + getLayoutPosition());
                    // The ChannalInfo is cast to Serializable for the extra, so the model class
                    // must implement it or the cast throws.
                    intent.putExtra("channal", (Serializable) channals.get(getLayoutPosition()));
                    ChannalListAdapter.this.context.startActivity(intent);
                }
            });
        }
    }

}
