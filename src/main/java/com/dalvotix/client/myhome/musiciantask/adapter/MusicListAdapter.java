/*
 * Lists songs for a musician-task promotion; each row shows the song name, a play or pause icon
 * and an extension button. Tapping the row or the icon plays, pauses or resumes the song through
 * PlayerController and redraws nothing itself. The extension button rejects songs whose status
 * makes them unavailable, then opens a MusicianTaskHelper dialog. The chosen tag is sent through
 * MusicianTaskApi.changeGoods, and on success a CloseChoiceSongEvent is posted on EventBus. The
 * mode, source and goods fields are shared by all holders. goods must be set before any tap, since
 * both click paths call goods.getTitle() and submitting calls goods.getPid().
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskHelper;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskUmsLogger;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.CloseChoiceSongEvent;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.BoldTextView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 歌曲列表adapter
 */
public class MusicListAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * Modes 1 and 2 make bindView show status text for unavailable songs, and they choose the mode
     * argument sent to the click loggers.
     */
    private int mode;
    private MusicianGoods goods;

    /**
     * Passed to both click loggers and to the dialog.
     */
    public String source;

    public MusicListAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public void setGoods(MusicianGoods goods) {
        this.goods = goods;
    }

    /**
     * Does not refresh the list; rows bound earlier keep the old mode until rebound.
     */
    public void setSource(int mode, String source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate3(parent, R.layout.item_music, false),this);
    }

    private class VH extends TempletBaseVH2<Song> {

        private BoldTextView songNameView;
        private TextView nameView;
        private TextView extensionView;
        private ImageView imageView;
        private ProgressBar progressBar;

        /**
         * selectedFilter tints the icon with c38 for the song that is playing; normalFilter uses
         * the skin's transparent colour for every other state.
         */
        private PorterDuffColorFilter selectedFilter;
        private PorterDuffColorFilter normalFilter;
        /**
         * Created on the first extension tap and reused for later taps on this holder.
         */
        private MusicianTaskHelper taskHelper;
        /**
         * Replaced on each submit and cancelled by whichever callback arrives.
         */
        private LoadingDialog loadingDialog;


        public VH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
        }

        @Override
        protected void initViews(View view) {
            songNameView = view.findViewById(R.id.txt_song_name);
            nameView = view.findViewById(R.id.txt_name);
            extensionView = view.findViewById(R.id.extension);
            imageView = view.findViewById(R.id.image);

            progressBar = view.findViewById(R.id.progressbar);
            // Hidden until updatePlayState finds this song queued in play mode 3.
            progressBar.setVisibility(View.GONE);

            selectedFilter = new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c38),
                    PorterDuff.Mode.SRC_ATOP);
            normalFilter = new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.transparent),
                    PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        protected void setupListeners() {
            extensionView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {

                    // The click is logged before the availability check, so taps on unavailable
                    // songs are logged too.
                    MusicianTaskUmsLogger.sendClick4367(data.getId() + "", data.getStrType(), (mode == 2 || mode == 1) ? "" : "", MusicListAdapter.this.source, MusicListAdapter.this.goods.getTitle());

                    // For statuses -4, -3, -2 and 0, a toast matching the status is shown and the
                    // dialog never opens.
                    if (!isAvailable()) {
                        switch (data.getStatus()) {
                            case -4:
                                ToolUtils.showToast(getContext(), "歌曲审核不通过，暂不支持推广哦");
                                break;
                            case -3:
                                ToolUtils.showToast(getContext(), "");
                                break;
                            case -2:
                                ToolUtils.showToast(getContext(), "歌曲已隐藏，暂不支持推广哦");
                                break;
                            case 0:
                                ToolUtils.showToast(getContext(), "歌曲审核中，暂不支持推广哦");
                                break;
                        }
                        return;
                    }
                    if (taskHelper == null) {
                        taskHelper = new MusicianTaskHelper(VH.this, VH.this);
                    }
                    // The tag chosen in the dialog is passed straight to submitSong.
                    taskHelper.showChangeDialog(goods, data,
                            mode,
                            MusicListAdapter.this.source,
                            new MusicianTaskHelper.OnTextChosenListener() {
                        @Override
                        public void onTextChosen(String tag) {
                            submitSong(tag);
                        }
                    });
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Taps on unavailable songs are ignored, so those songs never start playing.
                    if (!isAvailable()) {
                        return;
                    }
                    playSong(data);
                }
            });

            imageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Forwards to the row listener, so an icon tap passes the same availability
                    // and readiness checks.
                    itemView.performClick();
                }
            });
        }

        private void submitSong(String tag) {

            // A new dialog is shown for every submit.
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();

            // Both callbacks post their work to the main handler so the dialog and toasts are
            // touched on the main thread.
            MusicianTaskApi.getInstance().changeGoods(new JsonResponseListener2() {
                        @Override
                        public void onResponseJson(JSONObject json, int tag) {
                            // Parsed before posting; the result is final so the Runnable can read
                            // it.
                            final LogicResult result = ResponseParser.getInstance().parseStandard(json);
                            MyApplication.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.cancel();
                                    }
                                    // The server message is shown whether or not the change
                                    // succeeded.
                                    ToastUtils.show(getContext(), result.getMessage());
                                    if (result.isSuccess()) {
                                        EventBus.getDefault().post(new CloseChoiceSongEvent());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onErrorResponse(VolleyError error, int tag) {
                            MyApplication.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {

                                    if (loadingDialog != null) {
                                        loadingDialog.cancel();
                                    }
                                    // On a network error only a generic error text is shown, and
                                    // no event is posted.
                                    ToastUtils.show(getContext(), BaseLogic.getCommonErrorType(error));
                                }
                            });
                        }
                    }, goods.getPid(), data.getId() + "", data.getType().equals("") ? "1" : (data.getType().equals("") ? "2" : "0"), tag, 1,
                    "tag");
        }

        @Override
        protected void bindView(int position) {

            songNameView.setText(data.getName());
            // In modes 1 and 2, an unavailable status writes the name text and returns early,
            // skipping updatePlayState, so the icon and progress bar keep their previous state.
            if (mode == 2 || mode == 1) {
                switch (data.getStatus()) {
                    case -4:
                        nameView.setText("");
                        return;
                    case -3:
                        nameView.setText("");
                        return;
                    case -2:
                        nameView.setText("");
                        return;
                    case 0:
                        nameView.setText("");
                        return;
                }
            }

            // Any other song gets its icon, colours and loading state from the player.
            updatePlayState(data);

        }

        /**
         * Statuses -4, -3, -2 and 0 count as unavailable; every other value, including -1 and
         * positive ones, counts as available.
         */
        private boolean isAvailable(){
            return !(data.getStatus() == -4
                    || data.getStatus() == -3
                    || data.getStatus() == -2
                    || data.getStatus() == 0);
        }

        /**
         * 播放歌曲
         */
        private void playSong(Song song) {
            // The icon is hidden only while the progress bar shows loading, so taps during loading
            // are ignored.
            if (imageView.getVisibility() != View.VISIBLE) {
                //如果不是准备好了才播放，是不能播放的
                return;
            }
            Song mSong = PlayerController.getQueuedSong();

            // Decision table: if no song is queued or another song is, this one is queued. If it
            // is the queued song and playing, it pauses and returns without logging. If paused, it
            // resumes. Otherwise it is queued again.
            if (mSong == null || !mSong.equals(song)) {
                //如果正在播放的歌曲和点击要播放的歌曲不同，点击后准备播放点击的歌曲

                PlayerController.addSongWithNotify(song);
            } else {
                //如果相同,直接取当前播放歌曲进行处理

                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                    return;
                } else if (PlayerController.isPaused()) {
                    PlayerController.playCurrent();
                } else {
                    PlayerController.addSongWithNotify(song);
                }
            }
            // Reached only when starting or resuming, never when pausing.
            MusicianTaskUmsLogger.sendClick4366(song.getId() + "", song.getStrType(), (mode == 2 || mode == 1) ? "" : "", MusicListAdapter.this.source, MusicListAdapter.this.goods.getTitle());
        }

        /**
         * 更新播放状态
         */
        private void updatePlayState(Song s) {
            // Only songs with an id above zero are matched against the player; any other id gets
            // the idle look.
            if (s.getId() > 0) {
                Song mSong = PlayerController.getQueuedSong();
                // Shows the pause icon and c38 text only when this exact song is both queued and
                // playing.
                if (PlayerController.isPlaying() && mSong != null && mSong.equals(s)) {//如果是播放中的歌曲显示暂停
                    nameView.setText("");
                    imageView.setColorFilter(selectedFilter);
                    imageView.setImageResource(R.drawable.pause_6970);

                    songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                } else {//暂停中的歌曲显示播放
                    songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    nameView.setText("");
                    imageView.setImageResource(R.drawable.playaccount_grey_6970);
                    imageView.setColorFilter(normalFilter);
                }
                // Loading is decided separately from playing: the queued song in play mode 3 swaps
                // its icon for the progress bar even when it is not playing.
                if (mSong != null && mSong.equals(s)) {
                    int playMode = PlayerFacade.getPlayMode();
                    if (playMode == 3) {//显示加载条
                        nameView.setText("");
                        imageView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                // Non-positive ids reset every view to the idle state, because holders are
                // recycled.
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                nameView.setText("");
                imageView.setImageResource(R.drawable.playaccount_grey_6970);
                imageView.setColorFilter(normalFilter);

                songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
            }

        }

    }

}
