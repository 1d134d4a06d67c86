/*
 * Lists song collections as rows showing a cover, title, author and song count, each bound to a
 * LeadEntity. onCreateViewHolder hands off to createItemViewHolder, which inflates one album-info
 * layout and passes it, together with the adapter's pathInfo, to the holder. Tapping a row opens
 * LeadSongDetailActivity with the whole entity and its owner's user id, then reports a stats event
 * keyed by the entity's pid.
 */
package com.dalvotix.client.myhome.adapter;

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
import com.dalvotix.client.myhome.ui.LeadSongDetailActivity;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.Serializable;
import java.util.ArrayList;

public class LeadSongCollectAdapter extends TempletRecyclerViewAdapter3 {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    private class ViewHolder extends TempletBaseVH2<LeadEntity> implements View.OnClickListener {

        private FrescoDraweeView coverView;
        private TextView titleView;
        private ImageView arrowView;
        private TextView countView;
        private TextView authorView;

        public ViewHolder(PathInfo contract, View itemView) {
            super(itemView, contract);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), LeadSongDetailActivity.class);
            // The entity is cast to Serializable for the extra, so every LeadEntity must implement
            // it or the cast throws ClassCastException.
            intent.putExtra("key_entity", (Serializable) data);
            intent.putExtra("key_userid", data.getUser_id());
            v.getContext().startActivity(intent);
            // The stats report runs after the activity is started, with pid turned into a string.
            VisitorTabStats.reportTabType(String.valueOf(data.getPid()));
        }

        @Override
        protected void initViews(View itemView) {
            coverView = itemView.findViewById(R.id.iv_songlist);
            titleView = itemView.findViewById(R.id.songlist_name);
            arrowView = itemView.findViewById(R.id.arrow);
            countView = itemView.findViewById(R.id.album_count_tv);
            authorView = itemView.findViewById(R.id.album_author_tv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(this);
            // The shared layout contains an arrow that this list hides. It is hidden once at setup
            // rather than on every bind.
            arrowView.setVisibility(View.GONE);
        }

        @Override
        protected void bindView(int position) {
            coverView.setImageURI(data.getCover_img());
            titleView.setText(data.getTitle());
            authorView.setText(data.getNick_name());
            // Appends the measure word for songs after the count, so 12 becomes "12首".
            // Concatenating with "" turns the number into a string for %s.
            countView.setText(String.format("%s首", data.getSong_num() + ""));
        }
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses item_buy_album_info; parent only supplies layout params and the view is
        // not attached here.
        return new ViewHolder(pathInfo, inflate3(parent, R.layout.item_buy_album_info, false));
    }

    public LeadSongCollectAdapter(PathInfo contract, ArrayList data) {
        super(contract, data);
    }
}
