/*
 * Runs the bullet-comment (danmaku) panel and the "support this song" panel of a player screen.
 * Comment pages are fetched over the network, handed to a PlayDanmakuMaster that feeds the
 * DanmakuView, and a worker HandlerThread schedules follow-up page loads, retries and restarts.
 * Support count, supporter avatars and support submissions come from PlayApi and are turned into
 * result codes that onLogicCallback applies to the views. Setup has an order: initView binds
 * views, setupLogic creates the master and worker thread, and only then may setupListeners,
 * bindSong and paging events use them. Pager selection, player-state callbacks and event-bus
 * events then decide when danmaku start, pause, resume or reload.
 */
package com.dalvotix.client.newplay.logicview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.nineoldandroids.view.ViewHelper;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.dialog.SilentLoadingDialog;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.find.FriendsRelationship.event.TagHolder;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newplay.guard.SongGuard;
import com.dalvotix.client.play.SongDetailTracker;
import com.dalvotix.client.play.api.PlayApi;
import com.dalvotix.client.play.event.SongUpdateEvent;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.play.ui.SupportListActivity;
import com.dalvotix.client.play.ui.view.BasePlayerLogicView;
import com.dalvotix.client.play.ui.view.ReplyDanmakuDialog;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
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

/**
 * Acts as the pager listener that starts and pauses danmaku, as the network listener for the
 * support requests, as its own logic callback, as the reply dialog's listener and as the master's
 * drawing-finished callback.
 */
public class PlayDanmuLogicView
        extends BasePlayerLogicView
        implements Handler.Callback,
        ViewPager.OnPageChangeListener,
        JsonResponseListener,
        BaseLogic.LogicCallback,
        ReplyDanmakuDialog.ReplyActionListener,
        PlayDanmakuMaster.Callback {

    /**
     * Serves both as the log tag and as the Volley request tag for comment pages, support count
     * and support list, so cancelRequests drops all of them. Support submission uses
     * supportRequestTag instead and is not cancelled by cancelRequests.
     */
    private String logTag = PlayDanmuLogicView.class.getSimpleName();
    /**
     * 支持歌曲loading
     */
    private SilentLoadingDialog loadingDialog;
    /**
     * 支持歌曲请求的tag
     */
    private String supportRequestTag = "supperTag";
    /**
     * 支持歌曲confirm框
     */
    private ConfirmDialog supportDialog;
    /**
     * 弹幕回复框
     */
    private ReplyDanmakuDialog danmakuReplyDialog;

    private IDanmakuView.OnDanmakuClickListener danmakuClickListener = new IDanmakuView.OnDanmakuClickListener() {
        @Override
        public boolean onDanmakuClick(IDanmakus danmakus) {
            BaseDanmaku latest = danmakus.last();
            if (latest.sendUser != null && !TextUtils.isEmpty(latest.sendUser.msgContent) && !TextUtils.isEmpty(latest.sendUser.commentId)) {
                if (!TextUtils.isEmpty(latest.sendUser.rootId) && !TextUtils.isEmpty(latest.sendUser.rootKind)) {
                    if (danmakuReplyDialog == null) {
                        danmakuReplyDialog = new ReplyDanmakuDialog(getActivity(), latest);
                        danmakuReplyDialog.setListener(PlayDanmuLogicView.this);
                    }
                    if (!danmakuPaused) {
                        pauseDanmu();
                    }

                    danmakuReplyDialog.setDanmaku(latest);
                    danmakuReplyDialog.show();
                    return true;
                } else {
                    KGLog.d("samchen", "缺少 rootId  or rootKind");
                    return false;
                }
            }
            return false;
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


    /**
     * 回复了别人的弹幕评论
     */
    @Override
    public void onReply(BaseDanmaku danmaku) {
        // A sent reply ends the dialog flow the same way as a cancel, so the same resume rule
        // applies.
        onCancel(danmaku);
    }

    /**
     * 取消回复
     */
    @Override
    public void onCancel(BaseDanmaku danmaku) {
        // Resumes only while the inherited started flag is false; resumeDanmu itself also refuses
        // while the reply dialog is still showing.
        if(!started){
            resumeDanmu();
        }
    }

    /**
     * 发送点赞
     */
    @Override
    public void onPraise(BaseDanmaku danmaku) {
        //点赞 UI 效果
        resumeDanmuAfterPraise(danmaku);
        //点赞接口请求
        if (danmaku != null && danmaku.sendUser != null && !TextUtils.isEmpty(danmaku.sendUser.commentId) && !danmaku.sendUser.isReplys) {
            // The like request is sent only for a non-reply danmaku that has a commentId. Its
            // response is only logged, so the colour change and animation stay even if the request
            // fails.
            PlayApi.getInstance().likeSongComment(new JsonResponseListener() {
                @Override
                public void onResponseJson(JSONObject response, int requestId) {
                    KGLog.d("弹幕点赞。。。response :" + response);
                }

                @Override
                public void onErrorResponse(VolleyError error, int requestId) {
                    KGLog.d("弹幕点赞。。。onErrorResponse : " + requestId);
                }
            }, danmaku.sendUser.rootId, danmaku.sendUser.rootKind, UserApi.getLoginSign(getActivity()), danmaku.sendUser.commentId, danmaku.sendUser.commentUserId, 1, tag);
        }
    }

    //点赞 UI 效果
    private boolean praiseAnimating = false;
    /**
     * The thumbs image is visible only while the animation runs: alpha goes to 1 at start and back
     * to 0 at end, and praiseAnimating keeps a second praise from starting an overlapping
     * animation.
     */
    private Animation.AnimationListener praiseAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            ViewHelper.setAlpha(danmuZanView, 1f);
            praiseAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            praiseAnimating = false;

            ViewHelper.setAlpha(danmuZanView, 0f);
            // Danmaku paused for the reply dialog restart here once the animation ends, but not
            // while the dialog is still open or when the inherited started flag is set.
            if (!started && (danmakuReplyDialog == null || !danmakuReplyDialog.isShowing())) {
                resumeDanmu();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Marks the danmaku as praised and redraws it in the praise colour, then floats the thumbs
     * image up from the point that was tapped.
     */
    private void resumeDanmuAfterPraise(BaseDanmaku danmaku) {

        danmaku.isPraise = true;
        danmaku.textColor = 0xDE3B42;//点击后 改变弹幕颜色
        danmakuView.invalidateDanmaku(danmaku, false);

        // The recolour above still happens for a second tap during an animation; only the new
        // animation is skipped.
        if (praiseAnimating) {
            return;
        }

        AnimationSet aSet = new AnimationSet(false);
        aSet.setDuration(800);

        float y = danmaku.clickY;
        // Coordinates are absolute pixels taken from the tap; for clickY 400 the image moves from
        // y 400 up to y 250 while x stays at clickX.
        TranslateAnimation translateAnimation = new TranslateAnimation(danmaku.clickX, danmaku.clickX, y, y - 150);
        translateAnimation.setRepeatCount(0);
        aSet.addAnimation(translateAnimation);

        // The fade runs in parallel with the move and takes the 800 ms duration set on the
        // AnimationSet, so the image is fully transparent when it reaches the top.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setRepeatCount(0);
        aSet.addAnimation(alphaAnimation);

        aSet.setAnimationListener(praiseAnimationListener);
        danmuZanView.startAnimation(aSet);

    }

    /**
     * 视图
     */
    private HandlerThread handlerThread;
    /**
     * Handler on the worker thread; every delayed page load, retry and restart message goes
     * through it, and it is also given to the master in restartDanmaku.
     */
    private Handler handler2;
    private DanmakuView danmakuView;
    private ImageView danmuZanView;
    private ImageView lyricSupportView;
    private LinearLayout supportListLayout;
    private TextView listenCountView;
    private TextView supportCountView;
    private RelativeLayout supportListContainer;
    private TextView supportSongView;
    private RelativeLayout list3Layout;
    private FrescoDraweeView list3View;
    private RelativeLayout list2Layout;
    private FrescoDraweeView list2View;
    private RelativeLayout list1Layout;
    private FrescoDraweeView list1View;
    private RelativeLayout unsupportListLayout;
    private TextView tipsView;
    private ImageView arrowView;
    private ImageView unionIconView;


    /**
     * Registers this object as its own logic callback, so the codes passed to logicCallback
     * throughout the file are handled by onLogicCallback, and subscribes to the event bus for the
     * onEventMainThread handlers; onDestroy unregisters.
     */
    public PlayDanmuLogicView(String TAG, SingBaseCompatActivityWithLogicView activity, View container) {
        super(TAG, activity, container);
        setLogicCallback(this);

        EventBus.getDefault().register(this);
    }

    /**
     * Looks up every panel view inside the given logic view; all later methods assume these fields
     * are non-null after initView.
     */
    private void bindViews(View contentView) {
        supportListLayout = (LinearLayout) contentView.findViewById(R.id.supportListLayout);
        listenCountView = (TextView) contentView.findViewById(R.id.listenCount);
        supportCountView = (TextView) contentView.findViewById(R.id.supportCount);
        supportListContainer = (RelativeLayout) contentView.findViewById(R.id.supportList);
        list3Layout = (RelativeLayout) contentView.findViewById(R.id.list3Layout);
        list3View = (FrescoDraweeView) contentView.findViewById(R.id.list3);
        list2Layout = (RelativeLayout) contentView.findViewById(R.id.list2Layout);
        list2View = (FrescoDraweeView) contentView.findViewById(R.id.list2);
        list1Layout = (RelativeLayout) contentView.findViewById(R.id.list1Layout);
        list1View = (FrescoDraweeView) contentView.findViewById(R.id.list1);
        unsupportListLayout = (RelativeLayout) contentView.findViewById(R.id.unsupportList);
        unionIconView = (ImageView) contentView.findViewById(R.id.uncion);
        lyricSupportView = (ImageView) contentView.findViewById(R.id.play_lyric_support);
        danmakuView = (DanmakuView) contentView.findViewById(R.id.sv_danmaku);
        danmuZanView = (ImageView) contentView.findViewById(R.id.play_danmu_zan);
        tipsView = (TextView) contentView.findViewById(R.id.tipsTv);
        arrowView = (ImageView) contentView.findViewById(R.id.arrow);
    }

    @Override
    protected void initView(View logicView) {
        bindViews(logicView);

        // This view is looked up in the whole activity, not in the logic view, and is kept hidden.
        supportSongView = (TextView) getActivity().findViewById(R.id.support_song);
        supportSongView.setVisibility(View.GONE);
    }

    /**
     * 视图初始化，包括 视图控件，callback，变量等初始化
     */
    @Override
    protected void setupLogic() {
        // The thumbs image starts transparent so it only shows during a praise animation.
        ViewHelper.setAlpha(danmuZanView, 0f);
        // The master must exist before restartDanmaku below and before setupListeners sets its
        // callback.
        danmakuMaster = new PlayDanmakuMaster();
        danmakuView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        // A dedicated thread so delayed page loads and restarts do not run on the UI thread's
        // queue; it is stopped in onDestroy by quitting its looper.
        handlerThread = new HandlerThread("worker:" + this.getClass().getSimpleName()) {
        };
        handlerThread.start();
        handler2 = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Worker messages are handled by the same handleMessage that implements
                // Handler.Callback, so the switch there runs on the worker thread.
                PlayDanmuLogicView.this.handleMessage(msg);
            }
        };
        // Needs both danmakuMaster and handler2, which is why it comes after they are created.
        restartDanmaku();
        supportListContainer.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        unsupportListLayout.setVisibility(View.VISIBLE);
        loadingDialog = new SilentLoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // A back press that is not a repeat dismisses the loading dialog even though it is not
        // cancelable, so the user can abort a pending support submission.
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
                // Every way the loading dialog goes away, including dismissLoading's cancel, drops
                // the in-flight support submission by its tag.
                MyApplication.getRequestQueenManager().cancelAll(supportRequestTag);
            }
        });
        // Shows a formatted zero until real numbers arrive.
        setListenCount(0);
    }

    /**
     * 设置监听
     */
    @Override
    protected void setupListeners() {
        lyricSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in: hands off to the activity's login flow and does nothing else.
                if (!MyApplication.getInstance().isLogin) {
                    ((SingBaseCompatActivity) getActivity()).toLogin();
                    return;
                }

                // lastResult is stored by onLogicCallback and cleared in setSong when a new song
                // is set; SongGuard decides from it whether support may proceed.
                if (SongGuard.handleResponseMessage(lastResult)) {

                    if (!SongGuard.checkSongPurchase(song, 2)) {
                        return;
                    }

                    // Checked before and again inside each branch, so a click before bindSong has
                    // set an id and type never submits.
                    if (songId <= 0 || TextUtils.isEmpty(songType)) {
                        return;
                    }

                    PlayStats.onSupportClick();
                    Song s = new Song();
                    s.setId(songId);
                    s.setType(songType);
                    UflRecorder.addRecord(getActivity(), s, "support");
                    // The first support goes through a confirm dialog; ticking its check box
                    // clears the flag so later clicks submit directly.
                    if (UserApi.isFirstSupportSong()) {
                        supportDialog = new ConfirmDialog(getActivity())
                                .setConfirmTextColor(getActivity().getResources().getColor(R.color.red3))
                                .setCheckBoxVisible(true)
                                .setCheckBoxText("  下次不再提示")
                                .setTitleText("支持歌曲")
                                .setMessage("投喂100个豆豆支持该歌曲一次")
                                .setRightClickListener(new ConfirmDialog.RightClickListener() {
                                    @Override
                                    public void rightClick() {
                                        // Without network the confirm click does nothing and the
                                        // loading dialog is not shown.
                                        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
                                            return;
                                        }

                                        if (songId <= 0 || TextUtils.isEmpty(songType)) {
                                            return;
                                        }

                                        loadingDialog.show();
                                        submitSupport(songId, songType, UserApi.getLoginSign(getActivity()));
                                        // The flag is cleared only when the check box is ticked
                                        // and the submission was started.
                                        if (supportDialog.isChecked()) {
                                            UserApi.setFirstSupportSong(false);
                                        }
                                    }
                                });
                        supportDialog.show();
                    } else {
                        // Repeat supporters skip the confirm dialog: loading dialog, then
                        // submission.
                        if (songId <= 0 || TextUtils.isEmpty(songType)) {
                            return;
                        }

                        loadingDialog.show();
                        submitSupport(songId, songType, UserApi.getLoginSign(getActivity()));
                    }
                }
            }
        });


        supportListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the song currently in the player rather than songId, so nothing opens when
                // the player has no current song.
                Song p = PlayerController.getCurrentSong();
                if (p != null) {
                    PlayStats.onSupportListClick();
                    getActivity().startActivity(new Intent(getActivity(), SupportListActivity.class).putExtra("id", p.getId()).putExtra("type", p.getType()));
                }
            }
        });


        // A tap opens the reply dialog only for a danmaku with content, commentId, rootId and
        // rootKind; returning true marks the tap as handled, false lets it pass.
        danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmakus danmakus) {
                BaseDanmaku latest = danmakus.last();
                if (latest.sendUser != null && !TextUtils.isEmpty(latest.sendUser.msgContent) && !TextUtils.isEmpty(latest.sendUser.commentId)) {
                    if (!TextUtils.isEmpty(latest.sendUser.rootId) && !TextUtils.isEmpty(latest.sendUser.rootKind)) {
                        // 显示评论详情
                        if (danmakuReplyDialog == null) {
                            // One reply dialog is created lazily and reused; later taps only swap
                            // the danmaku it shows.
                            danmakuReplyDialog = new ReplyDanmakuDialog(getActivity(), latest);
                            danmakuReplyDialog.setListener(PlayDanmuLogicView.this);
                        }
                        if (!danmakuPaused) {
                            // Pausing must come before show(), because pauseDanmu and resumeDanmu
                            // both do nothing while the dialog is showing.
                            pauseDanmu();
                        }

                        danmakuReplyDialog.setDanmaku(latest);
                        danmakuReplyDialog.show();
                        return true;
                    } else {
                        KGLog.d("samchen", "缺少 rootId  or rootKind");
                        return false;
                    }
                }
                return false;
            }

            @Override
            public boolean onViewClick(IDanmakuView view) {
                return false;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakus) {
                return false;
            }
        });

        // Gets drawingFinished callbacks; drawingFinished clears this callback and loadDanmuPage
        // sets it again when a page with comments arrives.
        danmakuMaster.setCallback(this);

    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Decodes the drawable only to read its width into bitmapWidth, then recycles the bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.support_song_1);
        bitmapWidth = bitmap.getWidth();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A non-null song clears lastResult, so the support guard checks a fresh result for the new
     * song; a null song keeps the old one.
     */
    public void setSong(Song song) {
        this.song = song;
        if (song != null) {
            lastResult = null;
        }
    }

    /**
     * 弹幕是否已暂停
     */
    private boolean danmakuPaused;
    /**
     * 播放中、暂停中 开始弹幕
     */
    private void resumeDanmu() {
        // Acts only when the view is prepared and actually paused, so repeated calls are harmless,
        // and keeps danmakuPaused in step with the view.
        if (danmakuReplyDialog == null || !danmakuReplyDialog.isShowing()) {
            if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
                danmakuPaused = false;
                danmakuView.resume();
            }
        }
    }

    /**
     * 播放中、暂停中 停止弹幕
     */
    private void pauseDanmu() {
        // Mirror of resumeDanmu: acts only on a prepared view that is running, and never while the
        // reply dialog is showing.
        if (danmakuReplyDialog == null || !danmakuReplyDialog.isShowing()) {
            if (danmakuView != null && danmakuView.isPrepared() && !danmakuView.isPaused()) {
                danmakuPaused = true;
                danmakuView.pause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The condition reduces to the dialog being absent or not showing.
        if (danmakuReplyDialog == null || (danmakuReplyDialog != null && !danmakuReplyDialog.isShowing())) {
            resumeDanmu();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pauses only if the danmaku are not already marked as paused.
        if (!danmakuPaused) {
            pauseDanmu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are cancelled and the view released before the worker looper quits.
        cancelRequests();
        if (danmakuView != null) {
            danmakuView.release();
        }

        EventBus.getDefault().unregister(this);
        // Pending page loads and retries are removed before the master is torn down, so none runs
        // against a destroyed master.
        handler2.removeMessages(MSG_LOAD_MY_DANMU_PAGE);
        handler2.removeMessages(MSG_LOAD_MY_DANMU_FROM_SEEK);
        danmakuMaster.setHasInit(false);
        danmakuMaster.onDestroy();

        // Nulling handler2 is what the null check in loadDanmuPage relies on when a response
        // arrives after destroy.
        if (handler2 != null && handler2.getLooper() != null) {
            handler2.getLooper().quit();
            handler2 = null;
        }
    }

    /**
     * Cancels every request tagged with logTag; the support submission uses another tag and
     * survives.
     */
    private void cancelRequests() {
        MyApplication.getRequestQueenManager().cancelAll(logTag);
    }

    private float bitmapWidth;//logo 图片 宽度

    public int getDanmuVisibility() {
        // addUserDanmaku uses this to decide whether a freshly sent comment is put on screen.
        return danmakuView.getVisibility();
    }

    public boolean getDanmuAllowed() {
        return danmuAllowed;
    }

    /**
     * Cleared by onPageSelected after the first load on the danmaku page, so later selections only
     * resume.
     */
    public void setDanmuAllowed(boolean danmuAllowed) {
        this.danmuAllowed = danmuAllowed;
    }
    //=================Danmu=======================

    private static final int MSG_LOAD_MY_DANMU_PAGE = 101;
    /**
     * Worker-handler message codes; MSG_LOAD_MY_DANMU_PAGE is also the request id for comment
     * pages, so onErrorResponse sees the same number.
     */
    private static final int MSG_DANMU_VISIBLE = 10;
    private static final int MSG_RESET = 11;
    private static final int MSG_LOAD_MY_DANMU_FROM_SEEK = 104;
    private static final int MSG_LOAD_MY_DANMU_PAGE_EMPTY = 102;

    /**
     * Values carried in arg1 of MSG_LOAD_MY_DANMU_FROM_SEEK: the start value resets and reloads
     * from the first page, the paused value only reloads from the current cursor.
     */
    private static final int STATE_TO_START_MODIFY = 1;//操作的状态 去 开始
    private static final int STATE_TO_PAUSED_MODIFY = 2;//操作的状态 去 暂停

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_MY_DANMU_PAGE:
                // Continues paging from the stored cursor with the configured page size.
                loadDanmuPage(lastCommentId, pageSize, String.valueOf(songId), songType);
                break;

            case MSG_DANMU_VISIBLE://是否展示用户弹幕
                updateDanmuVisibility((boolean) msg.obj);
                break;
            case MSG_RESET:
                resetViews();
                break;
            case MSG_LOAD_MY_DANMU_FROM_SEEK:
                // Start: cursor back to "0", counter to zero and the danmaku cleared and prepared
                // again before loading the first page.
                if (msg.arg1 == STATE_TO_START_MODIFY) {
                    lastCommentId = "0";
                    loadedCount = 0;
                    restartDanmaku();
                }
                // Both states load 30 comments; with the paused state this retries the page after
                // the last loaded comment.
                loadDanmuPage(lastCommentId, 30, String.valueOf(songId), songType);
                break;
        }
        return false;
    }

    public void updateDanmuVisibility(boolean visible) {
        // Does nothing until startDanmuFor has run. A true value hides the view and clears what is
        // on screen; false shows it.
        if (supportRequested) {
            if (visible) {
                danmakuView.hide();
                danmakuView.clearDanmakusOnScreen();
                danmakuView.setVisibility(View.GONE);
            } else {
                danmakuView.setVisibility(View.VISIBLE);
                danmakuView.show();
            }
        }
    }

    /**
     * 关闭 支持歌曲loading
     */
    private void dismissLoading() {
        // Uses cancel, so the dismiss listener also drops the pending submission; skipped once the
        // activity is finishing.
        if (loadingDialog != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                loadingDialog.cancel();
            }
        }
    }

    //=======================弹幕===========================

    /**
     * 已加载的弹幕数量
     */
    private int loadedCount = 0;
    /**
     * 评论数量 上线 最大数量
     */
    private int maxDanmuCount = 200;

    /**
     * 加载 pageSize 条评论数据
     */
    private int pageSize = 30;

    /**
     * 从第一条评论开始 lastCommentId == "0"
     */
    private String lastCommentId = "0";

    /**
     * 选中弹幕页时是否需要开始加载弹幕
     */
    private boolean danmuAllowed = true;


    //========================加载各种数据==================================
    /**
     * 设置收听数量
     */
    public void setListenCount(long count) {
        // The count passes through ToolUtils.getFormatNumber before display.
        listenCountView.setText(ToolUtils.getFormatNumber(count));
    }

    private int songId;
    public int userId;
    private String songType;
    /**
     * Set by startDanmuFor; until then updateDanmuVisibility ignores all calls.
     */
    protected boolean supportRequested;

    /**
     * 设置支持数量
     */
    public void setSupportCount(long count) {
        supportCountView.setText(ToolUtils.getFormatNumber(count));
    }

    /**
     * Drops queued page loads and retries so they do not mix with the new song's pages, then loads
     * the first page and the support data.
     */
    private void startDanmuFor(int songId, String songType) {
        handler2.removeMessages(MSG_LOAD_MY_DANMU_PAGE);
        handler2.removeMessages(MSG_LOAD_MY_DANMU_FROM_SEEK);

        supportRequested = true;

        // Passes "0" directly, so the first page is requested even when the lastCommentId field
        // still holds a cursor.
        loadDanmuPage("0", 30, String.valueOf(songId), songType);
        loadSupportStatus(songId, songType);
        loadSupportList(songId, songType);
        danmakuPaused = false;
        danmakuView.resume();
        // The page request is asynchronous and is handled after this method returns, so the
        // counter is already zero when its response is processed.
        loadedCount = 0;
    }

    /**
     * 当前歌曲
     */
    private Song song;

    /**
     * Copies id, type and user id only for a non-null song; a null song keeps the old values and
     * takes the branch with danmaku shown.
     */
    public void bindSong(Song song) {
        if (song != null) {
            this.songId = song.getId();
            this.songType = song.getType();
            this.userId = song.getUserId();
        }
        // Songs flagged local, UGC, post-UGC or by isKugou() get no danmaku and no support panel,
        // only a tip.
        if (song != null && (song.isLocal() || song.isUGC() || song.isPostUGC() || song.isKugou())) {
            supportListLayout.setVisibility(View.INVISIBLE);
            danmakuView.setVisibility(View.INVISIBLE);
            tipsView.setText("该歌曲没有弹幕哦~");
            tipsView.setVisibility(View.VISIBLE);
        } else {
            // The hint text is set but kept hidden; an empty first page later makes it visible
            // through the empty code.
            tipsView.setText("说说这首歌带给你怎样的心情吧");
            tipsView.setVisibility(View.GONE);
            supportListLayout.setVisibility(View.VISIBLE);
            danmakuView.setVisibility(View.VISIBLE);
        }
        // Shows the whole panel, undoing releaseDanmu.
        getLogicView().setVisibility(View.VISIBLE);
    }


    /**
     * The lastCommentId parameter is the cursor for this request, "0" meaning the first page;
     * inside the listener the plain name is this parameter, while
     * PlayDanmuLogicView.this.lastCommentId is the field that stores the next cursor.
     */
    private void loadDanmuPage(String lastCommentId, int pageSize, String songId, String songType) {
        JsonResponseListener responseListener = new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int requestId) {
                try {
                    LogicResult logicResult = ResponseParser.getInstance().parse(response);
                    if (logicResult.isSuccess()) {
                        String data = response.getString("data");
                        // An empty data string counts as no comments; the tip is shown only when
                        // it was the first page.
                        if (data.length() == 0) {
                            if ("0".equals(lastCommentId)) {
                                logicCallback(logicResult, MSG_LOAD_MY_DANMU_PAGE_EMPTY); //提示无数据
                            }
                        } else {
                            ArrayList<Comments> comments = new ArrayList<>();
                            SongCommentRequest.parseCommentPage(comments, data);
                            logicResult.setReturnObject(comments);
                            int size = comments.size();
                            if (size > 0) {
                                // Only a first page with comments rewinds the danmaku timeline to
                                // zero; later pages append to the running timeline.
                                if ("0".equals(lastCommentId)) {//从头加载并且有数据时，重置弹幕位置
                                    danmakuView.seekTo(0L);
                                }
                                // Set again because drawingFinished cleared it, so the next
                                // finished drawing schedules another restart.
                                danmakuMaster.setCallback(PlayDanmuLogicView.this);
                                logicCallback(logicResult, MSG_LOAD_MY_DANMU_PAGE_OK);
                                // The master receives the comments along with the current song id,
                                // type and user id, and returns how many it appended; that count
                                // drives the delay below.
                                int appendCount = danmakuMaster.addComments(comments, "" + PlayDanmuLogicView.this.songId, PlayDanmuLogicView.this.songType, PlayDanmuLogicView.this.userId);
                                // A page of exactly one comment adds its danmaku but leaves the
                                // cursor and counter unchanged, schedules no next page and posts
                                // no visibility update.
                                if (size > 1) {

                                    PlayDanmuLogicView.this.lastCommentId = comments.get(size - 1).getId();
                                    // The next page is scheduled only for a full page and while
                                    // the counter, checked before this page is added, is below
                                    // 200; with pages of 30 the checks pass at 0, 30 … 180, so at
                                    // most 8 pages, 240 comments, load in one run.
                                    if (loadedCount < maxDanmuCount && size == PlayDanmuLogicView.this.pageSize) {//如果还没有达到最大加载数量、并且服务器上还有更多数据，继续加载
                                        // The wait grows with what was appended: if benchmarkTime
                                        // were 1000 and 30 comments were appended, the next page
                                        // would load after 30000 ms.
                                        long delay = danmakuMaster.benchmarkTime * appendCount;
                                        if (handler2 != null) {
                                            handler2.sendEmptyMessageDelayed(MSG_LOAD_MY_DANMU_PAGE, delay);
                                        }

                                        KGLog.e(String.format("%s后加载下一条记录", delay));
                                    }

                                    // Counts the whole page size, not appendCount.
                                    loadedCount += comments.size();

                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Read on the handler from getHandler(); a stored true
                                            // hides the danmaku and the default false shows them.
                                            boolean visible = AppPreferences.getInstance().getBoolean("danmu_switch_string", false);
                                            updateDanmuVisibility(visible);
                                        }
                                    });

                                }
                            } else {
                                if ("0".equals(lastCommentId)) {//从头加载并且没有数据时，提示用户
                                    logicCallback(logicResult, MSG_LOAD_MY_DANMU_PAGE_EMPTY);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                // Failures go to the shared handler, which retries this page later under the
                // MSG_LOAD_MY_DANMU_PAGE request id.
                PlayDanmuLogicView.this.onErrorResponse(error, requestId);
            }
        };
        // Requests are tagged with logTag so cancelRequests and onDestroy can drop them.
        PlayApi.getInstance().getCommentList(responseListener, MSG_LOAD_MY_DANMU_PAGE, lastCommentId, pageSize, songId, songType, "", logTag, "Danmu");
    }

    public void loadSupportStatus(int songId, String songType) {
        // The answer arrives in onResponseJson under DATA_SUPPORT_TOTAL.
        PlayApi.getInstance().getSupportNumber(this, String.valueOf(songId), songType, DATA_SUPPORT_TOTAL, logTag);
    }

    public void loadSupportList(int songId, String songType) {
        PlayApi.getInstance().getSongFansSupportRank(this, DATA_GET_SUPPORT_LIST, songId, songType, 1, logTag);
    }

    /**
     * Posts one support for the song. On success the song total and the user's count go into arg1
     * and arg2 and both support views reload; any non-success result goes out as the not-enough
     * code, and network errors close the loading dialog with a toast.
     */
    public void submitSupport(final int id, final String type, String sign) {
        JsonResponseListener responseListener = new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int requestId) {
                LogicResult logicResult = ResponseParser.getInstance().parse(response);
                if (logicResult.isSuccess()) {
                    int songSupportTotal = response.optInt("data");
                    int userSupportCount = response.optInt("number");
                    logicResult.setArg1(songSupportTotal);
                    logicResult.setArg2(userSupportCount);
                    logicCallback(logicResult, LOGIC_SUBMIT_SUPPORT_OK);
                    loadSupportStatus(id, type);
                    loadSupportList(id, type);
                } else {
                    // Every unsuccessful parse result takes this code; onLogicCallback then
                    // decides between the recharge dialog and a toast.
                    logicCallback(logicResult, LOGIC_SUBMIT_SUPPORT_NO_ENOUGH);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                PlayDanmuLogicView.this.onErrorResponse(error, requestId);
            }
        };
        PlayApi.getInstance().supportSong(responseListener, String.valueOf(id), type, sign, DATA_SUBMIT_SUPPORT, supportRequestTag);
    }

    // 发弹幕时，将自己的弹幕评论添加到当前弹幕视图
    public void addUserDanmaku(CharSequence content, User user, String commentId) {
        // A comment the user just sent is shown at once, at the danmaku clock's current time, but
        // only while the danmaku view is visible.
        if (getDanmuVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.GONE);
            SendUser sendUser = SendUser.creatUser("" + user.getId(), user.getName(), user.getPhoto(), user.getBigv(), null, content, false);
            sendUser.commentId = commentId;
            // Guest flag and commentId set on this SendUser mark the danmaku as the user's own
            // fresh comment.
            sendUser.isGuest = true;
            danmakuMaster.addDanmaku(danmakuView.getCurrentTime(), sendUser);
        }
    }

    @Override
    public void onResponseJson(JSONObject response, int requestId) {
        // Only support-list and support-total responses come here; comment pages and submissions
        // have their own listeners.
        switch (requestId) {
            case DATA_GET_SUPPORT_LIST: {
                LogicResult logicResult = ResponseParser.getInstance().parse(response);
                if (logicResult.isSuccess()) {
                    String data = response.optString("data");
                    // Needs more than two characters, so "[]" or "{}" (length 2) count as no data.
                    if (!TextUtils.isEmpty(data) && data.length() > 2) {
                        try {
                            ArrayList<User> users = new ArrayList<>();
                            SongCommentRequest.parseUsers(users, data, 4);
                            logicResult.setReturnObject(users);
                            logicCallback(logicResult, LOGIC_GET_DATA_SUPPORT_LIST_OK);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only the server's no-data message shows the empty support layout; any
                        // other empty answer is reported as a failure toast.
                        if (logicResult.getMessage().equals("没有数据")) {
                            logicCallback(logicResult, LOGIC_GET_DATA_SUPPORT_LIST_NO_DATA);
                        } else {
                            logicCallback(logicResult, LOGIC_FAIL);
                        }
                    }
                } else {
                    logicCallback(logicResult, LOGIC_FAIL);
                }
            }
            break;
            case DATA_SUPPORT_TOTAL: {
                LogicResult logicResult = ResponseParser.getInstance().parse(response);
                if (logicResult.isSuccess()) {
                    String data = response.optString("data");
                    // An empty or two-character data string, or a parse error, produces no
                    // callback, so the count keeps its last value.
                    if (!TextUtils.isEmpty(data) && data.length() > 2) {
                        try {
                            JSONObject object = new JSONObject(data);
                            // Reads the key exactly as spelled here; getInt throws when it is
                            // missing, and the catch then skips the update.
                            int songSupportTotal = object.getInt("supoort");
                            int userSupportTotal = object.optInt("share");
                            logicResult.setArg1(songSupportTotal);
                            logicCallback(logicResult, LOGIC_GET_SUPPORT_OK);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        // Errors are routed by request id: a failed comment page is retried, a failed support list
        // shows the empty layout, a failed submission closes the loading dialog and shows a toast.
        switch (requestId) {
            case MSG_LOAD_MY_DANMU_PAGE: {
                handler2.removeMessages(MSG_LOAD_MY_DANMU_PAGE);
                handler2.removeMessages(MSG_LOAD_MY_DANMU_FROM_SEEK);
                // Replaces any pending page load or retry with one retry in 5000 ms that continues
                // from the stored cursor without resetting the danmaku.
                Message msg = handler2.obtainMessage(MSG_LOAD_MY_DANMU_FROM_SEEK);
                msg.arg1 = STATE_TO_PAUSED_MODIFY;
                handler2.sendMessageDelayed(msg, 5000);//失败后5s 再次尝试

            }
            break;
            case DATA_GET_SUPPORT_LIST: {
                // A failed support list is handled the same as an empty one.
                logicCallback(LOGIC_GET_DATA_SUPPORT_LIST_NO_DATA);
            }
            break;
            case DATA_SUBMIT_SUPPORT: {
                // Closing the dialog also cancels the submission through its dismiss listener.
                dismissLoading();
                ToolUtils.showToast(MyApplication.getContext(), "支持失败，请稍后重试");
            }
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 当前 Index
     */
    private int currentPageIndex;

    @Override
    public void onPageSelected(int position) {
        // The stored index lets OnPlayStatePrepared restart danmaku only when this page is
        // showing.
        currentPageIndex = position;
        switch (position) {
            case 0: {
                // Pages 0 and 2 pause the danmaku; page 1 is the danmaku page.
                pauseDanmu();
            }
            break;
            case 1: {
                // The first time page 1 is selected loads danmaku for the player's current song if
                // it is an online song; after that, selecting page 1 only resumes.
                if (getDanmuAllowed()) {
                    setDanmuAllowed(false);
                    Song p = PlayerController.getCurrentSong();
                    if (p != null && !p.isLocal() && !p.isUGC() && !p.isPostUGC() && !p.isKugou()) {
                        startDanmuFor(p.getId(), p.getType());
                        loadSupportList(p.getId(), p.getType());
                        loadSupportStatus(p.getId(), p.getType());
                    }
                } else {
                    // The condition reduces to the dialog existing and showing; then nothing is
                    // resumed until the dialog closes.
                    if (danmakuReplyDialog != null && (danmakuReplyDialog == null || danmakuReplyDialog.isShowing())) {
                        return;
                    }
                    resumeDanmu();
                }
            }
            break;
            case 2: {
                pauseDanmu();
            }
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private LogicResult lastResult;
    private PlayDanmakuMaster danmakuMaster;

    /**
     * Applies the result codes passed to logicCallback; each case only touches views, apart from
     * storing lastResult for the support guard.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int requestId) {
        switch (requestId) {
            case DATA_SUBMIT_SUPPORT_SONG_OK:
                // The result under this code is what the support click hands to SongGuard.
                lastResult = logicResult;
                break;
            case MSG_LOAD_MY_DANMU_PAGE_EMPTY:
                tipsView.setVisibility(View.VISIBLE);
                break;
            case MSG_LOAD_MY_DANMU_PAGE_OK:
                tipsView.setVisibility(View.GONE);
                break;
            case LOGIC_GET_DATA_SUPPORT_LIST_NO_DATA: {
                supportListContainer.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                unsupportListLayout.setVisibility(View.VISIBLE);
            }
            break;
            // This case has no break: after setting the count it falls through to the list case,
            // which only shows avatars when the result carries a list, and the support-total path
            // sets none.
            case LOGIC_GET_SUPPORT_OK: {
                if (logicResult.isSuccess()) {
                    setSupportCount(logicResult.getArg1());
                }
            }
            // 继续执行支持列表的处理
            case LOGIC_GET_DATA_SUPPORT_LIST_OK: {
                ArrayList<User> list = (ArrayList<User>) logicResult.getReturnObject();
                if (list != null) {
                    showSupportUsers(list);
                }
            }
            break;
            case LOGIC_SUBMIT_SUPPORT_OK: {
                // Closes the loading dialog; the two counts are read from the result but only the
                // server message is shown.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                int supportCount = (int) logicResult.getArg1();
                int songSupportCount = (int) logicResult.getArg2();
                if (!TextUtils.isEmpty(logicResult.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), logicResult.getMessage());
                }
            }
            break;
            case LOGIC_SUBMIT_SUPPORT_NO_ENOUGH: {
                // Only acts when SongGuard accepts the result; the exact insufficient-beans
                // message opens the recharge dialog, any other non-empty message becomes a toast.
                if (SongGuard.handleResponseMessage(logicResult)) {
                    String message = logicResult.getMessage();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }

                    if (message.equals("您的豆豆不足")) {
                        ViewDialog d = buildDoudouDialog(getActivity());
                        d.show();
                    } else if (!TextUtils.isEmpty(message)) {
                        ToolUtils.showToast(getActivity(), message);
                    }
                }
            }
            break;
            case LOGIC_FAIL: {
                if (!TextUtils.isEmpty(logicResult.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), logicResult.getMessage());
                }
            }
            break;
        }
    }

    /**
     * 展示支持用户 的 头像
     */
    private void showSupportUsers(ArrayList<User> list) {
        // A non-empty list shows the avatar row and arrow, an empty one the no-support layout.
        if (list.size() > 0) {
            supportListContainer.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            unsupportListLayout.setVisibility(View.GONE);
        } else {
            supportListContainer.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            unsupportListLayout.setVisibility(View.VISIBLE);
        }
        // Up to three avatars are shown, one slot per user in list order; extra users are ignored.
        if (list.size() == 1) {//一张图片
            list1Layout.setVisibility(View.VISIBLE);
            list1View.setCustomImgUrl(ToolUtils.getPhoto(list.get(0).getPhoto(), 200, 200));
            list2Layout.setVisibility(View.GONE);
            list3Layout.setVisibility(View.GONE);
        } else if (list.size() == 2) {//两张图片
            list1Layout.setVisibility(View.VISIBLE);
            list1View.setCustomImgUrl(ToolUtils.getPhoto(list.get(0).getPhoto(), 200, 200));
            list2Layout.setVisibility(View.VISIBLE);
            list2View.setCustomImgUrl(ToolUtils.getPhoto(list.get(1).getPhoto(), 200, 200));
            list3Layout.setVisibility(View.GONE);
        } else if (list.size() >= 3) {//三张图片
            list1Layout.setVisibility(View.VISIBLE);
            list1View.setCustomImgUrl(ToolUtils.getPhoto(list.get(0).getPhoto(), 200, 200));
            list2Layout.setVisibility(View.VISIBLE);
            list2View.setCustomImgUrl(ToolUtils.getPhoto(list.get(1).getPhoto(), 200, 200));
            list3Layout.setVisibility(View.VISIBLE);
            list3View.setCustomImgUrl(ToolUtils.getPhoto(list.get(2).getPhoto(), 200, 200));

        }
    }


    /**
     * 豆豆兑换
     */
    public static ViewDialog buildDoudouDialog(final Activity activity) {
        // Reuses the logout dialog layout with a new title and button text.
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
        TextView title = (TextView) v.findViewById(R.id.tv_logoutdialog_title);
        TextView tvExit = (TextView) v.findViewById(R.id.bt_logout_dailog_exit);
        TextView tvCancle = (TextView) v.findViewById(R.id.bt_logout_dailog_cancle);
        // The dialog closes only through its buttons, not by outside touch or back.
        final ViewDialog d = ViewDialog.create(activity, v);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        title.setText("您的豆豆数额不足，可以兑换豆豆继续支持这首歌哦");
        tvExit.setText("确定");
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge screen with a source marker, records the recharge and closes
                // the dialog.
                Intent intent = new Intent(activity, TrsasureActivity.class);
                intent.putExtra("isFromPage", "music_detail_doudou_not_enough");
                activity.startActivity(intent);
                SongDetailTracker.trackRecharge();
                d.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        return d;
    }

    //======================数据更新 事件===============================================

    private static final int DATA_GET_SUPPORT_LIST = 0x1011;
    /**
     * Network request ids; onResponseJson and onErrorResponse switch on these, while the LOGIC
     * codes below are used only with onLogicCallback.
     */
    private static final int DATA_SUPPORT_TOTAL = 0x1012;
    private static final int DATA_SUBMIT_SUPPORT = 0x1013;

    private static final int DATA_SUBMIT_SUPPORT_SONG_OK = 5;
    private static final int LOGIC_GET_DATA_SUPPORT_LIST_NO_DATA = 0x2021;
    private static final int LOGIC_GET_DATA_SUPPORT_LIST_OK = 0x2013;

    /**
     * 总共支持的次数
     */
    private static final int LOGIC_GET_SUPPORT_OK = 0x2014;
    /**
     * 支持的次数
     */
    private static final int LOGIC_SUBMIT_SUPPORT_OK = 0x2015;
    private static final int LOGIC_SUBMIT_SUPPORT_NO_ENOUGH = 0x2016;
    private static final int LOGIC_FAIL = 196609;

    /**
     * Sent for a page with comments so onLogicCallback hides the tip.
     */
    private static final int MSG_LOAD_MY_DANMU_PAGE_OK = 103;

    public void onEventMainThread(SongUpdateEvent event) {
        // Reloads support data only when the event names the song already bound here; before
        // bindSong the id and type checks ignore every event.
        if (songId > 0 && !TextUtils.isEmpty(songType)) {
            if (event.songId == songId && event.songType.equals(songType)) {
                loadSupportList(event.songId, event.songType);
                loadSupportStatus(event.songId, event.songType);
            }
        }
    }

    public void onEventMainThread(TagHolder holder) {
        // Only value 1 is handled, resuming danmaku when the inherited started flag is false.
        switch (holder.value) {
            case 1:
                if (!started) {
                    resumeDanmu();
                }
                break;
        }
    }


    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        // A newly prepared song first drops the previous song's requests and clears the counts,
        // avatars and danmaku.
        cancelRequests();
        resetViews();
        // Danmaku restart for the new song only when the stored switch is off, page 1 is selected,
        // and the player is playing an online song.
        if (!AppPreferences.getInstance().getBoolean("danmu_switch_string", false) && currentPageIndex == 1) {
            resumeDanmu();
            Song p = PlayerController.getCurrentSong();
            if (p != null && !p.isLocal() && !p.isUGC() && !p.isPostUGC() && !p.isKugou() && PlayerController.isPlaying()) {
                // An open reply dialog belongs to the previous song's danmaku, so it is closed
                // before loading new ones.
                if (danmakuReplyDialog != null && danmakuReplyDialog.isShowing()) {
                    danmakuReplyDialog.cancel();
                }
                startDanmuFor(p.getId(), p.getType());
            }
        }
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
    }

    /**
     * Resets counts to zero and hides both support layouts, then clears and prepares the danmaku
     * again.
     */
    private void resetViews() {
        setListenCount(0);
        setSupportCount(0);
        supportListContainer.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        unsupportListLayout.setVisibility(View.GONE);
        restartDanmaku();

    }

    /**
     * 重置 弹幕
     */
    private void restartDanmaku() {
        // Resets the cursor to the first page, empties the view and gives the master the view and
        // the worker handler before preparing it.
        lastCommentId = "0";
        danmakuView.removeAllDanmakus(true);
        danmakuMaster.initMaster(danmakuView, handler2);
        danmakuMaster.prepareDanmaku();
    }


    /**
     * Releases and empties the view and hides the panel; bindSong makes the panel visible again.
     */
    public void releaseDanmu() {
        danmakuView.release();
        danmakuView.removeAllDanmakus(true);
        getLogicView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void drawingFinished() {
        // Clearing the callback means only one restart is queued until the next page with comments
        // sets it again.
        danmakuMaster.setCallback(null);
        KGLog.d(logTag, "isEmpty:" + danmakuView.getCurrentVisibleDanmakus().isEmpty());
        KGLog.d(logTag, "size:" + danmakuView.getCurrentVisibleDanmakus().size());
        // Replaces any pending retry with a full restart from the first page 3000 ms after drawing
        // finishes, so the danmaku loop over the song's comments.
        handler2.removeMessages(MSG_LOAD_MY_DANMU_FROM_SEEK);
        Message msg = handler2.obtainMessage(MSG_LOAD_MY_DANMU_FROM_SEEK);
        msg.arg1 = STATE_TO_START_MODIFY;
        handler2.sendMessageDelayed(msg, 3000);
    }


}
