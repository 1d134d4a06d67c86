/*
 * Shows song search results as rows with a highlighted name, type tag, singer, popularity figure
 * and a more button. A row tap plays the whole list from that row, opens the song and posts a
 * SongClickEvent. The more button opens a song menu dialog whose callback is whatever was last
 * passed to setListener. The keyword, menu dialog and click throttle are fields of the adapter, so
 * all rows share them.
 */
package com.dalvotix.client.search.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.search.session.item.SongClickEvent;
import com.dalvotix.client.util.SearchKeywordUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class SearchSongAdapter6990 extends TempletRecyclerViewAdapter3 {

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SearchSongAdapter6990(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int layoutType) {
        return new VH(inflate3(parent, R.layout.item_search_all_song, false), this);
    }

    private SongMenuDialog2.Callback menuCallback;

    public void setListener(SongMenuDialog2.Callback callback) {
        this.menuCallback = callback;
    }

    class VH extends TempletBaseVH2<Song> {
        private TextView nameView;
        private TextView tagView;
        private TextView singerView;
        private TextView rqView;
        private ImageView moreView;
        private View playIcon;

        public VH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_song_name);
            tagView = (TextView) view.findViewById(R.id.tv_song_tag);
            singerView = (TextView) view.findViewById(R.id.tv_singer);
            rqView = (TextView) view.findViewById(R.id.tv_rq);
            moreView = (ImageView) view.findViewById(R.id.play_more);
            playIcon = view.findViewById(R.id.play_icon);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canClick belongs to the adapter, so one tap blocks taps on every row for
                    // 1000 ms, until the runnable posted on the tapped view sets it back.
                    if (canClick) {
                        canClick = false;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canClick = true;
                            }
                        }, 1000);

                        // viewType is passed as the start index for playback and, plus one, as the
                        // position in the event; e.g. a value of 2 starts at the third song and is
                        // reported as 3.
                        PlayerController.playSongList(SearchSongAdapter6990.this.data, viewType, true);
                        playSong(data);
                        EventBus.getDefault().post(new SongClickEvent(data, 1, viewType + 1));
                    }
                }
            });

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter creates one dialog lazily and reuses it with the new song; the
                    // cast requires the row's context to be an Activity.
                    if (songMenuDialog == null) {
                        songMenuDialog = new SongMenuDialog2((Activity) getContext(), data);
                    } else {
                        songMenuDialog.setSong(data);
                    }
                    // The callback is reattached on every open, so a listener set after the dialog
                    // was created still takes effect.
                    songMenuDialog.setCallback(menuCallback);
                    songMenuDialog.setCommentCallback(pathInfo);
                    songMenuDialog.show();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            nameView.setText(SearchKeywordUtil.matcherSearchTitle(
                    SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    data.getName(), keyword));
            tagView.setText(data.getStrType());
            // Requires a non-null user on every song, since its name is read directly.
            singerView.setText(data.getUser().getName());
            rqView.setText(String.format("", ToolUtils.getFormatNumber2((data.getRq()))));
            // Recolors the row on each bind, so a recycled row never keeps the playing highlight
            // of the song it showed before.
            refreshPlayState();
        }

        /**
         * Compares the player's current song with this row's song by key. On a match, name, singer
         * and popularity use the c8 skin color and the play icon shows. Otherwise the default
         * colors apply and the icon turns INVISIBLE, which keeps its space in the layout.
         */
        public void refreshPlayState() {
            Song song = PlayerController.fetchCurrentSong();
            if (song !=null && song.getKey().equals(data.getKey())) {
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                singerView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                rqView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                playIcon.setVisibility(View.VISIBLE);
            } else {
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                singerView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                rqView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                playIcon.setVisibility(View.INVISIBLE);
            }
        }

        public void playSong(Song song) {
            ToolUtils.toMusicDetailOrPlayer(getContext(), song);
        }
    }

    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private SongMenuDialog2 songMenuDialog;
    /**
     * Shared by all rows; the row click listener clears it and resets it after a delay.
     */
    private boolean canClick = true;
}
