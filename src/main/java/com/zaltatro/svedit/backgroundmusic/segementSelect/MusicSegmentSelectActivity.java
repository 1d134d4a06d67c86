/*
 * Lets the user pick where a background music track starts by choosing a lyric row. The track
 * arrives in the intent bundle, and MusicSegmentViewModel loads its lyrics. When they arrive, they
 * fill a multi-line lyric view and a range bar with one step per row. Three inputs write the
 * shared noticeTime and update the front lyric: dragging the bar, sliding the lyrics and finishing
 * a scroll. Confirm returns noticeTime as START_TIME with RESULT_OK. A playback manager holding a
 * VideoEditPlayDelegate follows the activity's lifecycle.
 */
package com.zaltatro.svedit.backgroundmusic.segementSelect;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.widget.CustomRangeSeekBar;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.play.EditModuleManager;
import com.zaltatro.svedit.play.VideoEditPlayDelegate;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.segementSelect.ViewModel.MusicSegmentViewModel;
import com.zaltatro.svedit.backgroundmusic.segementSelect.wiget.SvEditFrontLyric;
import com.zaltatro.svedit.event.TaggedMessage;

public class MusicSegmentSelectActivity extends FragmentActivity {
    public static final String EXTENT_DATA = "data";
    public static final String EXTENT_MUSIC_DATA = "music_data";
    public static final String START_TIME = "START_TIME";

    private ImageView backButton;
    private TextView confirmView;
    private CustomRangeSeekBar timeSeekBar;
    private MultipleLineLyricView lyricView;
    private SvEditFrontLyric frontLyric;

    private EditModuleManager playbackController;
    private VideoEditPlayDelegate editorPlayer;
    private EditPlayerView playerView;

    private SeekBar songSeekBar;

    private BackgroundMusicEntity musicEntity;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_segment_select);
        playbackController = new EditModuleManager();
        playerView = (EditPlayerView) findViewById(R.id.sv_video_edit_cur_player);

        editorPlayer = new VideoEditPlayDelegate(MusicSegmentSelectActivity.this);
        playbackController.addModule(editorPlayer);
        editorPlayer.setPlayerView(playerView);

        lyricView = (MultipleLineLyricView) findViewById(R.id.lyric_view);
        initLyricView();
        frontLyric = (SvEditFrontLyric) findViewById(R.id.sv_edit_font_lyric_view);

        confirmView = (TextView) findViewById(R.id.confirm_tv);
        songSeekBar = (SeekBar) findViewById(R.id.seek_bar_songplayer);
        timeSeekBar = (CustomRangeSeekBar) findViewById(R.id.seekbar_time);

        backButton = (ImageView) findViewById(R.id.sv_video_edit_back);

        // 歌曲进度条不响应触摸
        songSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        editorPlayer.setProgressListener(new VideoEditPlayDelegate.ProgressListener() {
            @Override public void onProgress(int progress) {
                songSeekBar.getMax();
            }
        });
        timeSeekBar.setThumbListener(new CustomRangeSeekBar.ThumbListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onRangeStart(Number minValue, Number maxValue) {

            }


            @Override
            public void onRangeReleased(Number minValue, Number maxValue) {
                long startTime = noticeTime;
            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onRangeChanging(Number minValue, Number maxValue) {
                // maxValue is read as a row index; nothing happens while no lyrics are loaded or
                // the index is at or past the row count, so with 5 rows a value of 5 is ignored.
                if (LyricManager.getInstance().getLyricData() == null || maxValue.intValue() >= LyricManager.getInstance().getLyricData().getRowBeginTime().length)
                    return;
                long time = LyricManager.getInstance().getLyricData().getRowBeginTime()[maxValue.intValue()];

                // Moves the lyric display to that row's start time and makes it the pending
                // START_TIME, keeping the front lyric in step.
                LyricManager.getInstance().syncLyric(time);
                noticeTime = time;
                frontLyric.setNoticeTime(time);
            }

            @Override
            public void onRangeChanged(Number minVale, Number maxValue) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // Must run before loadLyric3 below, since it assigns musicEntity from the intent.
        initConfirmButton();

       // getViewModelClass lets a subclass supply its own view model type; LiveData calls this
       // observer on the main thread when lyric data is published.
       MusicSegmentViewModel viewModel= ViewModelProviders.of(this).get(getViewModelClass());
       viewModel.getLyricData().observe(this, new Observer<LyricData>() {
           @Override public void onChanged(LyricData lyricData) {
               applyLyric(lyricData);
           }

           private void applyLyric(LyricData lyricData) {
               lyricView.setLyricData(lyricData);
               lyricView.refresh();
               // Sizes the bar from LyricManager's current rows rather than from the lyricData
               // argument, giving one step per row.
               timeSeekBar.setAbsoluteMaxValue(LyricManager.getInstance().getLyricData().getRowBeginTime().length);
               timeSeekBar.setStepCount(LyricManager.getInstance().getLyricData().getRowBeginTime().length);
               // After half a second, selects the first row starting at or after the music's
               // start: with rows at 0, 3000 and 7000 and a start of 5000, index 2 is chosen and
               // noticeTime becomes 7000.
               new Handler().postDelayed(new Runnable() {
                   @Override public void run() {
                       int index = findLyricIndexAtOrAfter(musicEntity.audio.start);
                       timeSeekBar.setCurrentStep(index);
                       lyricView.setCurrentPosition(index);
                       long[] rowBeginTime = LyricManager.getInstance().getLyricData().getRowBeginTime();
                       // Guards an empty row list, where index 0 is out of range and noticeTime
                       // keeps its value.
                       if (index < rowBeginTime.length) noticeTime = rowBeginTime[index];
                   }
               }, 500);

           }
       });

       viewModel.loadLyric3(musicEntity);
        // Posts a tagged event on the shared event bus once setup is done.
        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 50));
    }
    /**
     * Hook for subclasses to return a MusicSegmentViewModel subtype, used when the view model is
     * fetched in onCreate.
     */
    protected Class<? extends MusicSegmentViewModel> getViewModelClass() {
        return MusicSegmentViewModel.class;

    }
    /**
     * Configures the lyric view for browsing only: clicks and long clicks off, sliding on, white
     * text with red highlight, and spacing converted from dp to pixels. It also wires scroll and
     * slide events into noticeTime and registers the view with the LyricManager singleton, which
     * onDestroy undoes.
     */
    private void initLyricView() {
        lyricView.setCellClickEnable(false);
        lyricView.setCanSlide(true);
        lyricView.setCellLongClickEnable(false);
        lyricView.setTextColor(Color.WHITE);
        lyricView.setTextHighLightColor(Color.RED);
        lyricView.setPressColor(Color.RED);
        lyricView.setDefaultMessageStyle(Color.WHITE);
        lyricView.setBreakFactor(0.7f);
        lyricView.setCellRowMargin(DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 10));
        lyricView.setCellLineSpacing(3);
        lyricView.setSubLyricMarginTop(DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 3));
        lyricView.setScrollListener(new MultipleLineLyricView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(MultipleLineLyricView view, int newState) {
                KGSvLog.d("Lyric", "onScrollStateChanged:" + newState);
            }

            @Override
            public void onScrollFinished(long centerPlayTime) {
                KGSvLog.d("Lyric", "onScrollFinished:" + centerPlayTime);
                    noticeTime = centerPlayTime;
                    frontLyric.setNoticeTime(centerPlayTime);
                    timeSeekBar.setCurrentStep(findLyricIndex(centerPlayTime));
                    long finishedTime = noticeTime;

            }

            @Override
            public void onScrolled(MultipleLineLyricView view, int dx, int dy) {


            }
        });
        lyricView.setOnLyricSlideListener(new MultipleLineLyricView.OnLyricSlideListener() {

            @Override
            public void onSlidingStart() {

                KGSvLog.d("Lyric", "onSlidingStart:");
            }

            // Mirrors onRangeChanging in the other direction: the slid time drives the lyric sync,
            // noticeTime and the front lyric, and the bar follows through findLyricIndex. With
            // rows at 0, 3000 and 7000, a time of 3000 selects step 1, while 4000 matches no row
            // and selects step 0.
            @Override
            public void onSlidingMove(long time) {
                LyricManager.getInstance().syncLyric(time);
                noticeTime = time;
                frontLyric.setNoticeTime(time);
                timeSeekBar.setCurrentStep(findLyricIndex(time));
                KGSvLog.d("Lyric", "onSlidingMove:" + time);

            }

            @Override
            public void onSlideTimeOut() {

                KGSvLog.d("Lyric", "onSlideTimeOut:");

            }
        });

        LyricManager.getInstance().addLyricView(lyricView);
    }

    /**
     * Returns the index of the row that begins exactly at time, or 0 if there is none.
     * LyricManager must already hold lyric data.
     */
    private int findLyricIndex(long time) {
        for (int i = 0; i < LyricManager.getInstance().getLyricData().getRowBeginTime().length; i++) {
            if (LyricManager.getInstance().getLyricData().getRowBeginTime()[i] == time) return i;
        }
        return 0;
    }

    /**
     * Linear scan returning the first row whose begin time is at or after musicStart; if every row
     * starts earlier, or there are no rows, it returns 0. LyricManager must already hold lyric
     * data.
     */
    private int findLyricIndexAtOrAfter(long musicStart) {
        for (int i = 0; i < LyricManager.getInstance().getLyricData().getRowBeginTime().length; i++) {
            if (LyricManager.getInstance().getLyricData().getRowBeginTime()[i] >= musicStart) return i;
        }
        return 0;
    }

    /**
     * Last lyric time chosen by the bar, a scroll or a slide, sent back as START_TIME. If the user
     * moves nothing, it holds the row picked from the music's start once the lyrics load, else 0.
     */
    private long noticeTime = 0;

    private void initConfirmButton() {
        // The intent must carry a bundle under EXTENT_DATA holding the music as a Parcelable under
        // EXTENT_MUSIC_DATA.
        musicEntity = (BackgroundMusicEntity) getIntent().getBundleExtra(EXTENT_DATA).getParcelable(EXTENT_MUSIC_DATA);
        confirmView.setOnClickListener(new View.OnClickListener() {
            // Returns whatever noticeTime holds at the moment of the click, as a long extra under
            // START_TIME, then closes.
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(START_TIME, noticeTime);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Forwards the lifecycle to the playback manager so the player pauses and resumes with the
     * activity.
     */
    @Override protected void onPause() {
        super.onPause();
        if (playbackController != null) playbackController.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        if (playbackController != null) playbackController.onResume();
    }
    /**
     * Besides releasing playback, detaches the lyric view from the LyricManager singleton, undoing
     * the registration made in initLyricView, and unregisters this activity from the event bus.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (playbackController != null) playbackController.onDestroy();
        if (lyricView != null) LyricManager.getInstance().removeLyricView(lyricView);
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }

}
