/*
 * Shows the songs collected in a drama as a horizontal row of cover cards. Each holder binds one
 * Song: cover, formatted play count and title. The title is highlighted when the song is the one
 * PlayerController reports as currently playing. Tapping a card hands the adapter's whole list to
 * the player, starting at this holder's viewType value as the index.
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
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class RadioInfoCollectionsAdapter extends TempletRecyclerViewAdapter3 {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same layout, so viewType is not used when creating holders.
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The parent cell passes null here and supplies the related songs later through setData.
     */
    public RadioInfoCollectionsAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.item_radio_info_collections_item, parent, false), this);
    }

    class VH extends TempletBaseVH2<Song> {

        private FrescoDraweeView cover;
        private TextView playCountText;
        private TextView titleText;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            cover = rootView.findViewById(R.id.img);
            playCountText = rootView.findViewById(R.id.num_tv);
            titleText = rootView.findViewById(R.id.title);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Both this holder's song and the adapter's list must exist before playback
                    // can start.
                    if (data == null || RadioInfoCollectionsAdapter.this.data == null) {
                        return;
                    }

                    // The index is checked against the list size so playSongList is never given a
                    // start past the end.
                    if (viewType < RadioInfoCollectionsAdapter.this.data.size()) {
                        // The whole collection is queued, so playback can continue to the
                        // following songs.
                        PlayerController.playSongList(RadioInfoCollectionsAdapter.this.data, viewType, true);
                        SongUmsReporter.reportSongClick20245(data);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Cover fallback order: the song's own photo, then its uploader's photo, then an empty
            // string if there is no uploader.
            cover.setImageURI(TextUtils.isEmpty(data.getPhoto()) ? (data.getUser() != null ? data.getUser().getPhoto() : "") : data.getPhoto());
            // ToolUtils formats the raw play count for display.
            playCountText.setText(ToolUtils.getFormatNumber(data.getPlayCount()));
            titleText.setText(data.getName());
            //更新播放中文字颜色
            updateTitleColor();
        }

        /**
         * 更新播放歌曲颜色
         */
        public void updateTitleColor() {
            Song currentSong = PlayerController.fetchCurrentSong();
            // Songs are matched by key, not by object identity, so a different instance of the
            // same song still counts as playing.
            if (currentSong != null && currentSong.getKey().equals(data.getKey())) {
                titleText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                titleText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b2));
            }
        }
    }
}
