/*
 * Binds a list of FansEntity to rows inflated from adapter_gift_rank, filling the rank, avatar,
 * nickname and total views that each holder finds by id.
 */
package com.dalvotix.client.live_audio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.entity.FansEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.List;

/**
 * Rows of a room's fan ranking: rank, avatar, nickname and the beans given.
 */
public class FansListAdapter extends RecyclerView.Adapter<FansListAdapter.FansHolder> {
    /**
     * The list is held as given, so changes made to it elsewhere show after the adapter is
     * notified.
     */
    private final List<FansEntity> items;
    private final Context context;

    public FansListAdapter(List<FansEntity> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public FansHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new FansHolder(LayoutInflater.from(context).inflate(R.layout.adapter_gift_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(FansHolder holder, int position) {
        FansEntity fans = items.get(position);
        // The rank is the position plus one, so the list must already be in ranking order; the
        // first row shows 1.
        holder.rankText.setText(String.valueOf(position + 1));
        holder.photoView.setImageURI(fans.getUserLogo());
        holder.nameText.setText(fans.getNickName());
        holder.totalText.setText(fans.getTotal());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, and onBindViewHolder is then never called.
        return items == null ? 0 : items.size();
    }

    static class FansHolder extends RecyclerView.ViewHolder {
        final TextView rankText;
        final FrescoDraweeView photoView;
        final TextView nameText;
        final TextView totalText;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        FansHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.rank_tv);
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            totalText = (TextView) itemView.findViewById(R.id.jd_tv);
        }
    }
}
