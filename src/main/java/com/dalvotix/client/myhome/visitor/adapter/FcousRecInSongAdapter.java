/*
 * Shows a user's songs as RecyclerView rows, and each row either plays its own song or, for
 * entries of type 4, loads and plays the whole song list of the adapter's recUser. Each bind reads
 * the shared PlayerController state to pick the play icon, spinner and name colour, so rows
 * reflect playback only as of their last bind. A type-4 click reuses the holder's cached playList
 * when it belongs to the same recUser id. Otherwise it replaces any pending LeadDetailLoader and
 * requests the songs, and onLogicCallback passes the result to playSongs. A type-4 click does
 * nothing until setRecUser has supplied a user.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.loader.LeadDetailLoader;
import com.dalvotix.client.myhome.visitor.entity.FcousRecUser;
import com.dalvotix.client.myhome.visitor.fragments.WorkSongVisitorFragment;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * 用户页-游客模式的歌曲列表
 */
public class FcousRecInSongAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * User whose song list backs type-4 rows and whose id is matched against the player's current
     * source; null until setRecUser is called.
     */
    private FcousRecUser recUser;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row goes through buildViewHolder, so all view types share one layout and holder
        // class.
        return buildViewHolder(parent, viewType);
    }

    public FcousRecInSongAdapter(PathInfo pathInfo, ArrayList items) {
        super(pathInfo, items);
    }

    public TempletBaseVH2 buildViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and the adapter itself is passed as the holder's PathInfo.
        return new VH(inflate2(R.layout.item_singer_visitor_in_fcous_rec_song, parent, false), this);
    }

    /**
     * No refresh is triggered here, so rows that are already bound keep their old play state until
     * they are rebound.
     */
    public void setRecUser(FcousRecUser recUser) {
        this.recUser = recUser;
    }

    /**
     * VH is also the LogicCallback for its own loader, so the loaded list comes back to the row
     * that asked for it; playList and userId cache the last list this holder started.
     */
    class VH extends TempletBaseVH2<FcousRecUser.BelongEntity> implements BaseLogic.LogicCallback {

        private ImageView playIcon;
        private TextView nameView;
        private ImageView mainSongIcon;
        private TextView playAccountView;
        private ProgressBar progressBar;
        /**
         * Each holder fetches this drawable once, then sizes and tints it in the constructor; it
         * is reused wherever the idle play icon is shown.
         */
        private Drawable playDrawable = SkinManager.getInstance().getDrawable(R.drawable.play_all_6990);
        /**
         * At most one pending request per holder: a new click destroys the previous loader, and
         * the callback clears it.
         */
        private LeadDetailLoader songLoader;
        private ArrayList<Song> playList;
        /**
         * Id of the user whose list is cached in playList, taken from the first song's user in
         * playSongs.
         */
        private int userId;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            // The drawable is given bounds from its minimum size and tinted b_color_t1 with
            // SRC_ATOP, so only its opaque pixels take the colour.
            playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
            playDrawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1), PorterDuff.Mode.SRC_ATOP));
        }

        @Override
        protected void initViews(View parent) {
            playIcon = (ImageView) parent.findViewById(R.id.play_icon);
            nameView = (TextView) parent.findViewById(R.id.name);
            mainSongIcon = (ImageView) parent.findViewById(R.id.main_song);
            playAccountView = (TextView) parent.findViewById(R.id.play_account);
            progressBar = (ProgressBar) parent.findViewById(R.id.progressbar);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Type-4 rows play recUser's whole list; any other row plays just this entry
                    // through toSong.
                    if (data.getType() == 4) {//主打歌
                        if (recUser == null) {
                            return;
                        }
                        // This is a cache hit only for the same user id with a non-empty list. For
                        // example, after a load sets userId to 123, a later click while recUser's
                        // id is 123 plays the cached list without a request.
                        if (recUser.getId() == userId && playList != null && playList.size() > 0) {
                            playSongs(playList);
                        } else {
                            if (songLoader != null) {
                                // The earlier loader is destroyed so that only the newest request
                                // reports back to this holder.
                                songLoader.onDestroy();
                            }
                            songLoader = new LeadDetailLoader(WorkSongVisitorFragment.class.getSimpleName(), VH.this);
                            // The request is sent with the fixed arguments 1 and 99, and the
                            // result arrives later in onLogicCallback.
                            songLoader.loadSongsById(recUser.getId(), 1, 99);
                        }
                        // The click is reported with recUser's id for type-4 rows and with the
                        // song's id for other rows.
                        UmsEventLogger.reportClick20167(String.valueOf(recUser.getId()));
                    } else {
                        PlayerController.startSong(data.toSong());
                        UmsEventLogger.reportClick20167(String.valueOf(data.toSong().getId()));
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            nameView.setText(data.getName());
            // A count of zero or less hides the play-count view. Otherwise ToolUtils formats the
            // count.
            if (data.getPlay_num() > 0) {
                playAccountView.setVisibility(View.VISIBLE);
                playAccountView.setText(ToolUtils.getFormatNumber(data.getPlay_num()));
            } else {
                playAccountView.setVisibility(View.GONE);
            }
            // A type-4 row's state depends on whether the player's current source is recUser;
            // other rows compare the queued song with their own.
            if (data.getType() == 4) {
                mainSongIcon.setVisibility(View.VISIBLE);
                updatePlayState(data);
            } else {
                mainSongIcon.setVisibility(View.GONE);
                updateSongState(data.toSong());
            }
        }

        private void updatePlayState(FcousRecUser.BelongEntity model) {
            // With no recUser, or when the current song came from another source, the row shows
            // idle: tinted play icon, no spinner, normal text colour.
            if (recUser == null || !PlayerController.isCurrentSongFrom(String.valueOf(recUser.getId()))) {
                playIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                playIcon.setImageDrawable(playDrawable);
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                return;
            }
            // Player state 3 shows the spinner and state 5 shows the pause icon, and both
            // highlight the name in b_color_c8; any other state falls back to idle.
            switch (PlayerController.getPlayerState()) {
                case 3:
                    // INVISIBLE rather than GONE keeps the icon's space in the layout while the
                    // spinner is shown.
                    playIcon.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    break;
                case 5:
                    playIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    playIcon.setImageResource(R.drawable.pause_green_6990);
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    break;
                default:
                    playIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    playIcon.setImageDrawable(playDrawable);
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    break;
            }
        }

        private void updateSongState(Song model) {
            // A single-song row is highlighted only when the queued song equals this row's song
            // and the current source is not recUser. This keeps it from lighting up while
            // recUser's list is playing.
            Song queuedSong = PlayerController.getQueuedSong();
            if (queuedSong != null && queuedSong.equals(model)
                    && !PlayerController.isCurrentSongFrom(String.valueOf(recUser.getId()))) {
                // Within that match, the pause icon and c8 colour show only while the player is
                // playing; when paused, the row looks idle.
                if (PlayerController.isPlaying()) {
                    playIcon.setImageResource(R.drawable.pause_green_6990);
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                } else {
                    playIcon.setImageDrawable(playDrawable);
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                }
            } else {
                playIcon.setImageDrawable(playDrawable);
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
            }
            // The spinner replaces the icon only under the same match and when PlayerFacade
            // reports play mode 3.
            if (queuedSong != null && queuedSong.equals(model)
                    && PlayerFacade.getPlayMode() == 3
                    && !PlayerController.isCurrentSongFrom(String.valueOf(recUser.getId()))) {
                playIcon.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLogicCallback(LogicResult result, int logicId) {
            // The loader is released before dispatching, so the next type-4 click either hits the
            // cache or starts a fresh request.
            songLoader.onDestroy();
            songLoader = null;
            // Any logic id not listed here is ignored.
            switch (logicId) {
                // 32500 plays the returned list. playSongs caches it for later clicks.
                case 32500:
                    ArrayList<Song> songList = (ArrayList<Song>) result.getReturnObject();
                    playSongs(songList);
                    break;
                // These three ids show the message returned in the result, while 32503 shows a
                // fixed message instead.
                case 32501:
                case 32502:
                case 32504:
                    ToolUtils.showToast(getContext(), result.getMessage());
                    break;
                case 32503:
                    ToolUtils.showToast(getContext(), "Ta的主打歌藏起来辣");
                    break;
            }
        }

        /**
         * If the current song already comes from recUser, this pauses it when hasPrevious is
         * true and does not restart the list. Otherwise it plays the list from index 0.
         */
        private void playSongs(ArrayList<Song> songList) {
            // When recUser is already the current source, a click toggles between pause and resume
            // instead of restarting the list.
            if (PlayerController.isCurrentSongFrom(String.valueOf(recUser.getId()))) {
                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                } else {
                    PlayerController.playCurrent();
                }
            } else {
                // Any other source is replaced by songList, which starts at index 0 with the flag
                // true.
                PlayerController.playSongList(songList, 0, true);
                // The cache and the shared currentSongFrom are updated only when the first song
                // and its user are non-null; the id comes from that song's user, not from recUser.
                if (songList != null && songList.size() > 0 && songList.get(0) != null && songList.get(0).getUser() != null) {
                    MyApplication.getInstance().currentSongFrom = String.valueOf(songList.get(0).getUser().getId());
                    userId = songList.get(0).getUser().getId();
                    playList = songList;
                }
            }
        }
    }
}
