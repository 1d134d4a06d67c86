/*
 * Lists recorded drafts and lets the user preview one at a time with a private player, while
 * reporting long presses and send taps to the adapter's listener. playingDraft and playingPlayer
 * are shared by all rows: a tap on a row's play icon sets playingDraft and then starts, resumes or
 * pauses the single player. Each state change calls notifyDataSetChanged so the icons follow it.
 * Starting a preview pauses the global player first, and drafts whose enabled flag is set are
 * shown dimmed and cannot be sent again.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.DraftsEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class DraftsAdapter extends TempletRecyclerViewAdapter<DraftsEntity> {
    private DraftsEntity playingDraft;
    private BasePlayerManager playingPlayer;
    /**
     * One helper is reused for every callback, with its type, data and position overwritten before
     * each itemCallBack, so its values hold only until the next callback.
     */
    private ItemHolder selectHelper = new ItemHolder();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    public DraftsAdapter(Context context, ArrayList data, String sourceTag) {
        super(context, data, sourceTag);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new DraftVH(inflater.inflate(R.layout.item_community_drafts, parent, false));
    }

    public void refresh(){
        clearPlaying();
    }

    /**
     * Releases the player but keeps playingDraft, unlike clearPlaying, so the next start builds a
     * fresh player for the same draft.
     */
    public void stopPlayer() {
        releasePlayer();
    }

    public void onDestroy() {
    }

    /**
     * A new player is created only when none exists, and it reads playingDraft.path, so
     * playingDraft must be set before this call; an existing player is resumed with play().
     */
    public void startPlayback() {
        PlayerController.pause();
        if (playingPlayer == null) {
            (playingPlayer = new BasePlayerManager() {
                @Override
                protected void onCompletion() {
                    super.onCompletion();
                    clearPlaying();
                }

                @Override
                protected void onPrepared() {
                    super.onPrepared();
                    notifyDataSetChanged();
                }

                @Override
                protected void onError(int what, int extra) {
                    super.onError(what, extra);
                    releasePlayer();
                    playingDraft = null;
                    notifyDataSetChanged();
                }
            }).setAutoPlay(true);
            // Autoplay is set before reset, data source and prepare, so playback begins once
            // preparation finishes.
            playingPlayer.reset();
            playingPlayer.setDataSource(playingDraft.path);
            playingPlayer.prepare();
        } else {
            playingPlayer.play();
        }

        notifyDataSetChanged();
    }

    public void pausePlayback() {
        if (isPlaying()) {
            playingPlayer.pause();
        }
        notifyDataSetChanged();
    }

    private boolean isPlaying() {
        return playingPlayer != null && playingPlayer.isPlaying();
    }

    public void clearPlaying() {
        releasePlayer();
        playingDraft = null;
        notifyDataSetChanged();
    }

    /**
     * Stops and releases before nulling the field, so isPlaying and the play icon logic see no
     * player afterwards.
     */
    private void releasePlayer() {
        if (playingPlayer != null) {
            playingPlayer.stop();
            playingPlayer.release();
            playingPlayer = null;
        }
    }

    private class DraftVH extends TempletViewHolder<DraftsEntity> {
        private ImageView playIcon;
        private TextView timeTv;
        private TextView titleTv;
        private TextView sendTv;

        public DraftVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            playIcon = (ImageView) view.findViewById(R.id.icon_play);
            timeTv = (TextView) view.findViewById(R.id.timeTv);
            titleTv = (TextView) view.findViewById(R.id.titleTv);
            sendTv = (TextView) view.findViewById(R.id.sendTv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Enabled drafts swallow the long press without reporting it; otherwise type 1
                    // is sent with this row's draft and adapter position.
                    if (data.enabled){
                        return true;
                    }
                    if(listener != null){
                        selectHelper.setType(1);
                        selectHelper.setData(data);
                        selectHelper.setPosition(getAdapterPosition());
                        listener.itemCallBack(selectHelper);
                    }
                    return true;
                }
            });
            sendTv.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Send is refused with a toast for an enabled draft; otherwise type 2 is
                    // reported, while the long-press path uses type 1.
                    if (data.enabled) {
                        ToolUtils.showToast(contextRef.get(), "这个录音你已经选择过啦");
                        return;
                    }
                    if(listener != null){
                        selectHelper.setType(2);
                        selectHelper.setData(data);
                        selectHelper.setPosition(getAdapterPosition());
                        listener.itemCallBack(selectHelper);
                    }
                }
            });

            playIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Tapping a different draft first tears down the current player so a new one
                    // is built for the new path; tapping the same draft toggles pause and resume
                    // on the existing player.
                    if (playingDraft != null && !playingDraft.equals(data))
                        clearPlaying();
                    playingDraft = data;
                    if (playingPlayer == null) {
                        startPlayback();
                    } else {
                        if (playingPlayer.isPausing()) {
                            startPlayback();
                        } else if (playingPlayer.isPlaying()) {
                            pausePlayback();
                        }
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            titleTv.setText(data.title);
            // Only the selected draft that is actually playing shows the pause icon; a prepared
            // but paused preview shows play.
            if (playingDraft != null && playingDraft.equals(data) && isPlaying()) {
                playIcon.setImageResource(R.drawable.icon_pause);
            } else {
                playIcon.setImageResource(R.drawable.icon_play);
            }
            // The draft's len is formatted as a time string by the video player library's helper.
            timeTv.setText(cn.jzvd.JZUtils.stringForTime(data.len));
            if (data.enabled) {
                sendTv.setAlpha(0.5f);
                titleTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            } else {
                sendTv.setAlpha(1f);
                titleTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
            }
        }
    }
}
