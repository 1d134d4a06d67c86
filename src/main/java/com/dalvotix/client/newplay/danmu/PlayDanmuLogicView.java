/*
 * Runs the player's danmu page: it loads song comments page by page, hands them to a
 * PlayDanmakuMaster that renders them into a DanmakuView, and shows the song's support count and
 * top supporters. Network replies come either to onResponseJson or to per-request anonymous
 * listeners, are parsed into LogicResult objects, and are routed through logicCallback to
 * onLogicCallback, where an int code picks the UI update. Paging is timed on a HandlerThread
 * through workerHandler. After each full page, a delayed MSG_LOAD_DANMU_LIST fetches the page
 * after lastCommentId. When drawing finishes or a list request fails,
 * MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY restarts or retries. Pause and resume of the view follow the
 * ViewPager page, the reply dialog and lifecycle calls, and setupListeners relies on the
 * danmakuMaster that setupLogic creates.
 */
package com.dalvotix.client.newplay.danmu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.nineoldandroids.view.ViewHelper;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newplay.util.SongPurchaseChecker;
import com.dalvotix.client.play.SongDetailStatistics;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.model.RankTextPair;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.SupportListActivity;
import com.dalvotix.client.play.ui.controls.PlayBaseLogic;
import com.dalvotix.client.play.ui.controls.ReplyDanmuDialog;
import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.SendUser;
import master.flame.danmaku.manager.PlayDanmakuMaster;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayDanmuLogicView extends PlayBaseLogic implements Handler.Callback, ViewPager.OnPageChangeListener, JsonResponseListener2, BaseLogic.LogicCallback, ReplyDanmuDialog.ReplyActionListener, PlayDanmakuMaster.Callback {
    /**
     * Tag on the list, count and supporter requests, so cancelRequests can drop all of them at
     * once.
     */
    private String requestTag = "PlayDanmuLogicView";
    /**
     * Separate tag for the support post only, so dismissing the loading dialog cancels that
     * request without touching the danmu requests.
     */
    private String supportTag = "supperTag";
    /**
     * Stays true until page 1 is first selected; onPageSelected then clears it, so later visits to
     * page 1 only resume instead of reloading.
     */
    private boolean danmuEnabled = true;
    /**
     * Taken from the song in updateForSong and passed to addComments with each loaded page.
     */
    public int userId;
    private LinearLayout supportListLayout;
    private TextView listenCountTv, supportCountTv;
    private FrescoDraweeView list1, list2, list3;
    private RelativeLayout unsupportListLayout,supportListView;
    private ImageView uncionView,lyricSupportIcon,danmuZanIcon,arrowIcon;
    private DanmakuView danmakuView;
    private PlayDanmakuMaster danmakuMaster;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private LoadingDialog loadingDialog;
    /**
     * Filled by the SONG_CHECK_RESULT callback and read by onSupportClick through
     * SongPurchaseChecker.handleResult.
     */
    private LogicResult checkResult;
    private LogoutDialog supportDialog;
    private TextView tipsTv;
    private TextView supportSongTv;
    private RelativeLayout list3Layout,list2Layout,list1Layout;
    private Song currentSong;
    private int songId;
    private String songType;
    /**
     * Set by loadSongDanmu; until then setDanmuShown ignores every call.
     */
    protected boolean danmuReady;
    private ReplyDanmuDialog danmakuDetailDialog;
    /**
     * Pixel width of the support_song_1 drawable, measured in resetState.
     */
    private float supportIconWidth;
    /**
     * Last position reported by onPageSelected; onLoad reloads danmu only when it is 1.
     */
    private int currentPage;
    /**
     * Mirrors the view's paused state as last changed by pauseDanmaku, resumeDanmaku or
     * loadSongDanmu, so callers can skip a redundant pause.
     */
    private boolean isDanmakuPaused;
    /**
     * True while the praise icon animation runs, so a second praise does not start an overlapping
     * animation.
     */
    private boolean isAnimating;

    /**
     * A non-null song clears checkResult, so a purchase check made for the previous song is not
     * applied to this one; a null song keeps the old result.
     */
    public void setSong(Song song) {
        this.currentSong = song;
        if (this.currentSong != null) {
            this.checkResult = null;
        }
    }

    // 弹幕总数
    private int maxDanmuCount = 200;

    @Override
    public void onLogicCallback(LogicResult logicResult, int logicCallback) {
        switch (logicCallback) {
            case OPEN_PAGE:
                tipsTv.setVisibility(View.GONE);
                break;
            // Sent only when the very first page (scroll time "0") is empty, so an empty later
            // page leaves the tip hidden.
            case DANMU_NO_MORE:
                tipsTv.setVisibility(View.VISIBLE);
                break;
            // Also reached from onErrorResponse when the supporter request fails, which shows the
            // placeholder instead of the list.
            case LIST_SUPPER_EMPTY:
                supportListView.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
                unsupportListLayout.setVisibility(View.VISIBLE);
                break;
            case SONG_CHECK_RESULT:
                checkResult = logicResult;
                break;
            // Closes the loading dialog first, then shows a success dialog whose right button
            // opens MusicRankActivity2 with no transition animation.
            case SUPPORT_POST_SUCCESS:
                if (loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.cancel();
                }

                LogoutDialog logoutDialog = new LogoutDialog(getActivity());
                logoutDialog.setTitle("每周支持值最高的歌曲\n可获得曝光奖励");
                logoutDialog.setMessage("支持成功");
                logoutDialog.setExitText("查看支持榜");
                logoutDialog.setCancelText("关闭");
                logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        Intent i=new Intent(getActivity(), MusicRankActivity2.class);
                        i.putExtra("bigPhotoUrl",
                                "https://static.example/app/images/all/rank/60750/hot_new_big.png");
                        getActivity().startActivity(i);
                        getActivity().overridePendingTransition(0, 0);
                    }
                });
                logoutDialog.show();

                // arg1 and arg2 carry the reply's "data" and "number" fields, copied in
                // sendSupport.
                int supportCount = logicResult.getArg1();
                int dbSupportCount = logicResult.getArg2();
                if (TextUtils.isEmpty(logicResult.getMessage())) {
                } else {
                }
                break;
            case SUPPORT_POST_ERROR:

                // When handleResult returns false the case returns at once, so none of the steps
                // below run.
                if (!SongPurchaseChecker.handleResult(logicResult)) return;
                String msg = logicResult.getMessage();
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // The one server message about insufficient beans opens the exchange dialog; any
                // other non-empty message becomes a toast.
                if (msg.equals("您的豆豆不足")) {
                    Activity activity = getActivity();
                    createNotEnoughDialog(activity).show();
                }else if (!TextUtils.isEmpty(msg)) {
                    ToolUtils.showToast(getActivity(), msg);
                }
                break;

            case SUPPORT_COUNT_POST_SUCCESS:
                // arg1 holds the count read from the "supoort" key in onResponseJson.
                if (logicResult.isSuccess()) {
                    setSupportCount(logicResult.getArg1());
                }
                // falls through: a user list carried in the result is shown as well
            case PlayDanmuLogicView.USERS_SUCCESS:
                // Reached both directly and by fall-through from the count case; the null check
                // covers a result that carries no user list.
                ArrayList<User> users = (ArrayList<User>) logicResult.getReturnObject();
                if (users != null) {
                    showSupporters(users);
                }
                break;
            case LOAD_SUPPORTERS_ERROR:
                if (!TextUtils.isEmpty(logicResult.getMessage())) {
                    // Uses the application context for the toast instead of the activity.
                    ToolUtils.showToast(MyApplication.getContext(), logicResult.getMessage());
                }
                break;

        }
    }


    private String lastCommentId = "0";
    private int loadedCount;

    /**
     * Handles a tap on danmu items: it takes the last item hit, requires a sender with text,
     * comment id, root id and root kind, and opens one reused ReplyDanmuDialog.
     */
    private IDanmakuView.OnDanmakuClickListener danmakuClickListener = new IDanmakuView.OnDanmakuClickListener() {
        @Override
        public boolean onDanmakuClick(IDanmakus danmakus) {
            BaseDanmaku latest = danmakus.last();
            if (latest.sendUser == null || TextUtils.isEmpty(latest.sendUser.msgContent) || TextUtils.isEmpty(latest.sendUser.commentId)) {
                return false;
            }
            if (TextUtils.isEmpty(latest.sendUser.rootId) || TextUtils.isEmpty(latest.sendUser.rootKind)) {
                KGLog.d("jdoe", "缺少 rootId  or rootKind");
                return false;
            }
            if (danmakuDetailDialog == null) {
                danmakuDetailDialog = new ReplyDanmuDialog(getActivity(), latest);
                danmakuDetailDialog.setCallback(PlayDanmuLogicView.this);
            }
            // Pausing has to come before show(), because pauseDanmaku returns early while the
            // dialog is showing.
            if (!isDanmakuPaused) {
                pauseDanmaku();
            }
            danmakuDetailDialog.setDanmaku(latest);
            danmakuDetailDialog.show();
            return true;
        }

        @Override
        public boolean onDanmakuLongClick(IDanmakus danmakus) {
            return false;
        }

        @Override
        public boolean onViewClick(IDanmakuView view) {
            return false;
        }
    };

    public PlayDanmuLogicView(String tag, SingBaseCompatActivityWithLogicView activity,
                          View rootView) {
        // Registers this object as the logic callback so logicCallback results arrive in
        // onLogicCallback.
        super(tag, activity,rootView);
        setLogicCallback(this);
        // Subscribes to EventBus for the onEventMainThread handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View layoutView) {
        bindViews(layoutView);
        // Looked up in the activity rather than in layoutView, then hidden.
        supportSongTv = (TextView) getActivity().findViewById(R.id.support_song);
        supportSongTv.setVisibility(View.GONE);
    }

    /**
     * Binds every view field from the inflated layout; the other setup methods assume these
     * lookups have run.
     */
    private void bindViews(View layoutView) {
        supportListLayout = (LinearLayout) layoutView.findViewById(R.id.supportListLayout);
        listenCountTv = (TextView) layoutView.findViewById(R.id.listenCount);
        supportCountTv = (TextView) layoutView.findViewById(R.id.supportCount);

        supportListView = (RelativeLayout) layoutView.findViewById(R.id.supportList);
        list3Layout = (RelativeLayout) layoutView.findViewById(R.id.list3Layout);

        list3 = (FrescoDraweeView) layoutView.findViewById(R.id.list3);
        list2Layout = (RelativeLayout) layoutView.findViewById(R.id.list2Layout);
        list2 = (FrescoDraweeView) layoutView.findViewById(R.id.list2);
        list1Layout = (RelativeLayout) layoutView.findViewById(R.id.list1Layout);
        list1 = (FrescoDraweeView) layoutView.findViewById(R.id.list1);

        unsupportListLayout = (RelativeLayout) layoutView.findViewById(R.id.unsupportList);
        uncionView = (ImageView) layoutView.findViewById(R.id.uncion);


        lyricSupportIcon = (ImageView) layoutView.findViewById(R.id.play_lyric_support);
        danmakuView = (DanmakuView) layoutView.findViewById(R.id.sv_danmaku);
        danmuZanIcon = (ImageView) layoutView.findViewById(R.id.play_danmu_zan);

        tipsTv = (TextView) layoutView.findViewById(R.id.tipsTv);
        arrowIcon = (ImageView) layoutView.findViewById(R.id.arrow);
    }

    @Override
    protected void setupLogic() {
        ViewHelper.setAlpha(danmuZanIcon, 0);
        danmakuMaster = new PlayDanmakuMaster();
        danmakuView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        workerThread = new HandlerThread("worker:" + getClass().getSimpleName()) {
        };
        workerThread.start();

        // Forwards each message to this class's handleMessage, so page loads and restarts run on
        // the worker thread.
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PlayDanmuLogicView.this.handleMessage(msg);
            }
        };

        startDanmaku();


        // Starts with the "no supporters" placeholder until a supporter list arrives.
        supportListView.setVisibility(View.GONE);
        arrowIcon.setVisibility(View.GONE);
        unsupportListLayout.setVisibility(View.VISIBLE);

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // Back is the only way out of the dialog: the first back press cancels it, and returning
        // false lets the key continue.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dismissLoading();
                }
                return false;
            }
        });
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, whether by back or after a reply, cancels in-flight support posts
                // by supportTag.
                MyApplication.getRequestQueenManager().cancelAll(supportTag);
            }
        });

        setListenCount(0);
    }

    @Override
    protected void resetState() {
        super.resetState();
        Bitmap supportBmp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.support_song_1);
        supportIconWidth = supportBmp.getWidth();
        if (!supportBmp.isRecycled()) {
            supportBmp.recycle();
        }
    }

    @Override
    protected void setupListeners() {
        lyricSupportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSupportClick();
            }
        });
        supportListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the player's current song, not the songId field, for the supporter list
                // extras.
                Song song = PlayerController.fetchCurrentSong();
                if (song!=null) {
                    PlayPageStatistics.reportSupportRanklist();
                    getActivity().startActivity(new Intent(getActivity(), SupportListActivity.class).putExtra("id", song.getId()).putExtra("type", song.getType()));
                }
            }
        });
        // The same tap logic as danmakuClickListener, installed on the view.
        danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmakus danmakus) {
                BaseDanmaku latest = danmakus.last();
                if (latest.sendUser == null || TextUtils.isEmpty(latest.sendUser.msgContent) || TextUtils.isEmpty(latest.sendUser.commentId)) {
                    return false;
                }
                if (TextUtils.isEmpty(latest.sendUser.rootId) || TextUtils.isEmpty(latest.sendUser.rootKind)) {
                    KGLog.d("jdoe", "缺少 rootId  or rootKind");
                    return false;
                }
                if (danmakuDetailDialog == null) {
                    danmakuDetailDialog = new ReplyDanmuDialog(getActivity(), latest);
                    danmakuDetailDialog.setCallback(PlayDanmuLogicView.this);
                }
                // Pauses before show() for the same reason: pauseDanmaku does nothing while the
                // dialog is visible.
                if (!isDanmakuPaused) {
                    pauseDanmaku();
                }
                danmakuDetailDialog.setDanmaku(latest);
                danmakuDetailDialog.show();
                return true;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakus) {
                return false;
            }

            @Override
            public boolean onViewClick(IDanmakuView view) {
                return false;
            }
        });
        // Needed so drawingFinished arrives; drawingFinished clears it and each loaded page sets
        // it again.
        danmakuMaster.setCallback(this);
    }

    /**
     * Does nothing while the reply dialog is open, or unless the view is prepared and paused.
     */
    private void resumeDanmaku() {
        if (danmakuDetailDialog != null && danmakuDetailDialog.isShowing()) {
            return;
        }
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            isDanmakuPaused = false;
            danmakuView.resume();
        }
    }

    /**
     * Counterpart of resumeDanmaku, under the same dialog and prepared-state guards.
     */
    private void pauseDanmaku() {
        if (danmakuDetailDialog != null && danmakuDetailDialog.isShowing()) {
            return;
        }
        if (danmakuView != null && danmakuView.isPrepared() && !danmakuView.isPaused()) {
            isDanmakuPaused = true;
            danmakuView.pause();
        }
    }

    @Override
    public void onInactive() {
        super.onInactive();
        if (danmakuDetailDialog == null || (danmakuDetailDialog != null && !danmakuDetailDialog.isShowing())) {
            resumeDanmaku();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The flag check avoids pausing twice when the view is already paused.
        if (!isDanmakuPaused) {
            pauseDanmaku();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
        if (danmakuView != null) {
            danmakuView.release();
        }
        EventBus.getDefault().unregister(this);
        workerHandler.removeMessages(MSG_LOAD_DANMU_LIST);
        workerHandler.removeMessages(MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY);
        danmakuMaster.setHasInit(false);
        danmakuMaster.onDestroy();
        if (workerHandler != null && workerHandler.getLooper() != null) {
            workerHandler.getLooper().quit();
            workerHandler = null;
        }
    }

    private void cancelRequests() {
        MyApplication.getRequestQueenManager().cancelAll(requestTag);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * True means page 1 has not yet triggered its first load.
     */
    public boolean isDanmuEnabled() {
        return danmuEnabled;
    }

    /** Whether a song's danmu page data has been loaded (loadSongDanmu sets danmuReady). */
    public boolean isInfoLoaded() {
        // Stays true once a load has run; nothing in this class resets it.
        return danmuReady;
    }

    public void setDanmuEnabled(boolean enabled) {
        this.danmuEnabled = enabled;
    }

    /**
     * sendDanmu adds a local danmu only when this returns VISIBLE.
     */
    public int getDanmuVisibility() {
        return danmakuView.getVisibility();
    }

    /**
     * Message code whose obj is a Boolean handed to setDanmuShown.
     */
    static final int MSG_CLOSE_DANMU = 10;

    /**
     * A true isClose hides the view and clears what is on screen; false shows it. Nothing happens
     * before the first loadSongDanmu.
     */
    public void setDanmuShown(boolean isClose) {
        if(!danmuReady){
            return;
        }
        if (!isClose) {
            danmakuView.setVisibility(View.VISIBLE);

            danmakuView.show();
        } else {
            danmakuView.hide();
            danmakuView.clearDanmakusOnScreen();
            danmakuView.setVisibility(View.GONE);
        }
    }

    private void dismissLoading() {
        // Skips the cancel while the activity is finishing.
        if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.cancel();
        }
    }

    public void setListenCount(long count) {
        // The raw count goes through ToolUtils.getFormatNumber before display.
        listenCountTv.setText(ToolUtils.getFormatNumber(count));
    }

    public void setSupportCount(long count) {
        supportCountTv.setText(ToolUtils.getFormatNumber(count));
    }

    /**
     * Message code that resets the panel through resetPanel.
     */
    static final int MSG_RELEASE_LOADING = 11;

    /**
     * Drops pending page loads and marks the page ready. It then requests the first page (scroll
     * time "0", 30 items), the support count and the supporters, and resets loadedCount so the 200
     * cap counts from this song.
     */
    private void loadSongDanmu(int songId, String songType) {
        workerHandler.removeMessages(MSG_LOAD_DANMU_LIST);
        workerHandler.removeMessages(MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY);
        danmuReady = true;
        loadDanmuPage("0",30, String.valueOf(songId), songType);
        loadSupportCount(songId,songType);
        loadSupporters(songId,songType);
        isDanmakuPaused = false;
        danmakuView.resume();
        loadedCount = 0;
    }

    /**
     * Stores id, type and user only for a non-null song, so a null song leaves the previous values
     * in place.
     */
    public void updateForSong(Song song) {
        if (song != null) {
            this.songId = song.getId();
            this.songType = song.getType();
            this.userId = song.getUserId();
        }
            // Null songs and the kinds tested here have no danmu, so the support list and danmu
            // view are hidden and the "no danmu" tip is shown.
            if (song == null || song.isLocal() || song.isUGC() ||song.isPostUGC()|| song.isKugou()) {
                supportListLayout.setVisibility(View.INVISIBLE);
                danmakuView.setVisibility(View.INVISIBLE);
                 tipsTv.setText("该歌曲没有弹幕哦~");
                 tipsTv.setVisibility(View.VISIBLE);
            } else {
                // Presets the prompt text but keeps the tip hidden; OPEN_PAGE and DANMU_NO_MORE
                // later toggle it.
                tipsTv.setText("说说这首歌带给你怎样的心情吧");
                tipsTv.setVisibility(View.GONE);
                supportListLayout.setVisibility(View.VISIBLE);
                danmakuView.setVisibility(View.VISIBLE);
            }

        // The logic view is made visible in both branches; releaseDanmaku is what hides it.
        getLogicView().setVisibility(View.VISIBLE);

    }

    /**
     * scrollTime "0" asks for the first page; later pages pass lastCommentId. Replies are parsed
     * into Comments, queued on danmakuMaster and may schedule the next page.
     */
    private void loadDanmuPage(String scrollTime,int pageSize, String songId, String songType) {
        MusicPlayer.getInstance().loadComments(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                try {
                    LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                    if (logicResult.isSuccess()) {
                        String message = response.getString("data");
                        // An empty "data" string ends loading; only for the first page is it
                        // reported as "no more".
                        if (message.length() == 0) {
                            if ("0".equals(scrollTime)) {
                                logicCallback(logicResult, DANMU_NO_MORE);
                            }
                            return;
                        }
                        ArrayList<Comments> commentses = new ArrayList<Comments>();
                        SongCommentRequest.parseCommentPage(commentses, message);
                        logicResult.setReturnObject(commentses);
                        if (commentses.size() > 0) {
                            if ("0".equals(scrollTime)) {
                                // A fresh first page rewinds the view so the new comments play
                                // from the start.
                                danmakuView.seekTo(0L);
                            }
                            // Re-registers because drawingFinished clears the callback, so each
                            // delivered page arms the next drawing-finished notice.
                            danmakuMaster.setCallback(PlayDanmuLogicView.this);
                            logicCallback(logicResult, OPEN_PAGE);
                            int disposabs = danmakuMaster.addComments(commentses, "" + PlayDanmuLogicView.this.songId, PlayDanmuLogicView.this.songType, PlayDanmuLogicView.this.userId);
                            // The cursor, the next-page schedule, the count and the visibility
                            // update all run only when the page holds more than one comment.
                            if (commentses.size() > 1) {
                                lastCommentId = commentses.get(commentses.size() - 1).getId();
                                // A page shorter than LOAD_PAGE_SIZE is taken as the last one, so
                                // no further page is scheduled.
                                if (loadedCount < maxDanmuCount && commentses.size() == LOAD_PAGE_SIZE) {
                                    // The delay scales with what addComments returns; for
                                    // instance, 30 with a benchmarkTime of 500 gives 15000 ms
                                    // before the next page.
                                    long timeDelayed = disposabs * danmakuMaster.benchmarkTime;
                                    if (workerHandler != null) {
                                        workerHandler.sendEmptyMessageDelayed(MSG_LOAD_DANMU_LIST, timeDelayed);
                                    }
                                    KGLog.e(String.format("%s后加载下一条记录", timeDelayed));
                                }

                                loadedCount += commentses.size();
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The stored preference is true when the user has switched
                                        // danmu off; false (the default) keeps it shown.
                                        boolean isClose = AppPreference.getInstance().getBoolean("danmu_switch_string",false);
                                        setDanmuShown(isClose);
                                    }
                                });
                            }
                        } else {
                            if ("0".equals(scrollTime)) {
                                logicCallback(logicResult, DANMU_NO_MORE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // List failures go to the shared handler under DANMU_LIST_REQUEST, which schedules
                // a retry.
                PlayDanmuLogicView.this.onErrorResponse(error, requestCode);
            }
        }, DANMU_LIST_REQUEST, scrollTime, pageSize, songId, songType, "", requestTag, "Danmu");
    }

    public void loadSupportCount(int songId, String songType) {
        // The reply arrives in onResponseJson under DANMU_COUNT_REQUEST.
        MusicPlayer.getInstance().loadSupportNumber(this, String.valueOf(songId), songType, DANMU_COUNT_REQUEST, requestTag);
    }

    public void loadSupporters(int songId,String songType) {
        // Asks for the first page of the support rank; the reply arrives in onResponseJson under
        // DANMU_USER_REQUEST.
        MusicPlayer.getInstance().loadSupportRank(this, DANMU_USER_REQUEST, songId, songType, 1, requestTag);
    }

    /**
     * Posts one support under supportTag. On success it reports SUPPORT_POST_SUCCESS and refreshes
     * the count and supporters; a server failure reports SUPPORT_POST_ERROR, and a network failure
     * goes to onErrorResponse under SUPPORT_POST.
     */
    public void sendSupport(final int songId,final String songType, String loginSign) {
        MusicPlayer.getInstance().supportSong(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    // optInt returns 0 when the key is missing or not numeric.
                    int supportId = (Integer) response.optInt("data");
                    int dbSupportId = (Integer) response.optInt("number");
                    result.setArg1(supportId);
                    result.setArg2(dbSupportId);
                    logicCallback(result, SUPPORT_POST_SUCCESS);
                    loadSupportCount(songId,songType);
                    loadSupporters(songId, songType);
                } else {
                    logicCallback(result, SUPPORT_POST_ERROR);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                PlayDanmuLogicView.this.onErrorResponse(error, requestCode);
            }
        }, String.valueOf(songId), songType, loginSign, SUPPORT_POST, supportTag);
    }

    /**
     * Shows up to three avatars in slots 1 to 3, each requested at 200 by 200. With two users,
     * slots 1 and 2 show and slot 3 is hidden. An empty list shows the placeholder and leaves the
     * slots as they were.
     */
    private void showSupporters(ArrayList<User> supporters) {
        if (supporters.size()>0){
            supportListView.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
                unsupportListLayout.setVisibility(View.GONE);
        } else {
            supportListView.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            unsupportListLayout.setVisibility(View.VISIBLE);
        }

        if (supporters.size()==1){
            list1Layout.setVisibility(View.VISIBLE);
            list1.setCustomImgUrl(ToolUtils.getPhoto(supporters.get(0).getPhoto(), 200, 200));
            list2Layout.setVisibility(View.GONE);
            list3Layout.setVisibility(View.GONE);
        }else if (supporters.size()==2){
            list1Layout.setVisibility(View.VISIBLE);
            list1.setCustomImgUrl(ToolUtils.getPhoto(supporters.get(0).getPhoto(), 200, 200));
            list2Layout.setVisibility(View.VISIBLE);
            list2.setCustomImgUrl(ToolUtils.getPhoto(supporters.get(1).getPhoto(), 200, 200));
            list3Layout.setVisibility(View.GONE);
        }else if (supporters.size()>=3){
            list1Layout.setVisibility(View.VISIBLE);
            list1.setCustomImgUrl(ToolUtils.getPhoto(supporters.get(0).getPhoto(), 200, 200));
            list2Layout.setVisibility(View.VISIBLE);
            list2.setCustomImgUrl(ToolUtils.getPhoto(supporters.get(1).getPhoto(), 200, 200));
            list3Layout.setVisibility(View.VISIBLE);
            list3.setCustomImgUrl(ToolUtils.getPhoto(supporters.get(2).getPhoto(), 200, 200));
        }
    }

    /**
     * Builds but does not show the dialog; the caller calls show(). It cannot be cancelled by
     * touch or back, so only its two buttons close it.
     */
    public static ViewDialog createNotEnoughDialog(final Activity activity) {
        View layout = LayoutInflater.from(activity).inflate(
                R.layout.dialog_logout, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_logoutdialog_title);
        TextView bt_sure = (TextView) layout.findViewById(R.id.bt_logout_dailog_exit);
        TextView bt_cancle = (TextView) layout.findViewById(R.id.bt_logout_dailog_cancle);
        final ViewDialog dialog = ViewDialog.create(activity,
                layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        tv_title.setText("您的豆豆数额不足，可以兑换豆豆继续支持这首歌哦");
        bt_sure.setText("确定");
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra records which page led to the exchange screen, and the recharge is
                // tracked before the dialog closes.
                Intent intent = new Intent(activity,TrsasureActivity.class);
                intent.putExtra("isFromPage","music_detail_doudou_not_enough");
                activity.startActivity(intent);
                SongDetailStatistics.trackRecharge();
                dialog.dismiss();
            }
        });
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Adds the user's own comment as a guest danmu at the view's current time, only while the
     * danmu view is visible.
     */
    public void sendDanmu(CharSequence comment, User user, String commentId) {
        if (getDanmuVisibility() == View.VISIBLE) {
            tipsTv.setVisibility(View.GONE);
            SendUser guest = SendUser.creatUser(user.getId() + "", user.getName(), user.getPhoto(), user.getBigv(),null, comment, false);
            guest.commentId = commentId;
            guest.isGuest = true;
            danmakuMaster.addDanmaku(danmakuView.getCurrentTime(), guest);
        }
    }

    /**
     * Request codes that tell apart the replies sharing onResponseJson and onErrorResponse.
     */
    private static final int DANMU_COUNT_REQUEST = 4114;
    private static final int DANMU_USER_REQUEST = 4113;

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        LogicResult logicResult;
        switch (requestCode) {
            case DANMU_COUNT_REQUEST:
                logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()) {
                    int support = 0, share = 0;
                    String message = response.optString("data");
                    // Strings of two characters or fewer, such as "{}" or "[]", are skipped; a
                    // missing "supoort" key throws inside the try, so no count is reported.
                    if (!TextUtils.isEmpty(message) && message.length() > 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            support = jsonObject.getInt("supoort");
                            share = jsonObject.optInt("share");
                            logicResult.setArg1(support);
                            logicCallback(logicResult, SUPPORT_COUNT_POST_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case DANMU_USER_REQUEST:
                logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()) {
                    String message = response.optString("data");
                    if (!TextUtils.isEmpty(message) && message.length() > 2) {
                        try {
                            ArrayList<User> list = new ArrayList<>();
                            // Parses the users from the data string, passing 4 to parseUsers.
                            SongCommentRequest.parseUsers(list, message, 4);
                            logicResult.setReturnObject(list);
                            logicCallback(logicResult, USERS_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (logicResult.getMessage().equals("没有数据")) {
                        logicCallback(logicResult, LIST_SUPPER_EMPTY);
                    } else {
                        logicCallback(logicResult, LOAD_SUPPORTERS_ERROR);
                    }

                } else {
                    logicCallback(logicResult, LOAD_SUPPORTERS_ERROR);
                }

                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case DANMU_USER_REQUEST:
                logicCallback(LIST_SUPPER_EMPTY);
                break;
            case SUPPORT_POST:
                dismissLoading();
                ToolUtils.showToast(getActivity(), "网络异常，请稍后重试");
                break;
            case DANMU_LIST_REQUEST:
                workerHandler.removeMessages(MSG_LOAD_DANMU_LIST);
                workerHandler.removeMessages(MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY);
                Message message = workerHandler.obtainMessage(MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY);
                message.arg1 = 2;
                workerHandler.sendMessageDelayed(message, 5 * 1000);
                break;
        }

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        switch (position) {
            case 0:
                pauseDanmaku();
                break;
            case 1:
                if (isDanmuEnabled()){
                    danmuEnabled = false;
                    Song song = PlayerController.fetchCurrentSong();
                    if (song != null && !song.isLocal() && !song.isUGC() && !song.isPostUGC() && !song.isKugou()) {
                        loadSongDanmu(song.getId(), song.getType());
                        loadSupporters(song.getId(), song.getType());
                        loadSupportCount(song.getId(), song.getType());
                    }
                } else {
                    if (danmakuDetailDialog == null || (danmakuDetailDialog != null && !danmakuDetailDialog.isShowing())) {
                        resumeDanmaku();
                    }

                }
                break;
            case 2:
                pauseDanmaku();
                break;
        }
    }

    /**
     * Codes passed to logicCallback and read in onLogicCallback.
     */
    static final int SONG_CHECK_RESULT = 5;
    static final int DANMU_NO_MORE = 102;
    static final int OPEN_PAGE = 103;
    /**
     * Message codes for workerHandler; they share a value with DANMU_LIST_REQUEST, but that is a
     * request code kept in a separate namespace.
     */
    static final int MSG_LOAD_DANMU_LIST = 101;
    static final int MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY = 104;

    /**
     * Codes above 8000 are callback results, while SUPPORT_POST is a request code.
     */
    static final int SUPPORT_POST_SUCCESS = 8213;
    static final int SUPPORT_COUNT_POST_SUCCESS = 8212;
    static final int LIST_SUPPER_EMPTY = 8225;
    static final int USERS_SUCCESS = 8211;
    static final int SUPPORT_POST = 4115;
    static final int SUPPORT_POST_ERROR = 8214;
    static final int DANMU_LIST_REQUEST = 101;
    static final int LOAD_SUPPORTERS_ERROR = 196609;

    /**
     * A page of this size counts as full and lets the next page be scheduled.
     */
    static final int LOAD_PAGE_SIZE = 30;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_DANMU_LIST:
                loadDanmuPage(lastCommentId, LOAD_PAGE_SIZE, String.valueOf(songId), songType);
                break;
            case MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY:
                // arg1 1 comes from drawingFinished and replays from the start with a cleared
                // cursor and count; arg1 2 comes from a failed request and only retries the same
                // page.
                if (msg.arg1 == 1) {
                    lastCommentId = "0";
                    loadedCount = 0;
                    startDanmaku();
                }
                loadDanmuPage(lastCommentId, 30, String.valueOf(songId), songType);

                break;
            case MSG_RELEASE_LOADING:
                resetPanel();
                break;
            case MSG_CLOSE_DANMU:
                setDanmuShown((Boolean) (msg.obj));
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Zeroes both counters, hides the supporter list and the placeholder, and restarts the danmu
     * view.
     */
    private void resetPanel() {
        setListenCount(0);
        setSupportCount(0);
        supportListView.setVisibility(View.GONE);
        arrowIcon.setVisibility(View.GONE);
        unsupportListLayout.setVisibility(View.GONE);
        startDanmaku();
    }

    /**
     * Resets the page cursor, clears all danmus and re-initialises the master against
     * workerHandler before preparing.
     */
    private void startDanmaku() {
        lastCommentId = "0";
        danmakuView.removeAllDanmakus(true);
        danmakuMaster.initMaster(danmakuView, workerHandler);
        danmakuMaster.prepareDanmaku();
    }
    /**
     * Releases the view and hides the whole logic view; updateForSong makes it visible again.
     */
    public void releaseDanmaku() {
        danmakuView.release();
        danmakuView.removeAllDanmakus(true);
        getLogicView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onComment(BaseDanmaku danmaku) {
        onCancel(danmaku);
    }

    @Override
    public void onCancel(BaseDanmaku danmaku) {
        if (!this.resumed) {
            resumeDanmaku();
        }
    }

    @Override
    public void onPraise(BaseDanmaku danmaku) {
        danmaku.isPraise = true;
        danmaku.textColor = 0xde3b42;
        danmakuView.invalidateDanmaku(danmaku, false);

        if (!isAnimating) {
            AnimationSet supportAnim = new AnimationSet(false);
            supportAnim.setDuration(800);
            float clickY = danmaku.clickY;
            TranslateAnimation tAnim = new TranslateAnimation(danmaku.clickX, danmaku.clickX, clickY, clickY - 150);
            tAnim.setRepeatCount(0);
            supportAnim.addAnimation(tAnim);

            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setRepeatCount(0);
            supportAnim.addAnimation(alphaAnim);
            supportAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ViewHelper.setAlpha(danmuZanIcon, 1);
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    ViewHelper.setAlpha(danmuZanIcon, 0);
                    // Once the animation ends, resumes under the same conditions as onCancel and
                    // only when no reply dialog is showing.
                    if (!PlayDanmuLogicView.this.resumed && (danmakuDetailDialog == null || !danmakuDetailDialog.isShowing())) {
                        resumeDanmaku();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            danmuZanIcon.startAnimation(supportAnim);
        }
        // Replies and items without a comment id are not liked on the server; the response is only
        // logged.
        if (danmaku != null && danmaku.sendUser != null && !TextUtils.isEmpty(danmaku.sendUser.commentId) && !danmaku.sendUser.isReplys) {
            MusicPlayer.getInstance().likeSongComment(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject response, int requestCode) {
                    KGLog.d("弹幕点赞。。。" + "response :" + response);
                }

                @Override
                public void onErrorResponse(VolleyError error, int requestCode) {
                    KGLog.d("弹幕点赞。。。" + "onErrorResponse : " + requestCode);
                }
            }, danmaku.sendUser.rootId, danmaku.sendUser.rootKind, UserApi.getLoginSign(getActivity()), danmaku.sendUser.commentId, danmaku.sendUser.commentUserId, 1, tag);
        }
    }

    @Override
    public void drawingFinished() {
        danmakuMaster.setCallback(null);
        KGLog.d(requestTag, "isEmpty:" + danmakuView.getCurrentVisibleDanmakus().isEmpty());
        KGLog.d(requestTag, "size:" + danmakuView.getCurrentVisibleDanmakus().size());
        workerHandler.removeMessages(MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY);
        Message message = workerHandler.obtainMessage(MSG_LOAD_DANMU_WHEN_BUFFER_IS_EMPTY);
        message.arg1 = 1;
        workerHandler.sendMessageDelayed(message, 3 * 1000);
    }


    /**
     * The gates run in order: login, the stored purchase check result, checkPurchase with 2, and a
     * valid song id and type. Only then are the statistics and the UflRecorder entry written.
     */
    public void onSupportClick() {
        if (!MyApplication.getInstance().isLogin) {
            ((SingBaseCompatActivity)getActivity()).toLogin();
            return;
        }
        if (!SongPurchaseChecker.handleResult(checkResult)) return;
        if (!SongPurchaseChecker.checkPurchase(currentSong, 2))
            return;
        if (songId > 0 && !TextUtils.isEmpty(songType)) {
            PlayPageStatistics.reportSupport();
            Song song = new Song();
            song.setId(songId);
            song.setType(songType);
            UflRecorder.addRecord(getActivity(), song, "support");
            boolean isFirst = UserApi.isFirstSupportSong();
            if (isFirst) {
                SpannableStringBuilder supportHint = new SpannableStringBuilder("消耗100豆豆将为歌曲支持一次\n每周支持最高的歌曲可获得曝光奖励");
                // Colours characters 2 to 6 of the hint, the cost figure.
                supportHint.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 2, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                supportDialog = new LogoutDialog(getActivity()).setMessageColor(getActivity().getResources().getColor(R.color.b_color_t1)).setCheckBoxVisible(true).setCheckBoxText("  下次不再提示").setMessage("支持推歌").setLinkText(supportHint).setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // Without a network the confirm does nothing, so the "don't show again"
                        // choice is not saved either.
                        if (!NetWorkUtil.isNetworkAvailable(getActivity())) return;
                        if (songId > 0 && !TextUtils.isEmpty(songType)) {
                            loadingDialog.show();
                            sendSupport(songId, songType, UserApi.getLoginSign(getActivity()));
                            // The checkbox only takes effect on a confirmed support, turning off
                            // the first-time dialog from then on.
                            if (supportDialog.isChecked()) {
                                UserApi.setFirstSupportSong(false);
                            }
                        }
                    }
                });
                supportDialog.show();
            } else {
                if (songId > 0 && !TextUtils.isEmpty(songType)) {
                    loadingDialog.show();
                    sendSupport(songId, songType, UserApi.getLoginSign(getActivity()));
                }
            }
        }
    }

    public void onEventMainThread(RankTextPair rankTextPair) {
        // The event's rank and label are compared with the current songId and songType; only a
        // match refreshes the supporters and count.
        if (songId > 0 && !TextUtils.isEmpty(songType) && rankTextPair.rank == songId && rankTextPair.label.equals(songType)) {
            loadSupporters(rankTextPair.rank, rankTextPair.label);
            loadSupportCount(rankTextPair.rank, rankTextPair.label);
        }
    }

    public void onEventMainThread(RelationEvent event) {
        // Event type 1 resumes the danmu while the resumed flag is false.
        if (event.type == 1) {
            if (!this.resumed) {
                resumeDanmaku();
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        cancelRequests();
        resetPanel();

        if (!AppPreference.getInstance().getBoolean("danmu_switch_string", false) && currentPage == 1) {
            resumeDanmaku();
            Song song = PlayerController.fetchCurrentSong();
            if (song != null && !song.isLocal() && !song.isUGC() &&!song.isPostUGC() && !song.isKugou() && PlayerController.isPlaying()) {
                if (danmakuDetailDialog != null && danmakuDetailDialog.isShowing()) {
                    danmakuDetailDialog.cancel();
                }
                loadSongDanmu(song.getId(), song.getType());
            }
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public void onShow() {
        super.onShow();
    }
}
