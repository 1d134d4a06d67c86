/*
 * Previews a local video, lets the user choose a trim range and a color filter, then cuts the
 * chosen range to a new file and opens EditVideoVoiceActivity with the filter choice. The path
 * from the intent is stored first; initClass sets up the media SDKs, copies the filter assets and
 * probes the file, and addListeners wires the player callbacks before initVideo hands the path to
 * the player. When the player is prepared, the trim end, the trimmer strip and the player size are
 * set. startPosition and endPosition are shared by the trimmer callbacks, progressRunnable,
 * togglePlayback and the import, and FilterLogic delivers the filter list through onLogicCallback.
 * Dismissing the progress dialog, by the user or by code, cancels the running import.
 */
package com.dalvotix.client.vlog.eidtvideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.SVRecordEntry;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoImportApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.svplayer.SVPlayerEntry;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.album.picker.AlbumStorage;
import com.dalvotix.client.util.AssetUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.vlog.eidtvideo.view.EditVideoLoadingDialog;
import com.dalvotix.client.vlog.eidtvideo.view.OnTrimVideoListener;
import com.dalvotix.client.vlog.eidtvideo.view.VideoTrimmerView;
import com.dalvotix.client.vlog.sendupvideo.TransCodeEntity;
import com.dalvotix.client.vlog.util.ContextHolder;
import com.dalvotix.client.live_audio.widget.present.layout.DisplayUtil2;
import com.dalvotix.client.vlog.util.LoadingDialogs;
import com.dalvotix.client.vlog.util.ScreenUtils;
import com.dalvotix.client.vlog.util.VideoConfig;
import com.dalvotix.client.vlog.util.VlogPathManager;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OffsetDecoration;

import java.io.File;
import java.util.ArrayList;

/**
 * 裁剪视频时的逻辑
 */
public class EditVideoActivity extends SingBaseCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    /**
     * This is the intent extra key holding the source video path, which is read in readIntentData.
     */
    public static final String KEY_PATH = "_path";

    private RecyclerView filterRecyclerView;
    private FilterAdapter filterAdapter;
    private Animation bottomOutAnim;
    private Animation bottomInAnim;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ArrayList<VideoFilter> filterList;
    /**
     * File for the selected filter, built as filterDirPath + "/filters/" + identity and passed on
     * to the next screen; it is assigned only when a filter with a non-empty identity is chosen.
     */
    private File currentFilterFile;
    private String sourcePath;
    /**
     * Trim start in milliseconds on the player timeline; getCutDuration returns endPosition minus
     * this value.
     */
    private long startPosition;
    /**
     * Trim end in milliseconds; progressRunnable seeks back to startPosition once playback reaches
     * it.
     */
    private long endPosition;
    private EditVideoLoadingDialog progressDialog;
    /**
     * True while the progress dialog is shown for an import; startImport does nothing while it is
     * set, so a second tap on next cannot start a parallel import.
     */
    private boolean importing;
    /**
     * Set in onDestroy so progressRunnable stops rescheduling itself after the activity is gone.
     */
    private boolean destroyed;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean resumeAfterDrag = false;
    /**
     * Set by the dialog's dismiss listener when the import is abandoned; onSuccess consumes it and
     * skips opening the next screen.
     */
    private boolean importCancelled = false;
    /**
     * Set just before the dialog is hidden after a successful import, so the dismiss listener
     * resets it instead of marking the import as cancelled.
     */
    private boolean transcodeStarted = false;
    /**
     * One blank View per filter, used as ViewPager pages so that swiping over the preview switches
     * filters.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Blocks a second start of the player from onResume within one second of the first.
     */
    private boolean resumedOnce = false;
    private LogoutDialog discardDialog;
    private boolean videoPrepared = false;
    /**
     * Display width and height of the video after applying rotation; zero until onVideoPrepared
     * runs, and adjustPlayerSize does nothing while any of these four is zero.
     */
    private int videoWidth;
    private int videoHeight;
    private int containerWidth;
    private int containerHeight;
    /**
     * External pictures directory that the "filters" asset folder is copied into; every filter
     * file is looked up under its "filters" subfolder.
     */
    private String filterDirPath;
    /**
     * Probed metadata of the source file; size drives the free-space check and width, height and
     * frame_rate feed the logged size estimate.
     */
    private MediaInfo mediaInfo;
    /* Closes the filter panel when the video area is tapped */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is attached to the player view and to every ViewPager page, so a tap
            // anywhere on the preview closes an open filter panel.
            if (filterPanelShown) {
                hideFilterPanel();
            }
        }
    };

    /* VideoTrimmerView callback methods */
    private OnTrimVideoListener trimListener = new OnTrimVideoListener() {
        @Override
        public void onStartDragTrim() {
            Log.d(TAG, "++++++++++++onDragTrim++++++");
            // Playback is paused while a trim handle is dragged; onStopDragTrim starts it again.
            editPlayer.pause();
        }
        @Override
        public void onDragSeekTo(long msec) {
            Log.d(TAG, "++++++++++++onDragSeekTo[msec:" + msec + "]");
            seekPreview(msec);
        }
        @Override
        public void onDragProgressPos(long start, long end) {
            Log.d(TAG, "++++++++++++onDragProgressPos[start:" + start + ",end:" + end + "]");
            // Both bounds are replaced on every drag step; the label shows the length in whole
            // seconds, e.g. start 2000 and end 17000 give 15000 / 1000 = 15 seconds.
            startPosition = start;
            KGLog.d("sfsdfaaa", "getCutDuration()2:" + getCutDuration());
            KGLog.d("sfsdfaaa", "end:" + end);
            endPosition = end;
            if (selectedTimeText != null) {
                KGLog.d("sfsdfaaa","getCutDuration():"+getCutDuration());
                selectedTimeText.setText("已选取"+DateUtil.convertSecondsToTime2(getCutDuration() / 1000));
            }
            onTrimChanged();
        }
        @Override
        public void onStopDragTrim() {
            Log.d(TAG, "onStopDragTrim");
            // progressRunnable stops rescheduling itself when the player is not playing, so it has
            // to be posted again after each restart.
            resumeAfterDrag = true;
            editPlayer.start();
            editPlayer.post(progressRunnable);
        }
    };

    /* Progress loop when playback */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs every 100 ms while the player is playing and stops on its own when playback
            // pauses or the activity is destroyed.
            if (editPlayer != null && editPlayer.isPlaying() && !destroyed) {
                int progress = editPlayer.getCurrentPosition();
                // Loops the preview inside the range: with start 2000 and end 17000, a position of
                // 17050 seeks back to 2000; the 100 ms polling means playback can pass the end by
                // up to about one interval.
                if(progress>=endPosition){
                    KGLog.d(TAG,"getProgress stop" + progress);
                    editPlayer.seekTo((int)startPosition);
                }
                editPlayer.postDelayed(this, 100);
            }
        }
    };
    /* Video trimmer view */
    private VideoTrimmerView trimmerView;
    private TextView selectedTimeText;
    private FrameLayout videoContainer;
    private EditPlayerView editPlayer;
    private TextView helpText;

    private TextView filterNameText;
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Forwards seek bar gestures to the trim callbacks, so a seek bar drag pauses, seeks
            // and resumes the same way a trimmer drag does.
            trimListener.onStartDragTrim();
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seek bar progress is an offset from the trim start: progress 3000 with start 2000
            // seeks to 5000.
            trimListener.onDragSeekTo(startPosition + seekBar.getProgress());
            trimListener.onStopDragTrim();
        }
    };
    private VideoFilter currentFilter;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected FilterLogic loginOneKey() {
        // The logic object receives TAG and this activity; its results return through
        // onLogicCallback with message code 1 for the filter list and 2 for an error.
        return new FilterLogic(TAG,this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_edit_video;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Null when the extra is missing; initVideo then closes the activity.
        sourcePath = intent.getStringExtra(KEY_PATH);
    }

    @Override
    protected void initClass() {

        // From API 23 on these are requested at runtime with request code 321; the request is
        // asynchronous and the setup below continues without waiting for the answer.
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE","android.permission.ACCESS_NETWORK_STATE","android.permission.CHANGE_NETWORK_STATE"};
        if(Build.VERSION.SDK_INT>=23){
            requestPermissions(permissions,321);
        }
        // The media SDK entries are initialized here, before findViews and addListeners touch the
        // player view.
        MediaBaseEntry.init(getApplicationContext());
        MediaEffectEntry.init(getApplicationContext());
        SVMediaEntry.init(getApplicationContext());
        SVRecordEntry.init(getApplicationContext());
        SVPlayerEntry.init(getApplicationContext());
        // Provisional trim end taken from VideoConfig; onVideoPrepared replaces it with the
        // smaller of this value and the video length.
        endPosition = VideoConfig.getInstance().getDefaultBitrate();
        destroyed = false;
        ContextHolder.init4(this);
        // Copies the "filters" asset folder into the app's external pictures directory and keeps
        // that directory in filterDirPath for later filter paths.
        AssetUtil.copyFilesFassets(this,"filters",filterDirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        // Probes the source synchronously so that mediaInfo is ready before the next button can be
        // tapped.
        mediaInfo = FfprobeApi.getMediaInfo(sourcePath);
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpText = (TextView) findViewById(R.id.client_layer_help_textview);
        trimmerView = (VideoTrimmerView) findViewById(R.id.coolshot_video_trimmer);
        selectedTimeText = (TextView)findViewById(R.id.coolshot_tv_startVideoTime);
        editPlayer = (EditPlayerView) findViewById(R.id.coolshot_localVideo);
        filterNameText = (TextView)findViewById(R.id.fliter_text);
        videoContainer = (FrameLayout) findViewById(R.id.coolshot_layout_video);
        cutButtomLayout = (LinearLayout) findViewById(R.id.cut_buttom_layout);
        filterButtomLayout = (LinearLayout) findViewById(R.id.filter_buttom_layout);
        filterButton = (TextView) findViewById(R.id.tv_filter);
        filterRecyclerView = (RecyclerView) findViewById(R.id.rv_filter);
        viewPager = (ViewPager)findViewById(R.id.vp);
    }

    @Override
    protected void initViews() {
        titleView.setText("");
        helpText.setText("下一步");
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Adds a 10 dp offset on one side of each filter item.
        filterRecyclerView.addItemDecoration(new OffsetDecoration(0, DisplayUtil.dip2px(this, 10), 0, 0));
        // Runs after findViews, because the trimmer and the layout listener use views found there.
        setupTrimmer();
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        // 240 ms matches the delay that goPasswordLogin and hideFilterPanel wait before showing
        // the other panel.
        bottomOutAnim.setDuration(240);
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        bottomInAnim.setDuration(240);
        int white = SkinManager.getInstance().getInteger(R.color.coolshot_page_black_bg);
        StatusBarUtils.setStatusBarColor(this,white,false);
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back shows the discard confirmation instead of closing at once.
                goPhoneLogin();
            }
        });
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation when free storage in MB is below four times the source
                // size in MB, e.g. a 52,428,800-byte file gives 52,428,800 * 4 / 1024 / 1024 =
                // 200, so less than 200 MB free shows the dialog.
                if(DeviceUtils.getAvailableStorageMb()<mediaInfo.size*4/1024/1024){
                    new LogoutDialog(EditVideoActivity.this)
                            .setTitle("手机剩余空间较小,可能影响视频制作,要继续吗?")
                            .setCancelText("取消")
                            .setExitText("继续")
                            .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    onClickNext();
                                }
                            })
                            .show();
                }else{
                    onClickNext();
                }


            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the trim controls for the filter panel.
                goPasswordLogin();
            }
        });
        trimmerView.setOnTrimVideoListener(trimListener);
        // Handler for playback completed.
        editPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer arg0) {
                // After 200 ms togglePlayback runs; when the player no longer reports playing, it
                // seeks to startPosition and starts again, so the preview restarts at the trim
                // start.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KGLog.d(TAG+"ccc","onCompletion:");
                        togglePlayback();
                    }
                }, 200);

            }
        });
        // Handler for playback prepared.
        editPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer player) {
                KGLog.d(TAG+"ccc","onPrepared:"+ editPlayer.getDuration()+":"+ editPlayer.getVideoWidth()+":"+ editPlayer.getVideoHeight()+":"+ editPlayer.getVideoRotation());
                // Passes the stream's size and rotation on so the trimmer, the trim end and the
                // player size are set, then starts the progress loop.
                onVideoPrepared(editPlayer.getDuration(), editPlayer.getVideoWidth(), editPlayer.getVideoHeight(), editPlayer.getVideoRotation());
                editPlayer.post(progressRunnable);

            }
        });

        // Handler for error occurs during playback.
        editPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(EditPlayer mediaPlayer, int arg1, int arg2) {
                // Errors are only logged, with both codes.
                KGLog.d(TAG+"ccc",arg1+":"+arg2);
                return false;
            }
        });
        editPlayer.setOnClickListener(videoClickListener);
        // Called last so the prepared, completion and error listeners are registered before the
        // player gets its data source.
        initVideo();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the title bar back button.
        goPhoneLogin();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    private void goPhoneLogin() {
        // The dialog is built once and reused; only its left button has a listener, and that
        // listener finishes the activity.
        if (discardDialog == null) {
            discardDialog = new LogoutDialog(this);
            discardDialog.setTitle("是否放弃编辑？")
                    .setCancelText("去意已决")
                    .setExitText("继续编辑")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            finish();
                        }
                    });
        }
        discardDialog.show();

    }

    @Override
    public void finish() {
        ((AudioManager)this.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        super.finish();
    }

    public void requestAudioFocus() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this,AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

    }

    private LinearLayout cutButtomLayout;
    private LinearLayout filterButtomLayout;
    private TextView filterButton;
    private boolean filterPanelShown;

    private void goPasswordLogin() {
        // Slides the trim controls out, then slides the filter panel in after 240 ms;
        // filterPanelShown becomes true only after that delay, so a tap during it does not close
        // the panel.
        cutButtomLayout.setVisibility(View.GONE);
        cutButtomLayout.startAnimation(bottomOutAnim);
        filterButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterButtomLayout.setVisibility(View.VISIBLE);
                filterButtomLayout.startAnimation(bottomInAnim);
                filterPanelShown = true;
            }
        }, 240);

    }

    private void hideFilterPanel() {
        // The flag is cleared at once, while the trim controls return only after the 240 ms
        // slide-out.
        filterButtomLayout.setVisibility(View.GONE);
        filterButtomLayout.startAnimation(bottomOutAnim);
        filterPanelShown = false;
        filterButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                cutButtomLayout.setVisibility(View.VISIBLE);
                cutButtomLayout.startAnimation(bottomInAnim);
            }
        }, 240);
    }


        @Override
    protected void beginAction() {
            ((FilterLogic) logic).loadFilters();
            // Audio focus is taken once the screen starts its work; finish gives it back.
            requestAudioFocus();
}

    @Override
    public void onLogicCallback(LogicResult result, int messageCode) {
        // Code 1 carries the filter list and builds both the swipe pages and the horizontal list;
        // code 2 carries an error message that is shown as a toast.
        switch (messageCode) {
            case 1:
                filterList = (ArrayList<VideoFilter>) result.getReturnObject();
                // Pages and filters share indexes, so page i always stands for filterList.get(i).
                for (int i = 0; i < filterList.size(); i++) {
                    View page = new View(this);
                    page.setOnClickListener(videoClickListener);
                    pageViews.add(page);
                }
                pagerAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return pageViews.size();
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // The same View instances are added and removed, so each page is created
                        // once and reused by the pager.
                        container.addView(pageViews.get(position));
                        return pageViews.get(position);
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView(pageViews.get(position));
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }
                };
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // A swipe updates the list selection, scrolls it to the item, and then
                        // applies the same filter a list tap would.
                        filterAdapter.setSelectedIndex(i);
                        filterRecyclerView.scrollToPosition(i);
                        currentFilter = filterList.get(i);
                        viewPager.setCurrentItem(filterAdapter.getSelectedIndex());
                        filterNameText.setText(currentFilter.getName());
                        filterNameText.setVisibility(View.VISIBLE);
                        // The filter name is shown for three seconds over the preview.
                        filterNameText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                filterNameText.setVisibility(View.GONE);
                            }
                        }, 3000);
                        // An empty identity means no filter: the effect is cleared with a null
                        // path and strength 0.
                        if (TextUtils.isEmpty(currentFilter.getIdentity())) {
                            editPlayer.getEditEffectWrapper().filterSetOnlyOne(null, 0);
                        } else {
                            currentFilterFile = new File(filterDirPath+"/filters/"+currentFilter.getIdentity());
                            KGLog.d(TAG, "isfile=" + currentFilterFile.isFile() + "  "
                                    + currentFilterFile.getAbsolutePath());
                            // The filter is applied from the copied asset folder at the filter's
                            // own strength.
                            editPlayer.getEditEffectWrapper().filterSetOnlyOne(filterDirPath+"/filters/"+ currentFilter.getIdentity(), currentFilter.getStrength());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                filterAdapter = new FilterAdapter(EditVideoActivity.this, filterList);
                filterAdapter.setListener(new AdapterListener() {
                    @Override
                    public void itemCallBack(ItemHolder holder) {
                        VideoFilter filter = (VideoFilter) holder.getData();
                        currentFilter = filter;
                        // A list tap moves the pager to the adapter's selected index; when that
                        // changes the page, onPageSelected also runs and applies the filter again.
                        viewPager.setCurrentItem(filterAdapter.getSelectedIndex());
                        filterNameText.setText(filter.getName());
                        filterNameText.setVisibility(View.VISIBLE);
                        filterNameText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                filterNameText.setVisibility(View.GONE);
                            }
                        }, 3000);

                        if (TextUtils.isEmpty(filter.getIdentity())) {
                            editPlayer.getEditEffectWrapper().filterSetOnlyOne(null, 0);
                        } else {
                            currentFilterFile = new File(filterDirPath+"/filters/" + filter.getIdentity());
                            editPlayer.getEditEffectWrapper().filterSetOnlyOne(filterDirPath+"/filters/"+filter.getIdentity(),
                                    filter.getStrength());
                        }
                    }
                });
                filterRecyclerView.setAdapter(filterAdapter);
                filterAdapter.notifyDataSetChanged();




                break;
            case 2:
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only when no import dialog is showing, so returning from the system
        // while cutting keeps the preview paused.
        if(editPlayer!=null && (progressDialog==null || !progressDialog.isShowing())){
                // If onResume runs twice within one second, the player is started and the progress
                // loop posted only once.
                if(!resumedOnce){
                    editPlayer.start();
                    editPlayer.post(progressRunnable);
                    resumedOnce = true;
                }
                editPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumedOnce = false;
                    }
                },1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rewinds to the trim start and pauses, so playback restarts from the range start after
        // the next resume.
        onVideoStop();
        if(trimmerView!=null){
            trimmerView.setRestoreState(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops progressRunnable from rescheduling before the trimmer and player are released.
        destroyed = true;
        if(trimmerView!=null){
            trimmerView.release();
        }
        if(editPlayer!=null){
            editPlayer.stop();
        }

    }

    public void onClickNext() {
        // The preview is paused so it does not play while the cut runs.
        editPlayer.pause();
        startImport();
    }

    private VideoImportApi importApi;

    private void startImport() {
        // Logs an estimate in MB from width * height * 1.5 * frame rate * seconds, e.g. 1280 * 720
        // * 1.5 * 30 * 15 = 622,080,000 bytes, about 593 MB; the value is only logged.
        KGLog.d("size", "预估大小:" + mediaInfo.width *mediaInfo.height*1.5f*mediaInfo.frame_rate* getCutDuration() / 1000.0f
                / 1024 / 1024 + "M");
        if (!importing) {
// Makes sure the camera directory exists before the import writes to the cut-video path.
AlbumStorage.ensureDirectory(VlogPathManager.getInstance().getCameraDir());
            String dstPath = VlogPathManager.getInstance().getCutVideoPath();
            showProgressDialog();
            // Cleared before the new import starts so an earlier cancel does not suppress this
            // result.
            importCancelled = false;
            importApi = new VideoImportApi(sourcePath, dstPath);
            importApi.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(final int percent) {
                    Log.i("mVideoImportApi", "import progress:" + percent);
                    if (progressDialog != null) {
                        progressDialog.setProgress(percent);
                    }
                }
                @Override
                public void onSuccess() {
                    Log.i("mVideoImportApi", "import sucess");
                    // A success that arrives after the dialog was dismissed is ignored, and the
                    // flag is reset for the next import.
                    if (importCancelled) {
                        importCancelled = false;
                        return;
                    }
                    final boolean wasResumed = resumeAfterDrag;
                    // The next screen and the dialog are handled on the main thread through
                    // mainHandler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The entity carries only the selected filter and its file; the output
                            // path is not added to the intent.
                            TransCodeEntity entity = new TransCodeEntity();
                            entity.setFilter(currentFilter);
                            entity.setFilterfile(currentFilterFile);
                            Intent intent = new Intent(getContext(), EditVideoVoiceActivity.class);
                            intent.putExtra("transCode",entity);
                            startActivity(intent);
                            // Set before hideProgressDialog so the dismiss listener treats this
                            // close as a finished import rather than a cancel.
                            transcodeStarted = true;

                            hideProgressDialog();
                        }
                    });
                }
                @Override
                public void onFail() {
                    Log.i("mVideoImportApi", "import fail");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the dialog is closed, which also runs the dismiss
                            // listener and cancel, and a retry hint is shown.
                            hideProgressDialog();
                            showToast("裁剪失败，请重试");
                        }
                    });
                }
                @Override
                public void onCancel() {
                    Log.i("mVideoImportApi", "import cancel");
                }
            });

            Log.i(TAG, "裁剪起始位置:" + startPosition);
            // Start is passed in milliseconds and length in whole seconds, so a range of 2000 to
            // 17500 gives 15500 / 1000 = 15 and the fraction is dropped.
            importApi.setParams((int) startPosition, getCutDuration() / 1000, 0);
            importApi.execute(false);
        }
    }

    private void setupTrimmer() {
        trimmerView.setEdge(0);
        // The strip may be as wide as the screen minus 32 dp.
        trimmerView.setMaxWidth(ScreenUtils.getScreenWidth()-DisplayUtil2.toPx(32));
        trimmerView.setThumbHeight(DisplayUtil2.toPx(56));
        // The container size is known only after layout; this listener records it on each pass and
        // sizes the player.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerWidth = videoContainer.getWidth();
                containerHeight = videoContainer.getHeight();
                adjustPlayerSize();
                // The listener is removed only once both sizes are non-zero, so early passes with
                // an empty container are retried.
                if(containerWidth!=0 && containerHeight!=0){
                    videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Fits the player into the container, keeping the video's aspect ratio.
     */
    private void adjustPlayerSize() {
        // Runs from both the layout listener and onVideoPrepared; whichever arrives last has all
        // four sizes and applies the fit.
        if (videoWidth != 0 && videoHeight != 0 && containerWidth != 0 && containerHeight != 0) {
            float ratio = videoWidth * 1.0f / videoHeight;
            int adjustedWidth = containerWidth, adjustedHeight = containerHeight;
            // Landscape fits to width first: 1920x1080 (ratio 1.778) in a 1080x1500 container
            // gives 1080 / 1.778 = 607, which fits, so 1080x607.
            if (videoWidth > videoHeight) {
                adjustedHeight = (int) (containerWidth * 1.0f / ratio); // adjusted height
                if (adjustedHeight > containerHeight) {// calc by height
                    adjustedWidth = (int) (containerHeight * ratio);
                    adjustedHeight = containerHeight;
                }
            } else {
                // Portrait and square fit to height first: 720x1280 (ratio 0.5625) in 1080x1500
                // gives 1500 * 0.5625 = 843, which fits, so 843x1500.
                adjustedWidth = (int) (containerHeight * ratio); // adjusted width
                if (adjustedWidth > containerWidth) {// calc by width
                    adjustedWidth = containerWidth;
                    adjustedHeight = (int) (containerWidth * 1.0f / ratio);
                }
            }
            ViewGroup.LayoutParams params = editPlayer.getLayoutParams();
            params.width = adjustedWidth;
            params.height = adjustedHeight;
            editPlayer.setLayoutParams(params);
            editPlayer.requestLayout();
        }
    }

    private void initVideo() {
        boolean error = false;
        // A null path or a missing file closes the activity with a toast; otherwise preparation is
        // reported through onPrepared.
        if (sourcePath != null) {
            File source = new File(sourcePath);
            if (source.exists()) {
                editPlayer.setAudioMute(false);
                editPlayer.setUseMediacodecForVideo(true);
                editPlayer.setDataSource(sourcePath);
                editPlayer.requestFocus();

            } else {
                Log.w(TAG, "++++++++++++initVideo[mSource=" + sourcePath + "]");
                error = true;
            }
        } else {
            error = true;
        }
        if (error) {
            finish();
            showToast("视频路径为空!");
        }
    }

    private void showProgressDialog() {
        // The dialog is created once; its dismiss listener runs for every dismissal, whether the
        // user backs out (it is cancelable) or hideProgressDialog closes it.
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(this, "视频制作中，\n别离开页面噢");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    importing = false;
                    if (importApi != null) {
                        Log.i("mVideoImportApi", "调用了 cancel");
                        // Cancels the current import; whether that counts as a user cancel depends
                        // on transcodeStarted.
                        importApi.cancel();
                        if (!transcodeStarted) {
                            importCancelled = true;
                        } else {
                            transcodeStarted = false;
                        }
                    }
                }
            });
        }
        // A dialog still showing is dismissed first, which runs the listener above on the
        // importApi present at that moment.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Progress restarts at 0 for each import.
        progressDialog.setProgress(0);
        progressDialog.show();
        importing = true;
    }

    private void hideProgressDialog() {
        // The flag is cleared here as well as in the dismiss listener, so it is false even when
        // the dialog was not showing.
        importing = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void onVideoPrepared(long videoLength, int width, int height, int rotation) {
        // Returns early once the video has been set up as prepared.
        if (videoPrepared) return;

        KGLog.d("sfsdfaaa","videoPrepared duration:"+videoLength);
        // The end becomes the smaller of the video length and the VideoConfig value, e.g. 60000
        // against 15000 gives 15000, while an 8000 ms video gives 8000.
        endPosition =videoLength>VideoConfig.getInstance().getDefaultBitrate()?VideoConfig.getInstance().getDefaultBitrate():videoLength;
        KGLog.d("sfsdfaaa","mEndProgressPos:"+endPosition);
        trimmerView.setVideoPath(sourcePath, videoLength);
        // A 90 or 270 degree rotation swaps the sides, so a 1920x1080 stream rotated 90 is fitted
        // as 1080x1920.
        if (rotation == 90 || rotation == 270) {
            videoWidth = height;
            videoHeight = width;
        } else {
            videoWidth = width;
            videoHeight = height;
        }
        adjustPlayerSize();
    }

    private void onTrimChanged() {
    }

    private void togglePlayback() {
        // While playing, this only rewinds to the trim start; when stopped, it rewinds and starts
        // playback.
        if (editPlayer.isPlaying()) {
            editPlayer.seekTo((int) startPosition);
        } else {
            seekPreview(startPosition);
            editPlayer.start();
        }
    }

    private void seekPreview(long progress) {
        editPlayer.seekTo((int) progress);
    }

    public void onVideoStop() {
        // Acts only while playing; a paused player keeps its position.
        if (editPlayer.isPlaying()) {
            seekPreview(startPosition);
            editPlayer.pause();
        }

    }

    private long getCutDuration() {
        KGLog.d("sfsdfaaa", "mEndProgressPos:" + endPosition+"  mStartProgressPos:"+startPosition);
        // Length of the selection in milliseconds; callers divide by 1000 for whole seconds.
        return endPosition - startPosition;
    }
    public void onEventMainThread(CloseEvent event) {
        // Closes this screen when a CloseEvent arrives.
        finish();
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both transient and permanent loss pause the preview; regaining focus does not restart
        // it.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            editPlayer.pause();
        }
    }
}
