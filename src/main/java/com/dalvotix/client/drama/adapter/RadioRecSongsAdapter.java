/*
 * Shows one page of recommended dramas as a vertical list inside RadioInfoAdapter's recommendation
 * cell. The parent supplies at most ten items per page. Each holder binds a RadioInfo entry:
 * cover, formatted play count, title and uploader name. Tapping an entry gives the adapter's
 * current page list to the player, starting at this holder's viewType value, and reports the tap.
 */
package com.dalvotix.client.drama.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.drama.entity.RadioInfo;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class RadioRecSongsAdapter extends TempletRecyclerViewAdapter3 {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not used when creating holders.
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The parent passes null here and later sets its reused page buffer through setData.
     */
    public RadioRecSongsAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.item_radio_info_rec_item, parent, false), this);
    }

    class VH extends TempletBaseVH2<RadioInfo> {

        private FrescoDraweeView cover;
        private TextView playCountText;
        private TextView titleText;
        private TextView nameText;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            cover = rootView.findViewById(R.id.img);
            playCountText = rootView.findViewById(R.id.num_tv);
            titleText = rootView.findViewById(R.id.title);
            nameText = rootView.findViewById(R.id.name);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Both this holder's entry and the adapter's list must exist before playback
                    // can start.
                    if (data == null || RadioRecSongsAdapter.this.data == null) {
                        return;
                    }

                    // The index is checked against the page size so the player is never given a
                    // start past the end.
                    if (viewType < RadioRecSongsAdapter.this.data.size()) {
                        // Only the visible page is queued, not the full recommendation list held
                        // by RadioInfoAdapter.
                        PlayerController.playSongList(RadioRecSongsAdapter.this.data, viewType, true);
                        SongUmsReporter.reportSongClick20247((Song) data);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Cover fallback order: the entry's own photo, then its uploader's photo, then an
            // empty string if there is no uploader.
            cover.setImageURI(TextUtils.isEmpty(data.getPhoto()) ? (data.getUser() != null ? data.getUser().getPhoto() : "") : data.getPhoto());
            playCountText.setText(ToolUtils.getFormatNumber(data.getPlayCount()));
            titleText.setText(data.getName());
            // With no uploader the name line is set to an empty string, which also clears text
            // left over from a recycled row.
            nameText.setText(data.getUser() != null ? data.getUser().getName() : "");
        }
    }
}
