/*
 * Shared base for the cut-screen delegates. It holds the track, inflates a layout into the
 * attached parent on the first show, binds the back and use buttons and the title texts, and
 * reports results through a CutMusicCallback. Playback comes from UgcBaseDelegate with a plain
 * MediaPlayer and starts only while the delegate is visible. Subclasses supply the stub id and
 * hooks for when the view exists and when data is refreshed. Callers must call attachView before
 * show, because inflate reads the stored parent.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.delegate;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.example.svedit.R;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.CutMusicCallback;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.CutRangeListener;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.play.ViewDelegate;

public abstract class BaseCutMusicDelegate extends UgcBaseDelegate<AudioEntity> implements View.OnClickListener, ViewDelegate {

    private View parentView;

    public View backButton;

    protected View rootView;

    private TextView titleView;

    private TextView descView;

    private TextView useButton;

    /**
     * Receives back, confirm and lyric-error events; cleared in onDestroy, so no events reach it
     * afterwards.
     */
    private CutMusicCallback listener;

    /**
     * Set by show and cleared by hide; isReady returns it, so it gates both playback and
     * lyric-error reports.
     */
    private boolean visible;

    /**
     * Keeps inflate to a single run per delegate; updateInfo touches the views only once this is
     * true.
     */
    private boolean inflated = false;

    private CutRangeListener secondaryListener;

    /**
     * Initialised from the audio's time when an audio entity is given, otherwise it stays 0.
     */
    private int position;

    protected int mode;

    public BaseCutMusicDelegate(Activity activity, AudioEntity audio, int mode) {
        super(activity, audio);
        if (null != audio)
            setPosition(audio.time);
        this.mode = mode;
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }

    /**
     * Only stores the parent; super.attachView later receives the inflated child view, not this
     * root.
     */
    @Override
    public void attachView(View root) {
        this.parentView = root;
    }

    private void bindViews(View root) {
        backButton = root.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        titleView = (TextView) root.findViewById(R.id.title_tv);
        descView = (TextView) root.findViewById(R.id.desc_tv);
        useButton = (TextView) root.findViewById(R.id.use_btn);
        useButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            onBackClicked();

        } else if (id == R.id.use_btn) {
            submitCut();
        }
    }

    protected void onBackClicked() {
        final CutMusicCallback listener = getListener();
        if (null != listener) listener.onBack();
    }

    /**
     * Dropped while hidden, so only a visible delegate can trigger the switch to the audio-only
     * screen.
     */
    protected void notifyLyricError() {
        final CutMusicCallback listener = getListener();
        if (null != listener && isReady()) listener.onLyricError();
    }

    /**
     * Re-applies the current data, then only after inflation writes the audio and author names and
     * calls onDataReady; before inflation no views are touched.
     */
    public void updateInfo() {
        setData(data);

        AudioEntity data = getData();
        if (inflated) {
            if (data != null) {
                String name = data.audio_name;
                String description = data.author_name;

                titleView.setText(name);
                descView.setText(description);
            }

            onDataReady();
        }
    }

    /**
     * Uses view as the inflated marker: before inflate, hide changes nothing and visible keeps its
     * value.
     */
    public void hide() {
        if (null != view) {
            view.setVisibility(View.GONE);
            pausePlayback();
            visible = false;
        }
    }

    /**
     * visible is set before inflating and starting playback because startPlayback only proceeds
     * when isReady, which is this flag.
     */
    public void show() {
        visible = true;
        if (!inflated) inflate();
        view.setVisibility(View.VISIBLE);
        if (!isPlaying()) {
            startPlayback();
            seekToStart();
        }
    }

    /**
     * Prefers the subclass's ViewStub; when the stub is not found, for example because it was
     * already inflated in this parent, it reuses the existing sv_cut_music_ll view.
     */
    protected void inflate() {
        // 优先使用 ViewStub，找不到时直接取已有布局
        ViewStub viewStub = (ViewStub) parentView.findViewById(getLayoutId());
        if (null == viewStub) {
            view = parentView.findViewById(R.id.sv_cut_music_ll);
        } else {
            view = viewStub.inflate();
        }
        super.attachView(view);
        bindViews(view);
        onViewInflated(view);
        inflated = true;

        // Runs after inflated is set, so the texts and onDataReady are applied in the same pass.
        updateInfo();
    }

    protected abstract void onViewInflated(View view);

    protected abstract void onDataReady();

    protected abstract int getLayoutId();

    /**
     * Writes the chosen range into the shared AudioEntity before notifying, narrowing ms to int;
     * e.g. startMs 15000 and endMs 45000 give start 15000, end 45000 and a duration string
     * formatted from 30000 ms.
     */
    protected void submitCut() {
        AudioEntity data = this.data;
        if (null != data) {
            data.start = (int) startMs;
            data.end = (int) endMs;
            data.duration = TimeFormatter.format(endMs - startMs, false);
        }

        final CutMusicCallback listener = getListener();
        if (null != listener) listener.onCutMusic(startMs, endMs);
    }

    public CutMusicCallback getListener() {
        return listener;
    }

    public void setListener(CutMusicCallback listener) {
        this.listener = listener;
    }

    public CutRangeListener getSecondaryListener() {
        return secondaryListener;
    }

    public void setSecondaryListener(CutRangeListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    /**
     * Readiness here means visible, replacing the enabled-based check of BaseDelegate.
     */
    @Override
    public boolean isReady() {
        return visible;
    }

    /**
     * After this no callbacks fire, since both the main and secondary listeners are cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideRoot();
        setSecondaryListener(null);
        setListener(null);
    }

    @Override
    protected void startPlayback() {
        if (isReady()) {
            super.startPlayback();
        }
    }

    /**
     * Acts only if a subclass has assigned rootView.
     */
    public void hideRoot() {
        if (null != rootView) {
            rootView.setVisibility(View.GONE);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
