/*
 * Song list adapter that places its own header row, for view type 0, ahead of the rows drawn by
 * BaseComSongAdapter. The header offers play-all, a multi-select dialog and batch download over
 * the adapter's songs, and rebuilds its title from songCount on each bind. The adapter itself is
 * passed as the header's PathInfo.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.android.player.PlayerFacade;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseComSongAdapter;
import com.dalvotix.client.dialog.BatchDownloadDialog;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class VipSongListAdapter extends BaseComSongAdapter {
    private BatchDownloadDialog songDialog;

    public VipSongListAdapter(PathInfo pathInfo, ArrayList<Song> list, Activity mContext) {
        super(pathInfo, list, mContext);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the header; every other type, and binding of every non-header holder,
        // is left to the base class.
        if (viewType==0)
            return new HeadHolder(inflater.inflate(R.layout.adapter_dj_details_top,parent,false),this);
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder)
            ((HeadHolder)holder).bindView(position);
        else
            super.onBindViewHolder(holder, position);
    }

    @Override
    public void setSongCount(int songCount) {
        super.setSongCount(songCount);
        notifyItemChanged(1);
    }

    public class HeadHolder extends TempletBaseVH2<Song> {
        private ImageView topImage;
        private TextView playAllText;
        private ImageView moreImage;
        private ImageView downloadImage;
        private ImageView addSongImage;

        public HeadHolder(View itemView, PathInfo mPath) {
            super(itemView, mPath);
        }

        @Override
        protected void initViews(View view) {
            topImage=(ImageView) view.findViewById(R.id.top_iv);
            playAllText=(TextView) view.findViewById(R.id.playAllTv);
            moreImage=(ImageView) view.findViewById(R.id.more_iv);
            downloadImage=(ImageView) view.findViewById(R.id.download_iv);
            addSongImage=(ImageView) view.findViewById(R.id.addsong_iv);
            // INVISIBLE rather than GONE, so the icon's space in the layout is kept.
            addSongImage.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void setupListeners() {
            moreImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Nothing to select when the list is null or empty.
                    if(songs==null||songs.size()<=0){
                        return;
                    }
                    // The dialog is created on the first tap and reused; songs are set before
                    // every show so it reflects the current list.
                    if(playlistDialog==null){
                        playlistDialog=new MultiSelectSongListDialog(getContext());
                        playlistDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                            @Override
                            public void multiSelectNextPlaylistBack(ArrayList<Song> selectSong) {

                            }

                            @Override
                            public void multiSelectAddDJSonglistBack(ArrayList<Song> selectSong) {

                            }

                            @Override
                            public void multiSelectDeleteBack(ArrayList<Song> selectSong) {
                            }

                            @Override
                            public void multiSelectDownloadBack(ArrayList<Song> selectSong) {
                            }
                        });
                    }
                    playlistDialog.setSongs(songs);
                    playlistDialog.show();
                }
            });
            downloadImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Logged-out users go through LoginPanel.requireLogin and the tap stops when
                    // it returns true; logged-in users skip the check.
                    if(!MyApplication.getInstance().isLogin)
                        if(LoginPanel.requireLogin(getContext()))return;
                    // songDialog is an adapter field, so all header holders of this adapter share
                    // one download dialog.
                    if(songDialog==null)
                        songDialog=new BatchDownloadDialog(getContext());
                    songDialog.setSongs(songs);
                    songDialog.show();
                }
            });
            topImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The cover image delegates to play-all, so it passes the same empty-list and
                    // one-second checks.
                    playAllText.performClick();
                }
            });
            playAllText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if(songs.size()<=0) return;
                    // After an accepted tap, clickEnabled stays false for 1000 ms and taps in that
                    // window return early.
                    if (clickEnabled) {
                        clickEnabled = false;
                        itemView.postDelayed(() -> clickEnabled = true, 1000);
                    } else {
                        return;
                    }
                    // Plays the whole list from index 0, then passes that first song to
                    // ToolUtils.toMusicDetailOrPlayer.
                    PlayerFacade.playList(songs, 0, true);
                    ToolUtils.toMusicDetailOrPlayer(contextRef.get(), songs.get(0));

                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Only the play-all title depends on binding; position is unused.
            playAllText.setText(buildPlayAllTitle(songCount));
        }
    }
}
