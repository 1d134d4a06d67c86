/*
 * Shows a drama's cast as items in a nested horizontal list inside the cast cell of
 * RadioInfoAdapter. Each holder binds one RadioInfo.CV entry: photo, honor badge, name and role
 * line. Tapping an entry opens that person's visitor page and reports the tap against the song
 * currently playing.
 */
package com.dalvotix.client.drama.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.drama.entity.RadioInfo;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class RadioInfoCVAdapter extends TempletRecyclerViewAdapter3 {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not used when creating holders.
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The data list starts as whatever is passed here; the parent cell passes null and fills it
     * later through setData.
     */
    public RadioInfoCVAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.item_radio_info_cvs_item, parent, false), this);
    }

    class VH extends TempletBaseVH2<RadioInfo.CV> {

        private FrescoDraweeView cover;
        private ImageView vipIcon;
        private TextView nameText;
        private TextView actorText;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            // All four views come from the cast item layout and are looked up once per holder.
            cover = rootView.findViewById(R.id.photo);
            vipIcon = rootView.findViewById(R.id.user_v);
            nameText = rootView.findViewById(R.id.name);
            actorText = rootView.findViewById(R.id.actor);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Guards taps on a holder that has not been bound to an entry yet.
                    if (data == null) {
                        return;
                    }
                    // The cast entry is passed on as the User for the visitor page, together with
                    // its id.
                    ActivityUtils.toVisitorActivity(VH.this, data.getId(), (User) data);
                    SongUmsReporter.reportSongClick20246(PlayerController.fetchCurrentSong());
                }
            });
        }

        @Override
        protected void bindView(int position) {
            cover.setImageURI(data.getPhoto());
            // The badge image is chosen by HonorPicLoader from the entry's big-V value and loaded
            // into vipIcon.
            HonorPicLoader.loadHonorPic(data.getBigv(), vipIcon);
            // The role name is shown with a fixed prefix, so an empty role still shows the prefix.
            actorText.setText(String.format("饰 %s", data.getActRole()));
            nameText.setText(data.getName());
        }
    }

}
