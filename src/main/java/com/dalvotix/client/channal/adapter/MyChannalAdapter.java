/*
 * Lists the user's subscribed channels, one row per ChannalInfo, with a "+N" badge for channels
 * whose status is above zero. Tapping a row clears that channel's status, redraws the list, saves
 * the whole list through the CachedChannelListTask given to the constructor, then opens
 * ChannalDetailActivity2 with that channel as the "channal" extra.
 */
package com.dalvotix.client.channal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.channal.ChannalStats;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.channal.subscribe.CachedChannelListTask;
import com.dalvotix.client.channal.ui.ChannalDetailActivity2;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.Serializable;
import java.util.ArrayList;

public class MyChannalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ChannalInfo> channals;
    private Context context;
    /**
     * Receives the full channel list after each click so the cleared status is stored; it must be
     * non-null, as it is called without a check.
     */
    private final CachedChannelListTask listener;

    public MyChannalAdapter(Context context, ArrayList<ChannalInfo> channals, CachedChannelListTask listener) {
        this.context = context;
        // A null list becomes an empty one so getItemCount reports zero rows.
        this.channals = channals == null ? new ArrayList<>() : channals;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_channal, parent, false);
        RecyclerView.ViewHolder viewHolder = new MyChannalViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyChannalViewHolder) {
            MyChannalViewHolder channalHolder = (MyChannalViewHolder) holder;
            ChannalInfo channal = channals.get(position);
            channalHolder.name.setText(channal.getName());
            channalHolder.picture.setImageURI(channal.getImage());
            // status is shown as a badge: 3 gives "+3", while zero or a negative value hides it.
            if (channal.getStatus() > 0) {
                channalHolder.newCount.setText("+" + channal.getStatus());
                channalHolder.newCount.setVisibility(View.VISIBLE);
            } else {
                channalHolder.newCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return channals == null ? 0 : channals.size();
    }

    public class MyChannalViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        FrescoDraweeView picture;
        TextView name;
        TextView newCount;


        public MyChannalViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            picture = (FrescoDraweeView) itemView.findViewById(R.id.pic);
            name = (TextView) itemView.findViewById(R.id.name);
            newCount = (TextView) itemView.findViewById(R.id.new_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The status is cleared before the extra is built, so the detail screen
                    // receives the channel with status 0, and the list saved next holds 0 for it
                    // too.
                    channals.get(getLayoutPosition()).setStatus(0);
                    // Redraws every row so the tapped row's badge disappears.
                    notifyDataSetChanged();
                    listener.saveCachedChannels(channals);

                    ChannalStats.onChannalClick();
                    Intent intent = new Intent();
                    intent.setClass(MyChannalAdapter.this.context, ChannalDetailActivity2.class);
                    KGLog.d("position", "position" + getLayoutPosition());
                    intent.putExtra("channal", (Serializable) channals.get(getLayoutPosition()));
                    MyChannalAdapter.this.context.startActivity(intent);
                }
            });
        }
    }
}
