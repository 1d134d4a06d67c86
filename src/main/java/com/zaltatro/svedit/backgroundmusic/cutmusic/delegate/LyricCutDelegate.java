/*
 * Drives the waveform part of the lyric cut screen. On attach it inflates its stub, finds the
 * waveform and the lyric list, and opens the track as a SoundFile. It then sizes the waveform to
 * the screen width and a duration taken from the entity's range or the session's video length.
 * Cut-range updates move the waveform's current marker and seek updates move its playback marker.
 * Both apply only after the first posted run has set waveformReady. Touch, scale and offset
 * callbacks are accepted but ignored.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.delegate;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;

import com.example.svedit.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.CutRangeListener;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.SeekListener;
import com.zaltatro.svedit.backgroundmusic.cutmusic.sound.Mp3SoundFile;
import com.zaltatro.svedit.backgroundmusic.cutmusic.sound.SoundFile;
import com.zaltatro.svedit.backgroundmusic.cutmusic.sound.SoundFileLoader;
import com.zaltatro.svedit.backgroundmusic.cutmusic.sound.WavSoundFile;
import com.zaltatro.svedit.backgroundmusic.cutmusic.widget.ChooseLyricRecyclerView;
import com.zaltatro.svedit.backgroundmusic.cutmusic.widget.WaveformView;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.play.ViewDelegate;

import java.io.File;

public class LyricCutDelegate extends BaseDelegate implements ViewDelegate, CutRangeListener, SeekListener, WaveformView.TouchListener {

    private File musicFile;
    private String musicExt;
    private SoundFile soundFile;
    private int currentPos;
    /**
     * Latest position in ms from onCutRangeChanged; the posted runnable in applyWaveform reads it
     * after layout.
     */
    private long playPosition;

    private WaveformView waveform;

    /**
     * Set only inside the posted runnable, so marker updates that arrive before the first layout
     * pass are dropped.
     */
    boolean waveformReady = false;
    private ChooseLyricRecyclerView lyricListView;
    private AudioEntity entity;
    private String musicPath;

    public LyricCutDelegate(Activity activity, AudioEntity entity, String musicPath) {
        super(activity);
        this.entity = entity;
        this.musicPath = musicPath;
    }

    /**
     * The waveform and the lyric list are looked up from root, so they must exist under it whether
     * or not the stub was inflated.
     */
    @Override
    public void attachView(View root) {
        super.attachView(root);
        ViewStub viewStub = (ViewStub) root.findViewById(R.id.sv_cut_music_vs2);
        if (null != viewStub) {
            view = viewStub.inflate();
        }
        waveform = (WaveformView) root.findViewById(R.id.wv);
        waveform.setListener(this);

        lyricListView = (ChooseLyricRecyclerView) root.findViewById(R.id.lyric_list_view);

        initialize();
    }

    /**
     * loadFile must run first because it sets musicExt, which loadSoundFile passes to
     * SoundFile.create; the start time comes from the session's play entity, not the constructor's
     * entity.
     */
    public void initialize() {
        loadFile();
        loadSoundFile();


        long time = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian.audio.time;
        applyWaveform(time);
    }

    /**
     * A null or empty path is logged and returns early, leaving musicFile and musicExt unset.
     */
    private void loadFile() {
        String musicPath = getMusicPath();
        if (TextUtils.isEmpty(musicPath)) {
            KGSvLog.e("SvCutMusicWithLyricDelegate", "beforeLoadFromFile: musicPath is null");
            return;
        }
        musicFile = new File(musicPath);
        musicExt = getFileExtension(musicPath);

        SoundFileLoader loader = new SoundFileLoader(getActivity(), musicPath, true);
    }

    private String getMusicPath() {
        return musicPath;
    }

    /**
     * With a null path musicFile stays null, getAbsolutePath throws inside the try and is caught,
     * so soundFile stays null and applyWaveform skips the range setup.
     */
    private void loadSoundFile() {
        if (getMusicPath() != null) {
            musicFile = new File(getMusicPath());
        }

        try {
            soundFile = SoundFile.create(musicFile.getAbsolutePath(), null, musicExt);
        } catch (Exception e) {
            KGSvLog.e("SvCutMusicWithLyricDelegate", "loadSoundFile: failed to open sound file: " + e);
        }

        if (soundFile instanceof WavSoundFile) {
            WavSoundFile wavFile = (WavSoundFile) soundFile;
        } else if (soundFile instanceof Mp3SoundFile) {
            Mp3SoundFile mp3File = (Mp3SoundFile) soundFile;
        }

    }

    /**
     * Returns the suffix from the last dot, dot included, e.g. "/sdcard/a.song.mp3" gives ".mp3";
     * with no dot lastIndexOf returns -1, substring throws, and a fixed fallback string is
     * returned, as it is for a null name.
     */
    private String getFileExtension(String fileName) {
        String fileExt = null;
        try {
            fileExt = fileName.substring(
                    fileName.lastIndexOf('.'), fileName.length());
        } catch (Exception e) {
            fileExt = "不支持";
        }
        return fileExt;
    }

    /**
     * The track length from the player. The waveform spans it when the entity gives no time.
     */
    public void setMusicDuration(long durationMs) {
        // When the entity has a positive time, applyWaveform has already used it; only otherwise
        // does the player's duration become the second range argument.
        if (entity.time <= 0) {
            applyWaveform(durationMs);
        }
    }

    public void onTimeChanged(long startMs) {
        applyWaveform(startMs);
    }

    /**
     * Picks the duration in order, e.g. start 10000 and end 40000 give 30000; end 0 with time
     * 60000 gives 50000; if both are non-positive, the session's total video time is used. The
     * second setRange argument is entity.time when positive, else startTime.
     */
    private void applyWaveform(long startTime) {
        try {
            if (soundFile != null) {
                waveform.setmWidth(DeviceInfo.getScreenWidth());

                long duration = 0;
                if ((entity.end - entity.start) > 0) {
                    duration = (entity.end - entity.start);
                } else if ((entity.time - entity.start) > 0) {
                    duration = (entity.time - entity.start);
                }

                if (duration <= 0) {
                    duration = SvEditSessionManager.getInstance().getVideoTotalTime();
                }

                waveform.setRange(duration, entity.time > 0 ? entity.time : startTime);
                waveform.setSoundFile(soundFile);
                waveform.setDensity(getDensity());
            }

            // Offsets and currentPos are reset on every call, even when soundFile is null.
            waveform.setLeftOffsetPix(0);
            waveform.setRightOffsetPix(0);

            currentPos = 0;
            // 等待控件完成布局后再定位当前播放位置
            waveform.post(new Runnable() {
                @Override
                public void run() {
                    // The cast through int truncates playPosition to whole milliseconds before
                    // converting to pixels.
                    waveform.setCurrentDistance(waveform.msToPixels((float) (int) playPosition));
                    waveformReady = true;
                }
            });

        } catch (Exception e) {
            // Any failure, including a missing waveform view, is printed and swallowed, so the
            // screen stays up without a waveform.
            e.printStackTrace();
        }
    }

    /**
     * The density scale from the default display, e.g. 3.0 on a 480 dpi screen (480 / 160).
     */
    private float getDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSeek(float percent, long positionMs) {
        if (waveformReady) {
            // Math.abs keeps the playback marker at a non-negative pixel distance.
            waveform.setPlayback(Math.abs(waveform.msToPixels((float) (int) positionMs)));
        }
    }

    @Override
    public void onCutRangeChanged(long positionMs, long startMs, long endMs, int intent) {
        // Stored even before the waveform is ready, so the posted runnable applies the latest
        // value.
        playPosition = positionMs;
        if (waveformReady) {
            waveform.setCurrentDistance(waveform.msToPixels((float) (int) playPosition));
        }
    }

    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void onOffsetChanged(float offset) {
    }

    /**
     * Has no effect if called before attachView has found the waveform.
     */
    public void setScrollListener(WaveformView.WaveformListener scrollListener) {
        if (null != waveform) waveform.setScrollListener(scrollListener);
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchUp() {
    }
}
