/*
 * Shows the detail page for one song. The Song in the intent extra is checked and sent to the
 * request logic, and the server's copy replaces it when the reply with method 8195 arrives. That
 * reply builds the title, the blurred background, a one-page body pager and the counter menu.
 * Until then the menu area holds a loading layout, which also hosts the no-data and locked-song
 * tips. The header and danmaku controllers are created in initClass, attached to views in
 * findViews, and registered with a lifecycle manager that receives onResume, onPause and
 * onDestroy. Player callbacks go to the header and then decide whether the play overlay is shown.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.AppStatistics;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.dialog.LoadingDialog;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.dalvotix.client.ringtone.DownloadHelper;
import com.dalvotix.client.find.release.event.ShareEvent;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.view.DanmakuController;
import com.dalvotix.client.play.view.DetailLifecycleManager;
import com.dalvotix.client.play.view.MusicDetailBodyFragment;
import com.dalvotix.client.play.view.MusicDetailHead;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import midevik.XMideVik;
import midevik.MideVik;

/**
 * The activity is the click listener for the back button, the play overlay and the counter menu.
 * It is also the download callback, the share listener (whose hooks are empty) and the retry
 * callback for the no-data view.
 */
public class MusicdetailActivity extends SingBaseCompatActivity<SongCommentRequest> implements View.OnClickListener, DownloadHelper.DownloadCallback, ShareListener, NoDataViewUtils.RequestDataCallBack {
    /**
     * Starts as the intent's "Song" extra and is replaced by the server's copy in the 8195 branch
     * of onLogicCallback. Every later request and counter uses the replaced copy.
     */
    private Song song;
    private MusicDetailHead detailHead;
    private TextView shareCountView;
    private TextView collectCountView;
    private TextView downloadCountView;
    private TextView supportCountView;
    private TextView supportSongView;
    /**
     * Passes this activity's resume, pause and destroy to the header and the danmaku controller.
     * It is set to null in onDestroy, so later lifecycle calls skip it.
     */
    private DetailLifecycleManager presenter;
    private MideVik mideVik;
    private XMideVik pullRootView;
    private View loadingView;
    private NoDataViewUtils noDataView;
    private MusicdetailFragmentAdapter pagerAdapter;
    private View playLayout;
    private LoadingDialog loadingDialog;
    private DanmakuController danmakuView;
    /**
     * Header height in pixels, set in initClass to three quarters of the screen width.
     */
    private int menuHeight = 0;
    /**
     * Pages shown by the pager. Only initPager adds to it, and the fling listener casts each entry
     * to MusicDetailBodyFragment.
     */
    ArrayList<SingBaseSupportFragment> fragments = new ArrayList<>();
    private LinearLayout commentLayout;
    private MusicDetailBodyFragment bodyFragment;
    private LogoutDialog supportDialog;
    /**
     * screenHeight has the status bar height taken off in initClass, so offsets built from it
     * start below the status bar.
     */
    int screenHeight, screenWidth;
    /**
     * Pixel width of the support_song_1 drawable. playSupportAnimation uses it to center the
     * floating count over the support counter.
     */
    private float supportIconWidth;
    /**
     * Last support and share counts from the 8212 reply. They are kept so a ShareEvent can redraw
     * the share counter without asking the server again.
     */
    private int supportCount, shareCount;
    /**
     * Set by readIntentData when the extra is missing or has an id of 0 or less. beginAction then
     * sends no request.
     */
    private boolean invalidSong = false;
    /**
     * Created on the first download tap and reused afterwards, with the current song swapped in
     * through setSong.
     */
    private DownloadHelper downloadHelper;

    /**
     * Both the horizontal scroll view and the footer pager use this same adapter and the same
     * list, so they show the same pages.
     */
    public class MusicdetailFragmentAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        List<SingBaseSupportFragment> fragments;

        public MusicdetailFragmentAdapter(FragmentManager fm, List<SingBaseSupportFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Returning POSITION_NONE for every object makes the pager drop and rebuild its pages
         * whenever notifyDataSetChanged is called, instead of keeping stale fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }


        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_new_music_detail;
    }

    /**
     * Builds the header and danmaku controllers that findViews later attaches to views, and
     * registers both with the lifecycle manager. It also derives the screen-based sizes used by
     * findViews and initPager.
     */
    @Override
    protected void initClass() {
        // creatLogic always returns a SongCommentRequest, so logic is typed and needs no cast.
        detailHead = new MusicDetailHead(this, logic);
        danmakuView = new DanmakuController(this);
        detailHead.setDanmuController(danmakuView);
        presenter = new DetailLifecycleManager();
        presenter.add(detailHead);
        presenter.add(danmakuView);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // Width is used on purpose so the header keeps a 12:9 shape. For example, a width of 1080
        // gives menuHeight = 1080 / 12 * 9 = 810.
        int height = dm.widthPixels;
        screenHeight = screenHeight - ToolUtils.getStatusHeight(this);
        menuHeight = (int) (height / 12f * 9f);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(true);
        // The drawable is decoded only to read its width. The bitmap is then recycled and only the
        // float width is kept.
        final Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.support_song_1);
        supportIconWidth = (float) b.getWidth();
        if (!b.isRecycled()) {
            b.recycle();
        }
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Wires the pull-to-zoom container. Zoom stays off and the bottom view stays hidden here;
     * bindSongInfo turns both on once the server's song arrives.
     */
    @Override
    protected void findViews() {
        mideVik = ((MideVik) findViewById(R.id.pull));
        pullRootView = mideVik.getPullRootView();
        findLayerViews();
        backButton = (ImageView) mideVik.getTitleView().findViewById(R.id.client_layer_back_button);
        backButton.setVisibility(View.VISIBLE);
        supportSongView = (TextView) findViewById(R.id.support_song);
        View danmu = View.inflate(this, R.layout.musicdetail_danmaku, null);
        // The danmaku layout is 170dp tall and placed below the title view, at child index 1 of
        // the container.
        danmakuView.attachView(danmu);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(getApplication(), 170F));
        params.addRule(RelativeLayout.BELOW, mideVik.getTitleView().getId());
        mideVik.addView(danmu, 1, params);
        findViewById(R.id.backview).setBackgroundColor(0);
        detailHead.attachView(mideVik.getHeaderView());
        // The loading layout is installed as the menu view before initMenuAdapter runs. It stays
        // there until initPager replaces it with the counter menu.
        initLoadingView();
        pullRootView.initMenuAdapter();
        // The header is sized to the full screen width by the 12:9 height from initClass.
        mideVik.setHeaderSize(screenWidth, menuHeight);
        mideVik.setMaskAlpha(0.4f);
        mideVik.setBlurProcess(30);
        mideVik.setZoomEnabled(false);
        findViewById(R.id.botton_view).setVisibility(View.GONE);
        commentLayout = (LinearLayout) findViewById(R.id.comment_View);
        commentLayout.setOnClickListener(clickListener);
    }

    /**
     * Runs only from bindSongInfo, after the server's song has replaced the intent copy. It asks
     * for stats, loads the danmaku for the song id and type, and builds a pager with one body
     * fragment. Because the offscreen limit equals the page count, every page stays alive.
     */
    private void initPager() {
        logic.requestSongStats(song);
        danmakuView.loadDanmaku(song.getId(), song.getType());
        bodyFragment = new MusicDetailBodyFragment();
        bodyFragment.setLazyLoad(true);
        Bundle bundle = new Bundle();
        // The fragment receives the song as a serializable argument under "song"; the lazy-load
        // flag is set before the fragment is added.
        bundle.putSerializable("song", song);
        bodyFragment.setArguments(bundle);
        fragments.add(bodyFragment);
        pagerAdapter = new MusicdetailFragmentAdapter(getSupportFragmentManager(), fragments);
        pullRootView.setOffscreenPageLimit(fragments.size());
        pullRootView.setXScrollAdapter(pagerAdapter);
        pullRootView.getFooterPager().setAdapter(pagerAdapter);
        int menuHeight1 = ToolUtils.dip2px(this, 50);
        KGLog.d("htight", "mScreenHeight-->" + screenHeight + "  height-->" + menuHeight + " menu" + menuHeight1);
        // The pager can be dragged up until only the title bar and the 50dp menu bar remain:
        // usable screen height minus title height minus the menu bar height.
        pullRootView.setMaxOffset(screenHeight - mideVik.titleHeight - menuHeight1);
        // The counter menu replaces the loading layout, and the menu height shrinks from the space
        // under the header to the 50dp bar.
        pullRootView.setMenuView(createMenuView(song));
        pullRootView.setMenuHeight(menuHeight1);
        View playView = View.inflate(this, R.layout.musicdetail_play, null);
        playLayout = playView.findViewById(R.id.musicdetail_playLayout);
        View view = playView.findViewById(R.id.musicdetail_Layout);
        // Taps on the play area reach onClick under the musicdetail_Layout case.
        view.setOnClickListener(this);
        RelativeLayout.LayoutParams playparams = new RelativeLayout.LayoutParams(screenWidth, menuHeight);
        mideVik.addPlayView(playView);
        // Visibility is set once here because playLayout was null until now, and refreshPlayState
        // returns early while it is null.
        refreshPlayState();

    }

    /**
     * The loading layout fills the space under the header, i.e. the usable screen height minus
     * menuHeight. It also holds the ViewStubs for the no-data and locked-song tips.
     */
    private void initLoadingView() {
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_error_layout, null);
        pullRootView.setMenuView(loadingView);
        pullRootView.setMenuHeight(screenHeight - menuHeight);
        pullRootView.setOnFlingFootListener(new XMideVik.FlingFootListener() {
            @Override
            public void onFling(int t) {
                ((MusicDetailBodyFragment) fragments.get(pullRootView.getFooterPager().getCurrentItem())).onFooterFling(t);
            }
        });
    }

    /**
     * A ViewStub can be inflated only once, so the no-data view is built lazily on the first call.
     * Later calls only show it again at full size. requestData collapses it back to a height of 1.
     */
    private void showNoDataTips() {
        if (noDataView == null) {
            ViewStub tipsLayout = (ViewStub) loadingView.findViewById(R.id.no_data_layout);
            noDataView = new NoDataViewUtils(tipsLayout.inflate(), this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            noDataView.showHeadTips(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            noDataView.showHeadTips(layoutParams);
        }
    }


    @Override
    public void onDownloadStart() {
        // Starting a download asks the logic for fresh stats for the current song.
        logic.requestSongStats(song);
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        // bodyFragment exists only after the 8195 reply, so a login before then has no follow
        // state to refresh.
        if (bodyFragment != null)
            bodyFragment.refreshFollowState();
    }

    /**
     * Fills the page after the server's song is accepted. initPager must run before the counter
     * updates, because createMenuView inside it creates the share, collect and download views
     * those updates write to. Support and share start at 0 until the stats reply sets them.
     */
    private void bindSongInfo() {
        titleView.setText(song.getName());
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        mideVik.setZoomEnabled(true);
        loadBlurBackground(song);
        initPager();
        updateSupportAndShareCount(0, 0);
        // The download counter uses the song's own count. The collect counter adds 1 if the song
        // is currently collected.
        updateDownloadAndCollectCount(song.getCollect(), song.getDownloadCount());
        findViewById(R.id.botton_view).setVisibility(View.VISIBLE);

    }

    /**
     * Shows the intent song's name early if it has one, otherwise a blank title. The floating
     * support label is hidden until an animation shows it.
     */
    @Override
    protected void initViews() {
        if (song != null && !TextUtils.isEmpty(song.getName()))
            titleView.setText(song.getName());
        else
            titleView.setText("");
        supportSongView.setVisibility(View.GONE);
    }

    @Override
    protected void addListeners() {
        // Touching or clicking the comment box opens the body fragment's collect dialog (or login,
        // through touchListener) instead of editing text here.
        EditText editText = ((EditText) commentLayout.findViewById(R.id.mEditText));
        editText.setOnTouchListener(touchListener);
        editText.setOnClickListener(clickListener);
        commentLayout.setOnTouchListener(touchListener);
    }

    protected void initOther() {

    }

    /**
     * Sends the song request unless the intent data was rejected. A song flagged by isbHaveMess
     * hides the bottom view and skips the early status check. Any other song is checked now, so a
     * status of -1 or -2 shows the lock tip before the server replies.
     */
    @Override
    protected void beginAction() {
        AppStatistics.onMusicDetail();
        if (!invalidSong) {
            if (song.isbHaveMess()) {
                findViewById(R.id.botton_view).setVisibility(View.GONE);
                logic.sendSong(song);
            } else {
                logic.sendSong(song);
                handleSongStatus(song.getStatus());
            }
        }
    }

    /**
     * Keeps the play overlay visible unless the player holds this exact song (by equals) in a
     * state other than 6 or 0. For example, the same song in state 6 keeps the overlay, and the
     * same song in state 3 hides it. It does nothing until initPager has created playLayout.
     */
    private void refreshPlayState() {
        if (playLayout == null)
            return;
        if (detailHead != null) {
            detailHead.refreshPlayState();
        }
        Song s = PlaybackServiceUtil.getPlayerSong();
        if (song == null || s == null || !s.equals(song))
            playLayout.setVisibility(View.VISIBLE);
        else {
            int state = PlaybackServiceUtil.getState();
            if (state == 6 || state == 0)
                playLayout.setVisibility(View.VISIBLE);
            else
                playLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each of these six play-state handlers calls super, forwards to the header when it exists,
     * then recomputes the play overlay.
     */
    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        if (detailHead != null)
            detailHead.OnPlayStateStoped();
        refreshPlayState();
    }

    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        if (detailHead != null)
            detailHead.OnPlayStatePrepared();
        refreshPlayState();
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        if (detailHead != null)
            detailHead.OnPlayStatePaused();
        refreshPlayState();
    }

    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        if (detailHead != null)
            detailHead.OnPlayStateError();
        refreshPlayState();
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        if (detailHead != null)
            detailHead.OnPlayStateStart();
        refreshPlayState();
    }

    @Override
    public void OnPlayStateEnd() {
        super.OnPlayStateEnd();
        if (detailHead != null)
            detailHead.OnPlayStateEnd();
        refreshPlayState();
    }

    /**
     * Acts only when a user is logged in and both song and bodyFragment exist. Unlike
     * touchListener, it does not send a logged-out user to login.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (song != null && bodyFragment != null && MyApplication.getInstance().isLogin) {
                if (song != null && bodyFragment != null)
                    bodyFragment.showCollectDialog();
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on ACTION_DOWN consumes the touch in both branches, so the touched
            // view gets nothing else from that gesture. All other actions return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (MyApplication.getInstance().isLogin) {
                        if (song != null && bodyFragment != null)
                            bodyFragment.showCollectDialog();
                        return true;
                    } else {
                        toLogin();
                        return true;
                    }
                default:
                    return false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each case runs its own login or network checks, and some cases
        // return early, skipping the rest.
        switch (v.getId()) {
            case R.id.client_layer_back_button:
                onBackPressed();
                break;
            case R.id.musicdetail_Layout:
                // The match is by key here, not by equals as in refreshPlayState. For the same
                // song, playing pauses, paused resumes and any other state restarts it. A
                // different song or no current song sets this activity's class name as the source
                // and plays this song.
                Song playSong = PlaybackServiceUtil.getPlayerSong();
                if (playSong != null && song != null && song.getKey().equals(playSong.getKey())) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else if (PlaybackServiceUtil.isPauseing()) {
                        PlaybackServiceUtil.play();
                    } else {
                        this.song.setFromName(this.getClass().getName());
                        PlayerController.playSong(this.song);
                    }
                } else {
                    this.song.setFromName(this.getClass().getName());
                    PlayerController.playSong(this.song);
                }
                break;
            case R.id.support_song_count://支持
                // Tracking and the record are written before the login check, so a logged-out tap
                // is counted too.
                CommentStatistics.trackSupport();
                UflRecorder.addRecord(this, song, "support");
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                } else {
                    if (!ToolUtils.checkNetwork(this)) {
                        ToolUtils.showToast(this, getResources().getString(R.string.err_no_net));
                    } else {
                        // On the first support, a confirm dialog appears. Ticking its check box
                        // turns the first-support prompt off; without the tick the dialog appears
                        // again next time.
                        if (UserApi.isFirstSupportSong()) {
                            supportDialog = new LogoutDialog(this)
                                    .setExitColor(getResources().getColor(R.color.red3))
                                    .setCheckBoxVisible(true)
                                    .setCheckBoxText("  下次不再提示")
                                    .setExitButtonText("支持歌曲")
                                    .setMessage("投喂100个豆豆支持该歌曲一次")
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            // Network is checked again on confirm, because the
                                            // dialog may sit open after the earlier check. With no
                                            // network, confirming sends nothing.
                                            if (NetWorkUtil.isNetworkAvailable(MusicdetailActivity.this)) {
                                                if (song != null) {
                                                    // The loading dialog shown before the support
                                                    // request is dismissed in the 8213 and 8214 branches
                                                    // of onLogicCallback.
                                                    loadingDialog.show();
                                                    logic.requestSongSupport(song, UserApi.getLoginSign(MusicdetailActivity.this));
                                                    if (supportDialog.isChecked())
                                                        UserApi.setFirstSupportSong(false);
                                                }
                                            }
                                        }
                                    });
                            supportDialog.show();
                        } else if (song != null) {
                            loadingDialog.show();
                            logic.requestSongSupport(song, UserApi.getLoginSign(this));
                        }
                    }
                }
                break;
            // The collect state is toggled locally and the counter is redrawn at once. Tracking
            // receives 2 for a cancel and 1 for a collect.
            case R.id.collection_count:
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return;
                }
                if (CollectionManager.getInstance().isSongCollected(song, this)) {
                    CollectionManager.getInstance().cancelCollectSong(song, this);
                    SongDetailStatistics.trackCollectWithCount(2);
                    updateCollectCount(false);
                } else {
                    CollectionManager.getInstance().collectSong(song, this);
                    updateCollectCount(true);
                    SongDetailStatistics.trackCollectWithCount(1);
                }
                break;
            case R.id.download_count:
                CommentStatistics.trackDownload();
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return;
                }
                if (song != null) {
                    // One helper serves all downloads on this page. It reports back through
                    // onDownloadStart because this activity is its callback.
                    if (downloadHelper == null) {
                        downloadHelper = new DownloadHelper(this, song);
                        downloadHelper.setCallback(this);
                    } else {
                        downloadHelper.setSong(song);
                    }
                    downloadHelper.startDownload();
                }
                break;
            // Sharing needs a network. The dialog reports to this activity's empty share hooks,
            // and the share counter is raised by the ShareEvent handler instead.
            case R.id.share:
                if (!ToolUtils.checkNetwork(this)) {
                    ToolUtils.showToast(this, getResources().getString(R.string.err_no_net));
                    return;
                }
                CommentStatistics.trackShare();
                ShareDialog shareDialog = new ShareDialog(MusicdetailActivity.this, song, 259);
                shareDialog.setShareListener(this);
                shareDialog.show();
                break;

        }
    }

    /**
     * Being protected and non-final, a subclass can override this to supply a different
     * SongCommentRequest for creatLogic.
     */
    protected SongCommentRequest newSongDetailPresenter() {
        return new SongCommentRequest(TAG, this);
    }

    @Override
    protected SongCommentRequest creatLogic() {
        return newSongDetailPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only songs of type "yc" or "fc" get the layout with a support counter. For other types
     * supportCountView is not set here, which is why updateSupportAndShareCount checks both type
     * and null. Both layouts must contain the collection_count, download_count and share views.
     */
    private View createMenuView(Song song) {
        View collectView;
        if (song.getType().equals("yc") || song.getType().equals("fc")) {
            collectView = LayoutInflater.from(this).inflate(R.layout.music_detail_menu_yc_fc, null);
            supportCountView = ((TextView) collectView.findViewById(R.id.support_song_count));
            supportCountView.setOnClickListener(this);
        } else {
            collectView = LayoutInflater.from(this).inflate(R.layout.music_detail_menu_banzou, null);
        }
        collectCountView = ((TextView) collectView.findViewById(R.id.collection_count));
        downloadCountView = ((TextView) collectView.findViewById(R.id.download_count));
        shareCountView = ((TextView) collectView.findViewById(R.id.share));
        shareCountView.setOnClickListener(this);
        collectCountView.setOnClickListener(this);
        downloadCountView.setOnClickListener(this);
        return collectView;
    }

    /**
     * Each counter is two lines: a label, then the formatted count with the "次" suffix. The label
     * and its newline get one style and the count gets another. For "支持\n", whose length is 3,
     * style1 covers characters 0 to 2 and style2 covers the rest.
     */
    private void updateSupportAndShareCount(int supportCount, int shareCount) {
        if (song.getType().equals("yc") || song.getType().equals("fc")) {
            String alertText = "支持" + "\n" + String.valueOf(ToolUtils.getFormatNumber(supportCount) + "次");
            SpannableString supportStyle = new SpannableString(alertText);
            supportStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style1), 0, "支持\n".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            supportStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style2), "支持\n".length(), alertText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (supportCountView != null)
                supportCountView.setText(supportStyle, TextView.BufferType.SPANNABLE);
        }
        // The share counter is written for every song type, so shareCountView must already exist
        // from createMenuView.
        String alertText = "分享" + "\n" + String.valueOf(ToolUtils.getFormatNumber(shareCount) + "次");
        SpannableString shareStyle = new SpannableString(alertText);
        shareStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style3), 0, "分享\n".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style2), "分享\n".length(), alertText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareCountView.setText(shareStyle, TextView.BufferType.SPANNABLE);
    }

    /**
     * The shown count is the song's stored collect count plus 1 when collected. For example, a
     * stored 5 shows "已收藏" with 6 after collecting and "收藏" with 5 after cancelling. The song's
     * stored count itself is not changed.
     */
    private void updateCollectCount(boolean flag) {
        int count = song.getCollect();
        String collectStatus;
        if (flag) {
            count++;
            collectStatus = "已收藏" + "\n";
        } else {
            collectStatus = "收藏" + "\n";
        }
        // A negative stored count is shown as 0.
        if (count <= 0) {
            count = 0;
        }
        String alertText = collectStatus + String.valueOf(ToolUtils.getFormatNumber(count) + "次");
        SpannableString alertStyle = new SpannableString(alertText);
        alertStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style3), 0, collectStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style2), collectStatus.length(), alertText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        collectCountView.setText(alertStyle, TextView.BufferType.SPANNABLE);
    }


    /**
     * Rebuilds the download counter from the given count. It then rebuilds the collect counter
     * from the collection manager's current state: if collected, the label becomes "已收藏" and the
     * given count is raised by 1, matching updateCollectCount.
     */
    private void updateDownloadAndCollectCount(int collectCount, long downloadCount) {
        String alertText = "下载" + "\n" + String.valueOf(ToolUtils.getFormatNumber(downloadCount) + "次");
        SpannableString downloadStyle = new SpannableString(alertText);
        downloadStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style3), 0, "下载\n".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        downloadStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style2), "下载\n".length(), alertText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        downloadCountView.setText(downloadStyle, TextView.BufferType.SPANNABLE);

        String collectText = "收藏" + "\n";
        boolean flag = CollectionManager.getInstance().isSongCollected(song, this);
        if (flag) {
            collectText = "已收藏" + "\n";
            collectCount = collectCount + 1;
        }
        String alertText1 = collectText + String.valueOf(ToolUtils.getFormatNumber(collectCount) + "次");
        SpannableString shareStyle = new SpannableString(alertText1);
        shareStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style3), 0, collectText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareStyle.setSpan(new TextAppearanceSpan(this, R.style.musicdetail_fone_tab_style2), collectText.length(), alertText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        collectCountView.setText(shareStyle, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Reads the extra from getIntent(), not from the intent parameter.
        song = ((Song) getIntent().getExtras().getSerializable("Song"));
        // After a missing song or an id of 0 or less, finish() only schedules the close.
        // invalidSong stops beginAction from sending a request for the rejected song.
        if (song == null) {
            showToast("参数传递错误");
            finish();
            invalidSong = true;
        } else if (song.getId() <= 0) {
            showToast("参数错误");
            finish();
            invalidSong = true;
        }
    }

    /**
     * Dispatches on the request method code returned by the logic.
     */
    @Override
    public void onLogicCallback(LogicResult response, int method) {
        switch (method) {
            case 8195:
                // The server's song replaces the current one. A status of -1 or -2 shows the lock
                // tip and stops before any page content is built.
                Song responseSong = (Song) response.getReturnObject();
                if (responseSong != null) {
                    this.song = responseSong;
                    if (handleSongStatus(song.getStatus()))
                        return;
                    bindSongInfo();
                    detailHead.handleResponse(response, 8195);

                }
                break;
            case 8196:
                // The return code is treated as a song status here. The back button is wired to
                // this activity so the user can leave the error state.
                handleSongStatus(response.getReturnCode());
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);
                break;
            case 8193:
                // The collect result is passed on to the playback service.
                boolean isCollect = (Boolean) response.getReturnObject();
                PlaybackServiceUtil.noticeCollect(song, isCollect, true);
                break;
            case 8212:
                // Stored so the ShareEvent handler can redraw from these values.
                supportCount = response.getArg1();
                shareCount = response.getArg2();
                updateSupportAndShareCount(supportCount, shareCount);
                break;
            case 8213:
                int totalSupport = response.getArg1();
                int sendCount = response.getArg2();
                if (!TextUtils.isEmpty(response.getMessage()))
                    ToolUtils.showToast(this, response.getMessage());
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // The animation shows the amount sent on the support counter. Comments are
                // reloaded and stats are asked for again so the support count catches up.
                playSupportAnimation(supportCountView, sendCount);
                bodyFragment.refreshComments();
                logic.requestSongStats(song);
                break;
            case 8214:
                String text = response.getMessage();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Only this exact message opens the recharge dialog; any other non-empty message
                // is shown as a toast.
                if ("您的豆豆不足".equals(text)) {
                    createBeanNotEnoughDialog(this).show();
                } else {
                    if (!TextUtils.isEmpty(text))
                        ToolUtils.showToast(this, text);
                }
                break;
            case 8197:
                // showNoDataTips runs first in both branches, so noDataView exists before
                // showNoNet or showNetError is called.
                if (!ToolUtils.checkNetwork(this)) {
                    showNoDataTips();
                    noDataView.showNoNet(null);
                } else {
                    showNoDataTips();
                    noDataView.showNetError(null);
                }
                break;
            case 8226:
                // When the server sends no message, a fixed fallback text is shown.
                if (TextUtils.isEmpty(response.getMessage())) {
                    showNoDataTips();
                    noDataView.showNoData(null, "该歌曲已不存在了");
                } else {
                    showNoDataTips();
                    noDataView.showNoData(null, response.getMessage());
                }
                break;
        }
    }

    /**
     * Receives ShareEvent on the main thread because useEventBus returns true. Type 1 redraws the
     * share counter as the stored shareCount plus 1, leaving the field itself unchanged.
     */
    public void onEventMainThread(ShareEvent event) {
        switch (event.type) {
            case 1:
                updateSupportAndShareCount(supportCount, shareCount + 1);
                break;
        }
    }

    /**
     * Returns true only for status -1 or -2, after replacing the loading and no-data views with
     * the lock tip and hiding the header controls. Status 0 or any other value changes nothing and
     * returns false.
     */
    private boolean handleSongStatus(int status) {
        boolean show = false;
        switch (status) {
            case 0:
                break;
            case -1:
            case -2:
                ViewStub tipsLayout = (ViewStub) loadingView.findViewById(R.id.staus_tip_layout);
                loadingView.findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                loadingView.findViewById(R.id.loading_root).setVisibility(View.GONE);
                // Making the ViewStub visible inflates it on the first call. Only after that can
                // tips_txt be found, so this must come before the lookup below.
                tipsLayout.setVisibility(View.VISIBLE);
                TextView txt = (TextView) loadingView.findViewById(R.id.tips_txt);
                txt.setText(getResources().getString(R.string.tips_songs_lock));
                detailHead.hideControls();
                show = true;
                break;
        }
        return show;

    }

    /**
     * Does nothing unless sendCount is positive. The label starts 48dp above the view's window
     * position and rises another 50dp while fading out over 1000ms. Counts above 99 show as "99+".
     */
    private void playSupportAnimation(View view, int sendCount) {
        if (sendCount > 0) {
            view.clearAnimation();
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(1000);
            int supportCountLocation[] = new int[2];
            view.getLocationInWindow(supportCountLocation);
            supportCountLocation[1] = supportCountLocation[1] - ToolUtils.dip2px(this, 48);
            int supportSongLocation[] = new int[]{supportCountLocation[0], supportCountLocation[1] - ToolUtils.dip2px(this, 50)};
            supportSongView.setText(String.valueOf(sendCount > 99 ? "99+" : sendCount));
            // Horizontal offset that centers the icon over the view, e.g. a 200px view and a 60px
            // icon give 100 - 30 = 70. The view half uses integer division, so a width of 201 also
            // gives 100. If the icon width is 0, the label's own width is used.
            float midX = view.getWidth() / 2 - (supportIconWidth == 0 ? supportSongView.getWidth() : supportIconWidth) / 2f;
            TranslateAnimation translateAnimation = new TranslateAnimation(midX, midX, supportCountLocation[1], supportSongLocation[1]);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(1000);
            translateAnimation.setDuration(1000);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            // The label is visible only between the start and end of the translate part.
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    supportSongView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    supportSongView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            supportSongView.startAnimation(animationSet);
        }
    }


    /**
     * A blocking dialog: back and outside taps cannot cancel it. Confirm opens the recharge screen
     * tagged with its source page, records the event and closes the dialog; cancel only closes it.
     */
    private ViewDialog createBeanNotEnoughDialog(final Activity activity) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        TextView dialog_tips = (TextView) layout.findViewById(R.id.tv_logoutdialog_title);
        Button bt_exit = (Button) layout.findViewById(R.id.bt_logout_dailog_exit);
        Button bt_cancel = (Button) layout.findViewById(R.id.bt_logout_dailog_cancle);
        final ViewDialog myDialog = ViewDialog.create(activity, layout);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);

        dialog_tips.setText("您的豆豆数额不足，可以兑换豆豆继续支持这首歌哦");
        bt_exit.setText("确定");
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, TrsasureActivity.class);
                intent.putExtra("isFromPage", "music_detail_doudou_not_enough");
                activity.startActivity(intent);
                SongDetailStatistics.trackRecharge();
                myDialog.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myDialog.dismiss();
            }
        });

        return myDialog;
    }

    /**
     * Picks the first entry of the poster field, parsed as a JSON array when longer than 4
     * characters, and falls back to the photo field. It sets the blur from that address at once,
     * then replaces it when the larger photo's bitmap loads.
     */
    private void loadBlurBackground(final Song song) {
        try {
            String poster = null;
            if (song != null && song.getPoster() != null && song.getPoster().length() > 4) {
                try {
                    JSONArray posters = new JSONArray(song.getPoster());
                    poster = (String) posters.get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (song != null && TextUtils.isEmpty(poster) && !TextUtils.isEmpty(song.getPhoto())) {
                poster = song.getPhoto();
            }
            if (!TextUtils.isEmpty(poster)) {
                mideVik.setBlurBitmap(poster);
                FrescoUtil.getBitmap(ToolUtils.getBigPhotoUri(poster), MusicdetailActivity.this, new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        try {
                            // The bitmap from BaseBitmapDataSubscriber is only valid inside this
                            // callback, so a mutable ARGB_8888 copy is handed to the view.
                            final Bitmap bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            mideVik.setBlurBitmap(bitmap2);
                        } catch (Error | Exception error) {
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets other screen parts push a name and content into the danmaku controller; it does nothing
     * if the controller is absent.
     */
    public void showDanmaku(String name, String content) {
        if (danmakuView != null)
            danmakuView.addDanmaku(name, content);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.onResume();
        // The collect state may have changed on another screen, so it is redrawn on return. This
        // is skipped until createMenuView has built the counter views.
        if (song != null && collectCountView != null) {
            updateDownloadAndCollectCount(song.getCollect(), song.getDownloadCount());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        // Besides forwarding destroy, this clears the app-wide musicDetailCache and drops the
        // lifecycle manager so no later forwards occur.
        super.onDestroy();
        if (presenter != null)
            presenter.onDestroy();
        MyApplication.getInstance().musicDetailCache.clear();
        presenter = null;

    }

    /**
     * Retry from the no-data view: collapses the tips to a height of 1 and sends the song request
     * again.
     */
    @Override
    public void requestData() {
        if (noDataView != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
            noDataView.hideHeadTips(lp);
        }
        logic.sendSong(song);
    }

    /**
     * The share hooks are empty; the share counter is raised through the ShareEvent handler.
     */
    @Override
    public void onStart(int platform) {

    }

    @Override
    public void onCancel(int platform, ShareCancel cancel) {

    }

    @Override
    public void onComplete(int platform, ShareCompleteInfo info) {
    }

    @Override
    public void onError(int platform, ShareError error) {
    }

}
