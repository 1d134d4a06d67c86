/*
 * Runs the full-screen MV player screen, with a detail fragment below it and an optional list
 * fragment added on demand. readIntentData takes the MV id, resume position and optional comment
 * target, and initViews adds the detail fragment. The public initVideoPlay and setPlayUrl then
 * fill the shared mvDetail and configure the player, which starts on its own only on Wi-Fi. User
 * actions come from the player's button callback or as MvState events, go through the
 * MvCommentRequest logic, and return in onLogicCallback, which updates mvDetail, the player icons
 * and the fragment adapter. Playback position is saved in onPause and restored in onResume.
 */
package com.dalvotix.client.mv.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.share.MvShareDialog;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.report.ReportHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live_audio.broadcast.NetWorkStatusBroadcastReceiver;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.list.MvCommentRequest;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.mv.entity.MvPlayEntity;
import com.dalvotix.client.mv.model.MvRecord;
import com.dalvotix.client.mv.model.MvState;
import com.dalvotix.client.mv.support.CommentListHelper;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.mv.ui.custom_view.MV_JZVideoPlayerStandard;
import com.dalvotix.client.mv.ui.custom_view.MvPlayerCallback;
import com.dalvotix.client.mv.ui.custom_view.MvUserActionStandard;
import com.dalvotix.client.mv.ui.fragments.MVDetailFragment;
import com.dalvotix.client.mv.ui.fragments.MVListFragment;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.reply.BaseCommentActivity;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MvDetailActivity  extends BaseCommentActivity{
    public static final String MV_USER_ID = "MV_USER_ID";
    public static final String MVID = "mvId";
    public static final String SEEKPosition = "SeekPosition";
    /**
     * Static, so one value is shared by every instance. On Wi-Fi it picks which play-list entry
     * starts, clamped to the list size in chooseUrlIndex.
     */
    public static int urlMapIndex = 0;
    /**
     * Times are in milliseconds, except listDuration, which is in seconds. activityStartTime is
     * set in initClass and playStartTime on auto-play. listShowTime and listDuration come from
     * setListPlaying, and onDestroy subtracts listDuration from the whole stay.
     */
    private long activityStartTime = 0,playStartTime = 0,listShowTime = 0,listDuration = 0;
    private Comments currentComment;
    private String mvId;
    /**
     * Comes from the intent extra, or is 0 when it is absent. onPause overwrites it with the
     * current position and switchMv resets it to 0. It is applied through seekToInAdvance only
     * when greater than 0.
     */
    private long seekPosition;
    private MV_JZVideoPlayerStandard videoPlayer;
    private MVDetailFragment detailFragment;
    private MVListFragment listFragment;
    private FragmentManager fragmentManager;
    /**
     * True once initVideoPlay has stored a detail and false again while switchMv loads another.
     * onNetworkChanged shows the network dialog only while this is true.
     */
    private boolean hasDetailLoaded = false;
    /**
     * Taken from currentComment when that extra is present, otherwise from the "commentId" string
     * extra. switchMv clears it so the next MV does not reuse the target.
     */
    private String commentId;

    /**
     * The casts of logic to MvCommentRequest throughout this class rely on the logic object being
     * of that type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_mv_detail;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    protected MvCommentRequest loginOneKey() {
        return new MvCommentRequest(TAG, this);
    }

    /**
     * Android requires requestFeature before content is added to the window. For that reason, both
     * the title removal and the sticky full-screen flags are applied before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        toggleHideyBar();
        super.onCreate(bundle);
    }

    /**
     * With no extras the fields keep their defaults (null, and 0 for the position). A serialized
     * currentComment takes priority over a plain commentId extra. The connectivity receiver is
     * registered whether or not extras exist.
     */
    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            mvId = intent.getExtras().getString(MVID);
            seekPosition = intent.getExtras().getLong(SEEKPosition);
            currentComment = (Comments) intent.getSerializableExtra("currentComment");
            if (currentComment != null) {
                commentId = currentComment.getId();
            } else
                commentId = intent.getStringExtra("commentId");
        }
        goPasswordLogin();
    }

    /**
     * Registers a connectivity-change receiver at most once, since the null check skips later
     * calls. onDestroy unregisters it when it is set.
     */
    private void goPasswordLogin() {
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStatusBroadcastReceiver();
            networkReceiver.setListener(new NetWorkStatusBroadcastReceiver.OnNetWorkStatusListener() {
                @Override
                public void onNetWorkStatusChanged() {
                    onNetworkChanged();
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    @Override
    protected void initClass() {
        // This timestamp is the baseline for the whole-screen time that onDestroy reports.
        activityStartTime = System.currentTimeMillis();
    }

    private LinearLayout rootLayout;

    @Override
    protected void findViews() {
        videoPlayer = (MV_JZVideoPlayerStandard) findViewById(R.id.videoplayer);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
    }

    /**
     * Installs the static user-action handler, which onDestroy clears again. fragmentManager must
     * be set here before chanageMvListFragment or removeMvListFragment can run.
     */
    @Override
    protected void initViews() {
        super.initViews();
        fragmentManager = getSupportFragmentManager();
        videoPlayer.setBtnCallback(playerCallback);
        videoPlayer.updateStatusBarMargin(NotchUtils.hasNotch(this));
        MV_JZVideoPlayerStandard.setJzUserAction(new MvUserActionStandard());
        initMvInfoFragment();
    }
    /**
     * A null detail is ignored and the previous one stays. This must run before setPlayUrl, which
     * reads mvDetail's title and id.
     */
    public void initVideoPlay(MVDetailEntity mvDetailEntity) {
        if (mvDetailEntity == null) {
            return;
        }
        mvDetail = mvDetailEntity;
        videoPlayer.setMvReportInfo(mvDetailEntity);
        videoPlayer.setFo(SourcePathHelper.getPrePath(this));
        videoPlayer.setMvDetailEntity(mvDetailEntity);
        videoPlayer.setCollectState(mvDetailEntity.getIsCollect());
        videoPlayer.setParseState(mvDetailEntity.getIsLike());
        videoPlayer.setThrumImg(mvDetailEntity.getCover_url());
        hasDetailLoaded = true;
    }

    private String playUrl = "";
    private MVDetailEntity mvDetail;
    /**
     * Releases any video already set up, then rebuilds the source maps. Titles map to primary URLs
     * first and to title + "_backup" entries afterwards, so the LinkedHashMap keeps all primaries
     * ahead of the backups. For titles A and B the order is A, B, A_backup, B_backup, and sizes
     * are keyed by index 0 and 1. Two entries with the same title leave one map key, while
     * realsize still counts both.
     */
    public void setPlayUrl(List<MvPlayEntity> mvpList) {
        int position = 0;
        if(videoPlayer!=null && videoPlayer.dataSourceObjects!=null){
            JZVideoPlayer.releaseAllVideos();
        }
        LinkedHashMap map = new LinkedHashMap();
        HashMap size = new HashMap();
        int realsize = mvpList.size();

        // On Wi-Fi with an empty list this yields -1 (0 - 1), so no playUrl is chosen and the
        // stored one stays.
        position = chooseUrlIndex(realsize);

        for (int i = 0; i < realsize; i++) {
            if (i == position) {
                    playUrl = mvpList.get(i).getUrl();
                KGLog.d("tmpUrl :"+playUrl);
            }
            // Entries are added in list order, so entries later in the list replace earlier ones
            // when titles repeat.
            map.put(mvpList.get(i).getTitle(), mvpList.get(i).getUrl());
            size.put(i, formatSize(mvpList.get(i).getSize()));
        }
        for (int i = 0; i < realsize; i++) {
            map.put(mvpList.get(i).getTitle() + "_backup", mvpList.get(i).getBackup_url());
        }

        // The slots are, in order: the title-to-URL map, false, the index-to-size map and the
        // entry count. They are passed to setUp() together with the chosen position.
        Object[] objects = new Object[4];
        objects[0] = map;
        objects[1] = false;
        objects[2] = size;
        objects[3] =realsize;

        if(videoPlayer!=null){
            // The chosen index selects the starting entry, and the MV title is passed along with
            // the sources.
            videoPlayer.setUp(objects,position,0,mvDetail.getTitle());
        }
        if (listFragment != null) {
            listFragment.setKeyword(mvDetail.getId());
        }
        if (detailFragment != null) {
            detailFragment.setHeaderText(mvDetail.getId());
        }
        // The flag defaults to true, so first-time tips show until some other code stores false
        // under "first_see_mv".
        boolean isFirstSv = PrefsHelper.getBoolean(this ,"first_see_mv",true);
        if(videoPlayer!=null && isFirstSv){
            videoPlayer.showFirstTips();
        }
        // Playback starts automatically only on Wi-Fi. On other networks the user must press play.
        playIfWifi();
    }

    /**
     * 仅在 wifi 下根据列表长度去路径数组里面取出路径，否则取第一个
     * 当索引比列表长度大 则取最后一个路径
     */
    private int chooseUrlIndex(int realsize) {
        // Example: with urlMapIndex 3 and three entries on Wi-Fi, index 3 ≥ 3 gives 2. On a mobile
        // network or with no connection the result is always 0.
        if(!NetWorkUtil.isNetworkAvailable(this) || !NetWorkUtil.getNetworkType(this).equals("wifi")){
            return 0;
        } else {
            int index = urlMapIndex;
            if (urlMapIndex >= realsize) {
                index= realsize - 1;
            }
            return index;
        }
    }

    /**
     * The size string is read as bytes and the result truncated, not rounded. "524288" gives
     * 512KB, "3145728" gives 3MB and "1572864" (1.5 MB) gives 1MB. A null or non-numeric string
     * fails to parse, the exception is caught, and the result is "0KB".
     */
    private String formatSize(String size) {
        double fileSize = 0;
        try {
            fileSize = Double.parseDouble(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileSize < 1024 * 1024) {
            return ((long) ((double) fileSize / 1024d)) + "KB";
        } else {
            return ((long) ((double) fileSize / 1024d / 1024d)) + "MB";
        }
    }

    /**
     * Null data sources mean setUp has not run yet, so nothing can play. The seek target is set
     * before clickPlayButton so playback starts at the saved position. playStartTime feeds
     * reportPlayDuration.
     */
    private void playIfWifi() {
        if(videoPlayer.dataSourceObjects == null){
            return;
        }
        if ((NetWorkUtil.isNetworkAvailable(this)) && NetWorkUtil.getNetworkType(this).equals("wifi")) {
            if (seekPosition > 0) videoPlayer.seekToInAdvance = seekPosition;
            videoPlayer.clickPlayButton();
            MvAnalytics.reportWholeMvPlay();
            playStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Reuses an existing fragment instance but gives it fresh arguments. The comment target is
     * passed on only when present, so the fragment can open at that comment. The fragment is
     * tagged with its simple class name.
     */
    public void initMvInfoFragment() {
        if (detailFragment == null)
            detailFragment = new MVDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MVID, mvId);
        if (currentComment != null)
            bundle.putSerializable("currentComment", currentComment);
        if (!TextUtils.isEmpty(commentId))
            bundle.putSerializable("commentId", commentId);
        detailFragment.setArguments(bundle);
        FragmentTransaction transaction = prepareFragmentTransaction(detailFragment);
        transaction.add(R.id.content_fragment, detailFragment, MVDetailFragment.class.getSimpleName()).commit();
    }

    /**
     * Needs a loaded mvDetail with a user, whose id and MV id become the list arguments. The list
     * is added into the same container on top of the detail fragment rather than replacing it.
     */
    public void chanageMvListFragment() {
        if (listFragment == null)
            listFragment = new MVListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MV_USER_ID, mvDetail.getUser().getId());
        bundle.putString(MVID, mvDetail.getId());
        listFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_fragment, listFragment);
        transaction.commit();
        MvAnalytics.reportOtherMvMore();
    }

    /**
     * Removes the list but keeps the instance, so a later chanageMvListFragment reuses it.
     */
    public void removeMvListFragment() {
        if (listFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(listFragment);
            transaction.commit();
        }
    }

    /**
     * SYSTEM_UI_FLAG_VISIBLE is 0, so this fires only when no system UI flag is left set. When the
     * bars reappear, they are hidden again 2 seconds later.
     */
    @Override
    protected void addListeners() {
        rootLayout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if(visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleHideyBar();
                        }
                    },2000);
                }
            }
        });
    }

    /**
     * Unlike playIfWifi, this resumes on any network and does not touch playStartTime. Without a
     * connection it only shows a "no network" toast.
     */
    private void resumePlayback(){
        if(videoPlayer.dataSourceObjects == null){
            return;
        }
        if (NetWorkUtil.isNetworkAvailable(this)){
            if (seekPosition > 0){
                videoPlayer.seekToInAdvance = seekPosition;
            }
            videoPlayer.clickPlayButton();
        } else {
            ToastUtils.show(this,"无网络连接");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // exitPlayer mutes before releasing, so sound is switched back on each time the screen
        // returns.
        cn.jzvd.JZMediaSystemMute.current().setMute(false);
        resumePlayback();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before goOnPlayOnPause so that onResume can seek back to it.
        seekPosition = cn.jzvd.JZMediaManager.getCurrentPosition();
        JZVideoPlayer.goOnPlayOnPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.releaseWorker();
        MV_JZVideoPlayerStandard.setJzUserAction(null);
        // Reports seconds on screen minus the last list session. Example: 120 s open with a 30 s
        // list session gives 90.
        MvAnalytics.reportWholeTime((int)((System.currentTimeMillis() - activityStartTime)/1000 - listDuration));
        if(networkReceiver != null){
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, the screen stays open.
        if(JZVideoPlayer.backPress()){
            return;
        }
        exitPlayer();
    }

    // 0: idle, 1/2: a system UI change was just applied and is debounced for one second
    private int systemUiState = 0;
    /**
     * Maps player buttons to screen actions: anchor exits, open likes, dismiss collects, reset
     * shares with the single-player dialog and refresh reloads the detail. None of these is gated
     * by checkShowCantDo, unlike the matching MvState events.
     */
    MvPlayerCallback playerCallback = new MvPlayerCallback() {

        @Override
        public void onAnchorClick(View view) {
            exitPlayer();
        }


        @Override
        public void onOpen() {
            onLikeClicked();
        }

        @Override
        public void onDismiss() {
            onCollectClicked();
        }

        @Override
        public void onReset() {
            share(true);
        }

        @Override
        public void onRefresh() {
            if (!NetWorkUtil.isNetworkAvailable(MvDetailActivity.this)) {
                ToastUtils.show(MvDetailActivity.this, "无网络连接");
                return;
            }
            if (detailFragment != null) {
                // The pending scroll is applied before requestData starts the reload.
                detailFragment.applyPendingScroll();
                detailFragment.requestData();
            }
        }

        // Direction 0 sets a layout-full-screen flag that lets the bars show, and any other value
        // hides the status bar. Only a repeat of the same direction within the second is ignored.
        // Switching to the other direction applies at once and restarts its own one-second window.
        @Override
        public void onSelect(int direction) {
            if (direction == 0) {
                if (systemUiState == 1) return;
                systemUiState = 1;
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        systemUiState = 0;
                    }
                }, 1000);
            } else {
                if (systemUiState == 2) return;
                systemUiState = 2;
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        systemUiState = 0;
                    }
                }, 1000);
            }
        }
    };

    /**
     * Play time is reported only when currentState is 3 or 5. Muting happens before the release,
     * and then the screen finishes.
     */
    private void exitPlayer(){
        if(videoPlayer!=null && (videoPlayer.currentState == 3
                || videoPlayer.currentState == 5))
            reportPlayStat(videoPlayer.getPlayTime());
        cn.jzvd.JZMediaSystemMute.current().setMute(true);
        JZVideoPlayer.releaseAllVideos();
        finish();
    }

    @Override
    protected void beginAction() {
        // Checks the network once at start.
        handleNetworkUnavailable();
    }

    private NetWorkStatusBroadcastReceiver networkReceiver;

    private void handleNetworkUnavailable(){
        if (!NetWorkUtil.isNetworkAvailable(this)){
            // This only runs at start. Later changes arrive through onNetworkChanged.
            if(videoPlayer!=null)
                videoPlayer.showWifiDialog();
        }
    }

    /**
     * Refetches the current MV so that flags tied to the logged-in user can be refreshed. Nothing
     * is fetched if no detail has loaded yet.
     */
    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        if (mvDetail != null)
            ((MvCommentRequest) logic).loadMvDetail(mvDetail.getId());
    }

    /**
     * Dispatches on the result type. Every branch except 20, 10 and the default dereferences
     * mvDetail, so these results assume a detail has loaded.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int type) {
        switch (type) {
            case 17:
                // Flips the like flag locally (any positive value becomes 0, and 0 becomes 1) and
                // adjusts the count to match. It then posts an MvRecord carrying the new flag,
                // count and id so other subscribers can sync.
                mvDetail.setIsLike((mvDetail.getIsLike() > 0) ? 0 : 1);
                videoPlayer.setParseState(mvDetail.getIsLike());
                if (mvDetail.getIsLike() > 0){
                    mvDetail.setLike(CommentListHelper.incrementCount(mvDetail.getLike()));
                    ToolUtils.showToast(this, "点赞成功");
                    StatisticsReporter.reportIvarEvent("视频",mvId,"","");
                    reportLike(true);
                } else {
                    mvDetail.setLike(CommentListHelper.decrementCount(mvDetail.getLike()));
                    ToolUtils.showToast(this, "取消点赞");
                    reportLike(false);
                }
                EventBus.getDefault().post(new MvRecord(mvDetail.getIsLike(), mvDetail.getLike(), mvDetail.getId()));
                if (detailFragment != null) {
                    detailFragment.resetAdapter();
                }
                break;
            case 23:
                // Copies only the like flag, the collect flag and the user from the returned
                // entity. All other fields of mvDetail are kept.
                MVDetailEntity detailEntityTemp = (MVDetailEntity) logicResult.getReturnObject();
                mvDetail.setIsLike(detailEntityTemp.getIsLike());
                mvDetail.setIsCollect(detailEntityTemp.getIsCollect());
                mvDetail.setUser(detailEntityTemp.getUser());
                videoPlayer.setCollectState(mvDetail.getIsCollect());
                videoPlayer.setParseState(mvDetail.getIsLike());
                if(detailFragment!=null)
                    detailFragment.reloadComments();
                break;
            case 18:
            case 12:
                // Each state is settled either by the exact message text or by its return code.
                // Only the adapter is refreshed here, not the player icons, and the server message
                // is shown as a toast.
                if (TextUtils.equals("已经收藏", logicResult.getMessage()) || logicResult.getReturnCode() == 200038) {
                    mvDetail.setIsCollect(1);
                } else if (TextUtils.equals("还未收藏", logicResult.getMessage()) || logicResult.getReturnCode() == 200039) {
                    mvDetail.setIsCollect(0);
                }
                if (TextUtils.equals("已点赞", logicResult.getMessage()) || logicResult.getReturnCode() == 37003) {
                    mvDetail.setIsLike(1);
                } else if (TextUtils.equals("未点赞", logicResult.getMessage()) || logicResult.getReturnCode() == 37010) {
                    mvDetail.setIsLike(0);
                }
                if (detailFragment != null) {
                    detailFragment.resetAdapter();
                }
                ToastUtils.show(this, logicResult.getMessage());
                break;
            case 11:
                // Mirrors type 17 for the collect flag and count, but posts no event.
                mvDetail.setIsCollect((mvDetail.getIsCollect() > 0) ? 0 : 1);
                videoPlayer.setCollectState(mvDetail.getIsCollect());
                if (mvDetail.getIsCollect() > 0){
                    mvDetail.setCollect(CommentListHelper.incrementCount(mvDetail.getCollect()));
                    ToolUtils.showToast(this, "收藏成功");
                    reportCollect(true);
                } else {
                    mvDetail.setCollect(CommentListHelper.decrementCount(mvDetail.getCollect()));
                    ToolUtils.showToast(this, "取消收藏");
                    reportCollect(false);
                }
                if (detailFragment != null) {
                    detailFragment.resetAdapter();
                }
                break;
            case 9:
                // The return object is an Integer follow state. It is also broadcast with the user
                // id as a string, which the IntStringHolder handler below matches on.
                int isfollow = (Integer) logicResult.getReturnObject();
                mvDetail.getUser().setFollow(isfollow);
                if (mvDetail.getUser().getFollow() > 0) {
                    ToastUtils.show(this, "关注成功");
                }
                EventBus.getDefault().post(new IntStringHolder(mvDetail.getUser().getFollow(), String.valueOf(mvDetail.getUser().getId())));
                if (detailFragment != null) {
                    detailFragment.resetAdapter();
                }
                break;
            case 20:
            case 10:
                ToastUtils.show(this, logicResult.getMessage());
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(IntStringHolder holder) {
        // Applies a follow state posted from anywhere, but only when its message equals the
        // current MV author's id as a string.
        if (holder == null) return;
        if (mvDetail == null || mvDetail.getUser() == null) return;
        if (TextUtils.equals(holder.message, String.valueOf(mvDetail.getUser().getId()))) {
            mvDetail.getUser().setFollow(holder.code);
            if (detailFragment != null) {
                detailFragment.resetAdapter();
            }
        }
    }

    /**
     * Returns true only when a detail is loaded and its status is 0. A null detail returns false
     * without any toast. Example: status -2 shows the deleted message, while status 4 keeps the
     * default removed message set before the switch.
     */
    public boolean checkShowCantDo(){
        if(mvDetail == null){
            return false;
        }
        if(mvDetail.getStatus()!=0){
            String message = "视频已下架，暂时不能操作哦";
            switch (mvDetail.getStatus()){
                case -3:
                    message = "视频已下架，暂时不能操作哦";
                    break;
                case -2:
                    message = "视频已删除，暂时不能操作哦";
                    break;
                case -1:
                    message = "视频审核不通过，暂时不能操作哦";
                    break;
                case 1:
                case 2:
                case 3:
                    message = "视频审核中，暂时不能操作哦";
                    break;
                default:
                    break;
            }
            showToast(message);
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MvState state) {
        switch (state.getPosition()) {
            case 1:
                chanageMvListFragment();
                break;
            case 2:
                removeMvListFragment();
                break;
            case 3:
                onFollowClicked();
                break;
            case 4:
                if (!checkShowCantDo()) {
                    break;
                }
                onLikeClicked();
                break;
            case 5:
                if (!checkShowCantDo()) {
                    break;
                }
                onCollectClicked();
                break;
            case 6:
                switchMv(state.isSelected(), state.getMvEntity());
                break;
            case 7:
                if (!checkShowCantDo()) {
                    break;
                }
                openComments();
                break;
            case 9:
                dismissShareDialog();
                setListPlaying(false);
                break;
            case 10:
                dismissShareDialog();
                setListPlaying(true);
                break;
            case 13:
                reportPlayDuration();
                break;
            case 14:
                MvAnalytics.reportMvError();
                break;
            case 15:
                if (!checkShowCantDo()) {
                    break;
                }
                share(false);
                break;
            case 16:
                dismissShareDialog();
                refreshDetailFragment();
                break;
            case 17:
                if (!checkShowCantDo()) {
                    break;
                }
                MVDetailEntity data = mvDetail;
                // The reported user id falls back to 0 when the author is unknown.
                if (data != null)
                    ReportHelper.report(this, data.getId(), mvDetail.getUser() != null ? mvDetail.getUser().getId() : 0, ReportHelper.TYPE_MV_SHARE);
                break;
            default:
                break;
        }
    }

    /**
     * Delegates the next-MV step to the detail fragment, if it exists.
     */
    private void refreshDetailFragment() {
        if(detailFragment!=null)
            detailFragment.playNextMv();
    }

    /**
     * Keeps the last dialog created by share so that dismissShareDialog can close it.
     */
    private ShareDialog shareDialog = null;
    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * The single-player flag chooses MvShareDialog over ShareDialog. Nothing happens without a
     * loaded detail.
     */
    private void share(boolean isSinglePlayer) {
        if (mvDetail != null) {
            if (isSinglePlayer)
                shareDialog = new MvShareDialog(this, mvDetail, -1);
            else
                shareDialog = new ShareDialog(this, mvDetail, -1);
            shareDialog.setShareListener(new ShareListener() {
                @Override
                public void onStart(int i) {
                    // Channel ids 102 to 107 map to fixed names and any other id reports an empty
                    // channel. Each start then requests comments, bumps the local share count and
                    // reports the channel.
                    KGLog.d("MV分享次数上报....");
                    String channel ="";
                    switch (i){
                        case 102:
                            channel = "SHARE_ITEM_WINXIN";
                            break;
                        case 103:
                            channel = "SHARE_ITEM_WINXIN_FRIEND";
                            break;
                        case 104:
                            channel = "SHARE_ITEM_QQ";
                            break;
                        case 105:
                            channel = "SHARE_ITEM_QZONE";
                            break;
                        case 106:
                            channel = "SHARE_ITEM_SINA";
                            break;
                        case 107:
                            channel = "SHARE_ITEM_COPY";
                            break;
                        default:
                            break;
                    }
                    ((MvCommentRequest) logic).loadComments(mvDetail.getId());
                    increaseShareCount();
                    MvAnalytics.reportShare(channel);
                }

                @Override
                public void onCancel(int i, ShareCancel shareCancel) {

                }

                @Override
                public void onError(int i, ShareError shareError) {
                }

                @Override
                public void onComplete(int i, ShareCompleteInfo shareCompleteInfo) {
                }
            });
            shareDialog.show();
        }
    }

    /**
     * The share count is a string. Example: "12" becomes "13". An empty value or "0" gives "1",
     * and a non-numeric value such as "1.2k" fails to parse and also gives "1".
     */
    private void increaseShareCount(){
        long currentCount = 0;
        try {
            if (!TextUtils.isEmpty(mvDetail.getShare()) && !TextUtils.equals(mvDetail.getShare(),"0"))
                currentCount = Long.parseLong(mvDetail.getShare());
        }catch (Exception e){
            e.printStackTrace();
        }
        currentCount++;
        mvDetail.setShare(String.valueOf(currentCount));
        if(detailFragment!=null)
            detailFragment.resetAdapter();
    }

    /**
     * Reports milliseconds since the last auto-play started. If auto-play never ran, nothing is
     * reported.
     */
    private void reportPlayDuration() {
        if (playStartTime <= 0) {
            return;
        }
        MvAnalytics.reportPreparedTime((int)(System.currentTimeMillis() - playStartTime));
    }

    /**
     * Any connectivity change, including reconnection, shows the dialog once a detail has loaded.
     */
    private void onNetworkChanged() {
        if (hasDetailLoaded) {
            videoPlayer.showWifiDialog();
        }
    }


    /**
     * Opening stamps listShowTime. Closing stores whole seconds since then: a 45.9 s session
     * becomes 45. That value overwrites any earlier session rather than adding to it.
     */
    private void setListPlaying(boolean isPlayingList) {
        if (isPlayingList) {
            listShowTime = System.currentTimeMillis();
            if (listFragment != null) {
                listFragment.resetRefreshState();
            }
        } else {
            listDuration = (System.currentTimeMillis() - listShowTime) / 1000;
            MvAnalytics.reportFullscreenClick((int)listDuration);
            if (listFragment != null) {
                listFragment.enableRefresh();
            }
        }
    }

    /**
     * Requires a network and a logged-in user, then scrolls the detail fragment to its comments.
     */
    private void openComments() {
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        MvAnalytics.reportComment();

        if (detailFragment != null)
            detailFragment.scrollToComments();
    }

    /**
     * The comment target is cleared before the network check, so even a switch that stops for lack
     * of network drops it. A user-triggered switch reports the outgoing MV's play time and marks
     * the new item as not auto-played.
     */
    private void switchMv(boolean triggerByUser, MVEntity item) {
        commentId = null;
        currentComment = null;
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            return;
        }
        if (triggerByUser) {
            reportPlayStat(videoPlayer.getPlayTime());
            item.setAutoPlayed(false);
        } else {
            item.setAutoPlayed(true);
        }
        if (detailFragment != null) {
            // Marks the detail as not loaded until initVideoPlay runs for the new MV, which keeps
            // network-change dialogs away meanwhile.
            hasDetailLoaded = false;
            detailFragment.updateMv(item);
            seekPosition = 0;
        }

        // setTopBottomVisibility(4,4) runs 3 s after the switch.
        videoPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.setTopBottomVisibility(4,4);
            }
        },3000);
    }

    /**
     * After the network, login and detail checks, the request sends 2 when isLike is 1 and 1
     * otherwise.
     */
    private void onLikeClicked() {
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (mvDetail == null) return;
        MvAnalytics.reportLike();

        if (detailFragment != null) {
            detailFragment.pauseAdapter();
        }

        if (mvDetail.getIsLike() == 1) {
            ((MvCommentRequest) logic).parseMv(mvDetail.getId(), 2);
        } else {
            ((MvCommentRequest) logic).parseMv(mvDetail.getId(), 1);
        }
    }

    /**
     * The collect request sends 2 when isCollect is 1 and 3 otherwise.
     */
    private void onCollectClicked() {
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (mvDetail == null) return;

        MvAnalytics.reportCollection();
        if (detailFragment != null) {
            detailFragment.resumeAdapter();
        }

        if (mvDetail.getIsCollect() == 1) {
            ((MvCommentRequest) logic).collectMv(mvDetail.getId(), 2);
        } else {
            ((MvCommentRequest) logic).collectMv(mvDetail.getId(), 3);
        }
    }

    /**
     * The follow click is reported before the detail is checked. A follow state of 1 sends
     * "deletefollow", while 0 or any other value sends "follow".
     */
    private void onFollowClicked() {
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        MvAnalytics.reportFollow();
        if (mvDetail != null && mvDetail.getUser() != null) {
            if (mvDetail.getUser().getFollow() == 0) {
                UmengEventReporter.reportConcern("视频详情");
                ((MvCommentRequest) logic).toggleFollow(mvDetail.getUser().getId(), UserApi.getLoginSign(this), "follow");
            } else if (mvDetail.getUser().getFollow() == 1) {
                ((MvCommentRequest) logic).toggleFollow(mvDetail.getUser().getId(), UserApi.getLoginSign(this), "deletefollow");
            }else {
                UmengEventReporter.reportConcern("视频详情");
                ((MvCommentRequest) logic).toggleFollow(mvDetail.getUser().getId(), UserApi.getLoginSign(this), "follow");
            }
        }
    }

    public void showMVDel() {
        videoPlayer.showMvDeleteTips();
    }

    /**
     * Adds the play time to TeenyManager, then sends two reports with the same fields. Any
     * exception, including a missing detail or user, is caught and printed.
     */
    private void reportPlayStat(long playTime) {
        try {
            TeenyManager.getInstance().addVideoPlayTime(playTime);
            UmsReporter.getInstance().reportEventNineFields(this,mvDetail.getId(),String.valueOf(mvDetail.getUser().getId()), mvDetail.getCreate_time(), mvDetail.getDuration(),mvDetail.getStyle(), mvDetail.getLanguage(),mvDetail.getRecommandTime(), String.valueOf(playTime),mvDetail.getResolution_y());
            UmsReporter.getInstance().reportEventNineFieldsB(this,mvDetail.getId(),String.valueOf(mvDetail.getUser().getId()), mvDetail.getCreate_time(), mvDetail.getDuration(),mvDetail.getStyle(), mvDetail.getLanguage(),mvDetail.getRecommandTime(), String.valueOf(playTime),mvDetail.getResolution_y());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No null guard: needs a loaded mvDetail with a user.
     */
    private void reportCollect(boolean isLike){
        UmsReporter.getInstance().reportEventSevenFlagC(this,mvDetail.getId(),String.valueOf(mvDetail.getUser().getId()), mvDetail.getCreate_time(), mvDetail.getDuration(),mvDetail.getStyle(), mvDetail.getLanguage(),mvDetail.getRecommandTime(), isLike);
    }

    /**
     * Like reportCollect, this needs a loaded mvDetail with a user.
     */
    private void reportLike(boolean isLike){
        UmsReporter.getInstance().reportEventSevenFlagD(this,mvDetail.getId(),String.valueOf(mvDetail.getUser().getId()), mvDetail.getCreate_time(), mvDetail.getDuration(),mvDetail.getStyle(), mvDetail.getLanguage(),mvDetail.getRecommandTime(), isLike);
    }
    /**
     * 隐藏所有的SystemUI
     */
    public void toggleHideyBar() {
        // Called from onCreate and from the 2-second re-hide runnable in addListeners.
        StatusBarHelper.StatusFullSticky(getWindow());
    }



    @Override
    protected int getTouchBoundary() {
        // Returns 0 when there is no detail fragment. Otherwise it returns the top of the
        // fragment's comments view.
        int commentViewTop = 0;
        if(detailFragment!=null)
            commentViewTop = detailFragment.getCommentsViewTop();
        return commentViewTop;
    }

    @Override
    protected void sendSoftInputStatus(boolean isSoftInputStatus) {
        // Forwards keyboard shown or hidden state to the detail fragment, if it exists.
        if(detailFragment!=null)
            detailFragment.onKeyboardToggled(isSoftInputStatus);
    }
}
