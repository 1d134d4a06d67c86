/*
 * Shows song entries in a RecyclerView and lets the user preview each one through a single player
 * shared by all rows, or pick a row. The play button switches playback on the row's song and
 * records it in currentSong. Each change in playback state redraws every row through
 * notifyDataSetChanged, so only the row equal to currentSong shows the loading or playing state.
 * Tapping the row itself starts a SongBookRequest fetch and shows a loading dialog. The reply
 * comes back through onLogicCallback, which closes the dialog and passes the returned entity to
 * the hosting activity. The host calls onPageStop or onPageDestroy to stop the player.
 */
package com.dalvotix.client.community.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.kgplayer.FadeVolumeController;
import com.zaltatro.common.player.kgplayer.DefaultPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.KuGouSongBookEntity;
import com.dalvotix.client.community.list.SongBookRequest;
import com.dalvotix.client.community.ui.ChooseKuGouSongBookActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;

import java.util.ArrayList;

public class ChooseKuGouSongBookAdpter extends TempletRecyclerViewAdapter<KuGouSongBookEntity> implements BaseLogic.LogicCallback  {
    /**
     * Audio ids that are already picked; rows whose audio_id is in this list are greyed and ignore
     * row taps, and null means nothing is picked.
     */
    private ArrayList<Integer> selectedAudioIds;
    /**
     * One player for all rows, created lazily by startPlayback and set back to null by
     * releasePlayer, so null means nothing is loaded.
     */
    private BasePlayerManager player;
    /**
     * Entity whose play button was last pressed; bindView compares rows to it with equals to
     * decide which row shows playback state.
     */
    private KuGouSongBookEntity currentSong;
    private Activity activity;
    /**
     * Created on the first row tap and reused after that; its results come back to this adapter's
     * onLogicCallback.
     */
    private SongBookRequest songBookManager;
    private LoadingDialog loadingDialog;


    /**
     * The activity must be a ChooseKuGouSongBookActivity, because onLogicCallback casts it to that
     * type when a result arrives.
     */
    public ChooseKuGouSongBookAdpter(Activity context, ArrayList<KuGouSongBookEntity> songs, String tag) {
        super(context, songs, tag);
        activity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(inflater.inflate(R.layout.choose_song_item_layout, parent, false));
    }

    public void setSelectedAudioIds(ArrayList<Integer> selectedAudioIds) {
        this.selectedAudioIds=selectedAudioIds;
    }

    private class SongViewHolder extends TempletViewHolder<KuGouSongBookEntity> implements View.OnClickListener{
        public ImageView playButton;
        public ProgressBar loadingIndicator;
        public TextView nameText;
        public TextView userText;

        public SongViewHolder(View itemView) {
            super(itemView, ChooseKuGouSongBookAdpter.this.tag);
        }

        @Override
        protected void initViews(View view) {
            playButton = (ImageView) view.findViewById(R.id.iv_play);
            loadingIndicator = (ProgressBar) view.findViewById(R.id.pb_loading);
            nameText = (TextView) view.findViewById(R.id.play_name);
            userText = (TextView) view.findViewById(R.id.play_user);
            view.setOnClickListener(this);
        }

        @Override
        protected void setupListeners() {
            playButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    CommunityStats.reportKugouMusicSearchPlay();
                    if(isRestricted()){
                        return;
                    }
                    // Pressing play on a different row releases the old player first, so player is
                    // null and startPlayback loads the new URL. For example, if A is playing and B
                    // is tapped, A's player is released and B is prepared from scratch.
                    if(currentSong!=null&&!currentSong.equals(data)){
                      clearCurrentSong();
                    }
                    currentSong= (KuGouSongBookEntity) data;
                    // Null player builds and prepares a new one, a paused player resumes, and a
                    // playing one pauses; in any other state, such as still preparing, only
                    // currentSong changes.
                    if(player==null){
                        startPlayback();
                    }else if(player.isPausing()){
                        startPlayback();
                    }else if(player.isPlaying()){
                        pausePlayback();
                    }
                }
            });
        }

        private boolean isRestricted() {
            if (data==null) {
                return true;
            } else {
                // A nonzero value in either of the two low bits of Privilege counts as restricted:
                // Privilege 8 passes (8 & 3 = 0), while 2 or 5 is restricted.
                return (data.Privilege & 3) != 0;
            }
        }

       private boolean isAlreadySelected() {
            return selectedAudioIds != null && selectedAudioIds.contains(data.audio_id);
       }

        @Override
        protected void bindView(int position) {
            // Restricted and already picked rows both get the dimmer colour but stay in the list.
            if(isRestricted() || isAlreadySelected()){
                nameText.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_t3));
            }else{
                nameText.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_t1));
            }
            nameText.setText(data.SongName);
            userText.setText(data.SingerName);
            // Holders are recycled, so every branch sets the button and indicator explicitly;
            // otherwise a reused view could keep an old row's playing state.
            if(currentSong!=null&&currentSong.equals(data)){
                // Streaming is checked before playing, so while the player is preparing the
                // loading indicator takes the place of the play button.
                if(isPlaybackPreparing()){
                    loadingIndicator.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                }else if (isPlaybackActive()){
                    playButton.setSelected(true);
                    loadingIndicator.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }else{
                    playButton.setSelected(false);
                    loadingIndicator.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
            }else{
                playButton.setSelected(false);
                loadingIndicator.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            CommunityStats.reportKugouMusicSearchCheck();
            if (isAlreadySelected()) {
                return;
            }

            if (isRestricted()) {
                return;
            }
            // The request object is built on the first tap and reused for later taps.
            if (songBookManager == null) {
                songBookManager = new SongBookRequest(tag, ChooseKuGouSongBookAdpter.this);
            }
            // The fetch answers asynchronously in onLogicCallback, which closes the dialog opened
            // next.
            songBookManager.fetchAuthorImage(data);
            showLoadingDialog();
        }
    }

    public void startPlayback() {
        PlayerController.next();
        if(player==null){
            // Player callbacks keep the rows in step: onPrepared redraws so the loading indicator
            // gives way to the playing state, and onCompletion and onError clear currentSong so
            // every row returns to idle.
            player = new BasePlayerManager() {
                @Override
                protected void initPlayer2() {
                    if (player == null) {
                        player = new DefaultPlayer(BaseApplication.getBaseContext());
                        if (player != null) {
                            player.setListeners((KGPlayer.FullPlayerListener) this.playerListener);
                            applyPlayerSettings();
                        }

                        fadeController = new FadeVolumeController(BaseApplication.getBaseContext(), BaseApplication.getBaseContext().getMainLooper(), player);
                    }
                }

                @Override
                protected void onCompletion() {
                    super.onCompletion();
                    ChooseKuGouSongBookAdpter.this.clearCurrentSong();
                }

                @Override
                protected void onPrepared() {
                    super.onPrepared();
                    ChooseKuGouSongBookAdpter.this.notifyDataSetChanged();
                }

                @Override
                protected void onError(int whatError, int extra) {
                    super.onError(whatError, extra);
                    ChooseKuGouSongBookAdpter.this.clearCurrentSong();
                }
            };
            // Auto-play makes the player start as soon as prepare finishes; reset comes before
            // setDataSource so the data source is set on a fresh player.
            player.setAutoPlay(true);
            player.reset();
            player.setDataSource(currentSong.getMusicUrl());
            player.prepare();
        }else{
            player.play();
        }
        // Redraws right away so the current row shows the loading indicator while the player
        // prepares, or the new state after a resume.
        notifyDataSetChanged();
    }

    public void pausePlayback() {
        // Pauses only while actually playing, but still redraws so the button reflects the current
        // state.
        if (isPlaybackActive()) {
            player.pause();
        }
        notifyDataSetChanged();
    }

    private boolean isPlaybackActive() {
        return player != null && player.isPlaying();
    }

    private boolean isPlaybackPreparing() {
        return player != null && player.isStreaming();
    }

    /**
     * Releasing the player and clearing currentSong together means the next play press builds a
     * new player, and no row stays marked.
     */
    public void clearCurrentSong() {
        releasePlayer();
        currentSong = null;
        notifyDataSetChanged();
    }

    public void pause(){

    }
    /**
     * Leaving the page drops the selection as well as the player; onPageDestroy only releases the
     * player.
     */
    public void onPageStop(){
        clearCurrentSong();
    }
    public void onPageDestroy(){
        releasePlayer();
    }
    /**
     * Stops before releasing, then nulls the field so startPlayback and the isPlayback checks see
     * that no player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(contextRef.get());
        // cancel() in dismissLoadingDialog also fires this listener, so requests under tag are
        // cancelled both when the user dismisses the dialog and after a result arrives.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getRequestQueenManager().cancelAll(tag);
            }
        });
        loadingDialog.show();
    }

    private void dismissLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
    }
    @Override
    public void onLogicCallback(LogicResult result, int type) {
        // Type 32502 shows the message and closes the dialog. Type 1 closes the dialog, shows any
        // message and hands a returned entity to the activity. All other types are ignored.
        switch (type){
            case 32502:
                if (!ToolUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(contextRef.get(),result.getMessage());
                }
                dismissLoadingDialog();
                break;
            case 1:
                dismissLoadingDialog();
                if (!ToolUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(contextRef.get(),result.getMessage());
                }
                // Only a KuGouSongBookEntity return object is forwarded; other results just close
                // the dialog.
                if(result.getReturnObject()!=null&&result.getReturnObject() instanceof KuGouSongBookEntity){
                    ((ChooseKuGouSongBookActivity)activity).onClickResult((KuGouSongBookEntity)result.getReturnObject());
                }
                break;
        }

    }
}
