/*
 * A compact play-state view for a single comment recording. It shrinks the play icon and loading
 * bar to 20dp and hides the progress and total-time widgets. Whenever this view is not the one
 * playing, its current-time text shows a fixed total length. Each click first pulls the entity
 * from an optional CommentPlayListener, then toggles playback through the parent class. The total
 * set by setRecordTotalTime is shown again after completion, after a stop, when another source
 * starts, or when the source changes to a path other than this entity's.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZUtils;

import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.util.ToolUtils;

public class CmyCommentRecordPlayStateView extends RecordPlayStateView{
    /**
     * Stored in the unit JZUtils.stringForTime formats; stays 0 until setRecordTotalTime is
     * called, so the idle text shows a zero time until then.
     */
    private long recordTotalTime = 0;
    public CmyCommentRecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CmyCommentRecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CmyCommentRecordPlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmyCommentRecordPlayStateView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        displayEnabled = false;
        // The icon and the loading bar share this one params instance, so both end up 20dp square.
        ViewGroup.LayoutParams layoutParams = playIcon.getLayoutParams();
        layoutParams.width = ToolUtils.dip2px(getContext(),20);
        layoutParams.height = ToolUtils.dip2px(getContext(),20);
        playIcon.setLayoutParams(layoutParams);
        loadingBar.setLayoutParams(layoutParams);
        progress.setVisibility(GONE);
        totalTime.setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is fetched on every click, so the record that plays is whatever the
                // listener supplies at that moment; without a listener, the previously set entity
                // is toggled.
                if (null != commentPlayListener){
                    setEntity(commentPlayListener.getEntity());
                }

                togglePlay();
            }
        });
    }

    /**
     * 播放录音的时候，停止播放信息为实时录音总时长
     */
    public void setRecordTotalTime(long recordTotalTime) {
        this.recordTotalTime = recordTotalTime;
        // Shown right away so the idle text matches the recording's length before any playback
        // event arrives.
        currentTime.setText(JZUtils.stringForTime(recordTotalTime));
    }

    @Override
    public void onCompletion(SingMediaPlayer mp, String path) {
        super.onCompletion(mp, path);
        currentTime.setText(JZUtils.stringForTime(recordTotalTime));
    }

    @Override
    public void onStarted(SingMediaPlayer mp, String path) {
        super.onStarted(mp, path);
        // When this view owns the started source, the parent's display is left as is; when another
        // source started, this view falls back to showing its total length.
        if (isCurrentPlayer(mp, path)){

        }else {
            currentTime.setText(JZUtils.stringForTime(recordTotalTime));
        }
    }

    @Override
    public void onSourceChanged(String path) {
        super.onSourceChanged(path);
        // Only a switch to a different path resets the text, and a null entity leaves the parent's
        // text untouched; TextUtils.equals treats two nulls as equal.
        if (entity != null && !TextUtils.equals(path, entity.getPath())) {
            currentTime.setText(JZUtils.stringForTime(recordTotalTime));
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        currentTime.setText(JZUtils.stringForTime(recordTotalTime));
    }

    /**
     * Null until setCmyCommentPlayListtner is called, which is why the click handler checks for
     * null.
     */
    CommentPlayListener commentPlayListener;

    /**
     * Supplies the record to play at click time.
     */
    public interface CommentPlayListener{
        public RecordEntity getEntity();
    }

    public void setCmyCommentPlayListtner(CommentPlayListener listener) {
        this.commentPlayListener = listener;
    }
}
