/*
 * Hosts the music-cutting screen. It reads the track and its file path from the launching intent
 * and builds a lyric cut delegate plus a waveform helper, and CutMusicLifecycle passes resume,
 * pause and destroy on to both. A view model loads the lyrics, and each result is stored in the
 * edit session and refreshes the delegate. When the user confirms, the chosen start is posted on
 * the event bus as a CutMusicEvent and the screen closes. If the lyric path fails, the delegate is
 * replaced by an audio-only one on the same root view.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svedit.backgroundmusic.cutmusic.delegate.BaseCutMusicDelegate;
import com.zaltatro.svedit.backgroundmusic.cutmusic.delegate.CutMusicLifecycle;
import com.zaltatro.svedit.backgroundmusic.cutmusic.delegate.LyricCutDelegate;
import com.zaltatro.svedit.backgroundmusic.cutmusic.delegate.LyricCutMusicDelegate;
import com.zaltatro.svedit.backgroundmusic.cutmusic.delegate.WithoutLyricCutMusicDelegate;
import com.zaltatro.svedit.backgroundmusic.cutmusic.event.CutMusicEvent;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.CutMusicCallback;
import com.zaltatro.svedit.backgroundmusic.cutmusic.viewmodel.CutMusicViewModel;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;

public class SvCutMusicActivity extends FragmentActivity implements CutMusicCallback {

    /**
     * Key of the Bundle extra that wraps all launch arguments; readIntent looks for the other keys
     * inside this Bundle, not directly on the Intent.
     */
    public static final String EXTENT_DATA = "data";
    public static final String EXTENT_MUSIC_DATA = "music_data";
    public static final String START_TIME = "START_TIME";
    public static final String MUSIC_PATH = "music_path";

    private BackgroundMusicPlayEntity playEntity;

    private BaseCutMusicDelegate controller;

    private String musicPath;
    private String fromSource;

    /**
     * Every delegate added here receives the activity's resume, pause and destroy calls.
     */
    private CutMusicLifecycle lifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_cut_music_fragment_layout);
        // Must run before the delegates are built, because they dereference
        // playEntity.kadian.audio; a missing bundle or entity throws a NullPointerException here.
        readIntent();
        View root = findViewById(R.id.ll_root);

        lifecycleHelper = new CutMusicLifecycle();

        controller = new LyricCutMusicDelegate(this, playEntity.kadian.audio, 0, musicPath);
        // The helper is built on the same audio and path and is registered below as the observer
        // of the lyric delegate; the cast on the next statement holds because controller was just
        // created as a LyricCutMusicDelegate.
        LyricCutDelegate helper = new LyricCutDelegate(this, playEntity.kadian.audio, musicPath);

        ((LyricCutMusicDelegate) controller).setObserver(helper);

        lifecycleHelper.addDelegate(helper);

        controller.setListener(this);
        lifecycleHelper.addDelegate(controller);

        // The helper inflates its own stub and sets up the waveform immediately, while the
        // controller only stores the root and inflates its layout later in show().
        helper.attachView(root);
        controller.attachView(root);

        // Subclasses can override getViewModelClass to supply their own view model type.
        CutMusicViewModel viewModel = ViewModelProviders.of(this).get(getViewModelClass());
        viewModel.getLyric().observe(this, new Observer() {
            @Override
            public void onChanged(Object lyricPath) {
                // The lyric path is stored first, then updateInfo re-applies the data and, once
                // the view exists, refreshes the title, description and subclass state.
                SvEditSessionManager.getInstance().setLyricPath((String) lyricPath);
                controller.updateInfo();
            }
        });
        viewModel.loadLyric4(playEntity.kadian);

        // The first show inflates the delegate's layout, fills its texts and starts playback.
        controller.show();

        findViewById(R.id.sv_cut_music_ll).setBackgroundResource(R.color.fx_c_292C3E);
    }

    protected Class<? extends CutMusicViewModel> getViewModelClass() {
        return CutMusicViewModel.class;
    }

    /**
     * fromSource may be absent and is passed through to the cut event unchanged.
     */
    private void readIntent() {
        Intent intent = getIntent();
        Bundle data = intent.getBundleExtra(EXTENT_DATA);
        playEntity = data.getParcelable(EXTENT_MUSIC_DATA);
        musicPath = data.getString(MUSIC_PATH);
        fromSource = data.getString("from");
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    public void onCutMusic(long start, long end) {
        // The result goes out on the event bus rather than through setResult, so the receiving
        // screen must listen on the bus; only the start time travels in the event.
        SvEnvInnerManager.getInstance().eventBusPost(new CutMusicEvent(playEntity, musicPath, fromSource, start));

        finish();
    }

    @Override
    public void onBack() {
        // Only the back path sets RESULT_CANCELED; the confirm path finishes without a result
        // code.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onLyricError() {
        // Hiding pauses the old delegate's playback before it is destroyed and dropped.
        if (null != controller) {
            controller.hide();
            controller.onDestroy();
            controller = null;
        }

        // 裁剪歌词失败，切换到只有音频的裁剪页面
        if (null != playEntity.kadian && null != playEntity.kadian.audio) {
            // The audio-only delegate reuses ll_root; if its stub is already gone, its inflate
            // falls back to the existing sv_cut_music_ll view.
            controller = new WithoutLyricCutMusicDelegate(this, playEntity.kadian.audio, 0, musicPath);
            controller.setListener(this);
            controller.attachView(findViewById(R.id.ll_root));
            lifecycleHelper.addDelegate(controller);
            controller.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
    }
}
