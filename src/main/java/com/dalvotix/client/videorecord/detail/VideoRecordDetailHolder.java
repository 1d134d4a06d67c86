/*
 * Drives one video-detail item. It binds a video record's author, counters, topic and co-shot
 * users onto its views, and switches between an info overlay and a pause layer that holds a seek
 * bar, time labels and a grid of co-shot cells. Data comes either from a list entity (bindEntity)
 * or from the detail the presenter loads, which returns through onLogicCallback and is kept with
 * setVideoDetail. Follow, like, collect and share actions go to the presenter, and their results
 * update both the views and the stored detail; follow results are re-broadcast over EventBus so
 * that every registered holder, this one included, updates its follow button and grid. Playback
 * position, duration, seeking and full screen go through the PlayerControl passed in, and
 * release() must be called to undo the EventBus registration made by the constructor.
 */
package com.dalvotix.client.videorecord.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.nineoldandroids.view.ViewHelper;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.file.ScreenUtils;
import com.zaltatro.coolshot.maven.mv.entity.PortUser;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.widget.PlayProgressBar;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.CommentSuccess;
import com.dalvotix.client.videorecord.entity.ShareEvent;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.interaction.VideoRecordInteractor;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.ui.CommentDialog;
import com.dalvotix.client.videorecord.ui.VideoRecordPlayerActivity;
import com.dalvotix.client.videorecord.utils.DebounceClickListener;
import com.dalvotix.client.videorecord.utils.NumberToChinese;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.dalvotix.client.videorecord.widget.DoubleClickLayout;
import com.dalvotix.client.videorecord.widget.GridsLayout;
import com.dalvotix.client.videorecord.widget.LoveLayout;
import com.dalvotix.client.videorecord.widget.TextureRenderView;
import com.dalvotix.client.videorecord.widget.view.GridPort;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.PlaySeekBar;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the listener for its own pause seek bar and as the ShareListener of the ShareDialog it
 * opens, so both kinds of callback land on this instance.
 */
public class VideoRecordDetailHolder extends VideoLayoutModule<VideoRecordInteractor> implements SeekBar.OnSeekBarChangeListener, ShareListener {
    /**
     * Callbacks into the player that owns the video surface. Positions and durations are in
     * milliseconds, since updateProgressLabels divides them by 1000 to get seconds. A false return
     * from seekTo is treated as a failed seek, and the labels are then redrawn from the real
     * position. isInteractable gates the single-tap handler and the all-users link.
     */
    public interface PlayerControl {
        void showToast2(String text);
        void setFullScreen3(boolean isFullScreen);
        long getCurrentPosition();
        long getDuration();
        boolean seekTo(long position);
        boolean isInteractable();
    }

    private PlayerControl playerControl;
    private TextureView.SurfaceTextureListener surfaceListener;
    private TextureRenderView textureView;
    private RelativeLayout titleLayout;
    private ImageView backBtn;
    private TextView recordStart;
    private TextView recordStartPause;
    private TextView titleTv;
    private RelativeLayout userLayout;
    private FrescoDraweeView userIcon;
    private ImageView userVIcon;
    private TextView userName;
    private TextView followTv;
    private TextView topicTv;
    private RelativeLayout shareLayout;
    private ImageView collectionIv;
    private TextView collectionTv;
    private ImageView likeIv;
    private TextView likeTv;
    private ImageView shareIv;
    private TextView shareTv;
    private TextView commentTv;
    private View commentLayout;
    private LoveLayout loveLayout;
    private TextView allUserTv;
    private RelativeLayout inspirationLayout;
    private View coverMaskView;
    private DoubleClickLayout doubleClickLayout;
    /**
     * True only while the user is dragging the pause seek bar; it is taken from the fromUser flag
     * in onProgressChanged.
     */
    private boolean seeking = false;
    /**
     * Position in milliseconds worked out from the current drag; -1 means no pending seek, and
     * onStopTrackingTouch puts it back to -1 after every release.
     */
    private long seekTarget = -1;
    /**
     * Both the seek bar and the progress bar run from 0 to this value, so their progress is in
     * thousandths of the duration.
     */
    private final int MAX_PROGRESS = 1000;

    /**
     * Comment dialog, built on the first showPopup and released by dismissPopup from reset() and
     * release().
     */
    private CommentDialog morePopup;
    /**
     * Share dialog, built on the first share tap and reused afterwards with fresh content.
     */
    private ShareDialog shareDialog;
    private View contentLayout;
    /**
     * 暂停时的界面
     */
    private View pauseLayout;
    private View pauseCoverView;
    private ImageView playIcon;
    private TextView pauseCurrentTv;
    private PlayProgressBar pauseProgressBar;
    private PlaySeekBar pauseSeekBar;
    private TextView pauseDurationTv;
    private TextView fullscreenTv;
    private GridsLayout gridsLayout;
    /**
     * Width handed to gridsLayout.layoutItems: the screen width less 2 dp as converted by
     * DensityUtils. On a 1080 px screen where 2 dp is 6 px this gives 1074.
     */
    private int videoWidth;
    /**
     * List entity that initData falls back on while no loaded detail is stored.
     */
    private VideoRecordEntity recordEntity;
    /**
     * Set by logic callback 22. Once true, setControlsVisibility and the full-screen exit leave
     * inspirationLayout alone, and loadIfNeeded returns at once.
     */
    private boolean inspirationHidden = false;
    /**
     * Set through setMvId; loadIfNeeded only tests that it is positive, while the ids sent to the
     * presenter come from getMvId().
     */
    private long mvId2;

    /**
     * Keeps the player callbacks and surface listener for bindListeners, registers on EventBus for
     * follow and comment events, and reads the signed-in user id that hides the follow button on
     * the viewer's own videos; onFocusChanged reads that id again later.
     */
    public VideoRecordDetailHolder(SingBaseCompatActivity activity, VideoRecordInteractor presenter, int displayMode, int layoutMode, PlayerControl playerControl, TextureView.SurfaceTextureListener listener) {
        super(activity, presenter, displayMode, layoutMode);
        this.playerControl = playerControl;
        this.surfaceListener = listener;
        videoWidth = ScreenUtils.getScreenWidth() - DensityUtils.dp(2.0f);
        EventBus.getDefault().register(this);
        myUserId = UserApi.getUserId();
    }

    /**
     * Read only by initData, and only when no detail has been stored yet.
     */
    public void setRecordEntity(VideoRecordEntity recordEntity) {
        this.recordEntity = recordEntity;
    }


    public TextureRenderView getTextureView() {
        return textureView;
    }

    public void setMvId(long mvId) {
        this.mvId2 = mvId;
    }

    /**
     * Looks up every view; the pause-layer children are searched inside pauseLayout.
     * applyThemeColors runs last because it styles recordStart, followTv, titleTv and
     * inspirationLayout found above.
     */
    @Override
    public void bindViews(View itemView) {
        textureView = itemView.findViewById(R.id.mTextureView);
        titleLayout = itemView.findViewById(R.id.titleLayout);
        backBtn = itemView.findViewById(R.id.back_btn);
        recordStart = itemView.findViewById(R.id.record_start);
        recordStartPause = itemView.findViewById(R.id.record_start_pause);
        titleTv = itemView.findViewById(R.id.titleTv);
        userLayout = itemView.findViewById(R.id.userLayout);
        userIcon = itemView.findViewById(R.id.user_icon);
        userVIcon = itemView.findViewById(R.id.user_v);
        userName = itemView.findViewById(R.id.userName);
        followTv = itemView.findViewById(R.id.followTv);
        topicTv = itemView.findViewById(R.id.topicTv);
        shareLayout = itemView.findViewById(R.id.share_layout);
        collectionIv = itemView.findViewById(R.id.collectionIv);
        collectionTv = itemView.findViewById(R.id.collectionTv);
        likeIv = itemView.findViewById(R.id.likeIv);
        likeTv = itemView.findViewById(R.id.likeTv);
        shareIv = itemView.findViewById(R.id.shareIv);
        shareTv = itemView.findViewById(R.id.shareTv);
        commentTv = itemView.findViewById(R.id.commentTv);
        commentLayout = itemView.findViewById(R.id.commentLayout);
        loveLayout = itemView.findViewById(R.id.mLoveLayout);
        allUserTv = itemView.findViewById(R.id.allUserTv);
        inspirationLayout = itemView.findViewById(R.id.inspirationLayout);
        coverMaskView = itemView.findViewById(R.id.coverMaskView);
        doubleClickLayout = itemView.findViewById(R.id.doubleClickLayout);
        contentLayout = itemView.findViewById(R.id.contentLayout);
        pauseLayout = itemView.findViewById(R.id.pauseLayout);
        pauseCoverView = pauseLayout.findViewById(R.id.pauseCoverView);
        playIcon = pauseLayout.findViewById(R.id.playIcon);
        pauseCurrentTv = pauseLayout.findViewById(R.id.pause_current);
        pauseProgressBar = pauseLayout.findViewById(R.id.pause_progress_bar);
        pauseSeekBar = pauseLayout.findViewById(R.id.pause_starter_seekbar);
        pauseDurationTv = pauseLayout.findViewById(R.id.pause_duration);
        fullscreenTv = pauseLayout.findViewById(R.id.fullscreenTv);
        gridsLayout = pauseLayout.findViewById(R.id.gridLayout);
        applyThemeColors();
    }

    /**
     * Puts the views into a blank state with placeholder words (comment, collect, like, share)
     * before any data arrives. It also makes this class the seek bar listener and sets both bars
     * to MAX_PROGRESS, so updateProgressLabels can write per-mille values.
     */
    @Override
    public void setupAdapter() {
        updateTextureLayout();
        userName.setText("");
        commentTv.setText("评论");
        collectionTv.setText("收藏");
        likeTv.setText("点赞");
        shareTv.setText("分享");
        titleTv.setText("");
        titleTv.getPaint().setFakeBoldText(true);
        topicTv.setText("");
        allUserTv.setText("");
        setCollectState(false);
        setLikeState(false);
        userVIcon.setVisibility(View.GONE);
        pauseSeekBar.setOnSeekBarChangeListener(this);
        pauseSeekBar.setMax(MAX_PROGRESS);
        pauseProgressBar.setMax(MAX_PROGRESS);

        shareIv.setVisibility(View.VISIBLE);
        recordStartPause.setVisibility(View.INVISIBLE);
        updateBackground();
    }

    /**
     * Mode 1 gets a black background and every other mode the c4 skin colour; setFullScreen2 calls
     * this on exit because full screen forces black.
     */
    private void updateBackground() {
        if (getDisplayMode() == 1){
            contentLayout.setBackgroundColor(getThemeColor(R.color.black));
        }else{
            contentLayout.setBackgroundColor(getThemeColor(R.color.b_color_c4));
        }
    }

    /**
     * Puts the texture view back on the base layout params and the inherited full-screen size;
     * setFullScreen2 calls it on exit to undo the centred or match-parent params set on entry.
     */
    private void updateTextureLayout() {
        textureView.setLayoutParams(getLayoutParams());
        textureView.setVideoSize(fullScreenWidth, fullScreenHeight);
        // Display mode 1 changes the aspect ratio only when fullScreenWidth and fullScreenHeight are both
        // 0. Mode 2 always changes it.
        if (getDisplayMode() == 1 && fullScreenWidth == 0 && fullScreenHeight == 0) {
            textureView.setAspectRatio(6);
        } else if (getDisplayMode() == 2) {
            textureView.setAspectRatio(7);
        }
    }

    @Override
    public void bindListeners() {
        // The surface listener from the constructor decides what happens when the texture surface
        // becomes available.
        textureView.setSurfaceTextureListener(surfaceListener);
        backBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The back button closes the whole activity, not just this item.
                getActivity().finish();
            }
        });

        commentLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                UmsEventReporter.reportVideoDetailComment();
                showPopup();
            }
        });

        // A single tap goes to the shared clickListener, which leaves full screen or briefly
        // blocks the other buttons. A double tap shows the heart at the touch point and then likes
        // the video, provided the status check passes.
        doubleClickLayout.setOnClickListener(clickListener);
        doubleClickLayout.setOnDoubleClickListener(new DoubleClickLayout.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View view, MotionEvent event) {
                if (!canOperate()) {
                    return;
                }
                loveLayout.showLoveIcon(event);
                // fromGesture is true, so a double tap can only add a like and never removes an
                // existing one.
                toggleLike(true);
            }
        });

        recordStart.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Both record buttons, the one on the info overlay and the one on the pause layer,
                // start the same co-shoot path.
                openShootTogether();
            }
        });

        recordStartPause.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openShootTogether();
            }
        });

        // Uses the DebounceClickListener type, which also offers disableTemporarily for other
        // views.
        allUserTv.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                VideoRecordDetailEntity detailEntity = getVideoDetail();
                if (detailEntity == null) {
                    return;
                }
                if (!playerControl.isInteractable()) {
                    return;
                }
                //检测当前视频所有合拍用户的关注状态
                clickListener.disableTemporarily(v);
                // The follow flags requested here return as logic callback 10 and are written into
                // the follow button and the grid.
                requestShooterInfo();
                if (gridsLayout != null) {
                    // Clears the selected mark on every cell; hide() sets it again once the pause
                    // layer has faded out.
                    gridsLayout.setAllItemsSelected(false);
                }
            }
        });

        shareTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Goes through shareIv so the status check and dialog set-up live in one handler.
                shareIv.performClick();
            }
        });

        shareIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!canOperate()) {
                    return;
                }
                if (shareDialog == null) {
                    // Built once with this holder as its ShareListener, so onStart below sees
                    // every share started from it. The content is set again on each tap so a
                    // reloaded detail is used.
                    shareDialog = new ShareDialog(getActivity(), getVideoDetail(), 1004);
                    shareDialog.setShareListener(VideoRecordDetailHolder.this);
                }
                shareDialog.setShareContent(getVideoDetail());
                shareDialog.show();
            }
        });

        userIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if(getVideoDetail() == null)
                    return;
                UmsEventReporter.reportVideoDetailPortrait();
                // Opens the author's visitor page; the detail's user must be non-null here.
                ActivityUtils.toVisitorActivity(getActivity(),getVideoDetail().getUser().getId(),null,getActivity());
            }
        });
        userName.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if(getVideoDetail() == null)
                    return;
                UmsEventReporter.reportVideoDetailPortrait();
                ActivityUtils.toVisitorActivity(getActivity(),getVideoDetail().getUser().getId(),null,getActivity());
            }
        });
        topicTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (getVideoDetail() == null) {
                    return;
                }
                // Topics with a non-positive id have no page, so the tap is ignored.
                if (getVideoDetail().getTopic_id()<=0) {
                    return;
                }
                UmsEventReporter.reportVideoDetailTopic();
                ActivityUtils.toSubjectDetail((Context) getActivity(), String.valueOf(getVideoDetail().getTopic_id()),(String) null);
            }
        });
        followTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!canOperate()) {
                    return;
                }

                // The follow event is reported even when no detail is stored yet.
                UmsEventReporter.reportVideoDetailFollow();
                if (getVideoDetail() == null) {
                    return;
                }
                // The tag holds the follow flag last written by updateFollowState. It is absent
                // until a detail is bound and never set on the viewer's own video, so taps in
                // those cases do nothing.
                Object tag = followTv.getTag(R.id.followTv);
                if (tag != null && tag instanceof Integer) {
                    // The author goes through the same follow or unfollow path as a grid cell.
                    onGridItemClick(view, getVideoDetail().getUser().getId(), (Integer) tag);
                }
            }
        });
        collectionIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The collect and like events are reported even when canOperate then refuses the
                // action.
                UmsEventReporter.reportVideoDetailCollect();
                if (!canOperate()) {
                    return;
                }
                toggleCollect();
            }
        });
        likeIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                UmsEventReporter.reportVideoDetailLike();
                if (!canOperate()) {
                    return;
                }
                toggleLike(false);
            }
        });

        fullscreenTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!canOperate()) {
                    return;
                }
                // Toggles full screen; entering it first runs the shared tap logic, which briefly
                // disables the other buttons.
                if(isFullScreen()){
                    setFullScreen2(false);
                }else{
                    clickListener.onDebouncedClick(v);
                    setFullScreen2(true);
                }
            }
        });
    }

    /**
     * Shared single-tap handler, also called directly by the full-screen button. The order
     * matters: with no detail it does nothing, in full screen a tap only leaves full screen, and
     * otherwise, when the player allows interaction, it briefly disables the all-users link, both
     * record buttons and the full-screen button.
     */
    private DebounceClickListener clickListener = new DebounceClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            VideoRecordDetailEntity detailEntity = getVideoDetail();
            if (detailEntity == null) {
                return;
            }
            if(isFullScreen()){
                setFullScreen2(false);
                return;
            }
            if (!playerControl.isInteractable()) {
                return;
            }
            disableTemporarily(allUserTv);
            disableTemporarily(recordStart);
            disableTemporarily(recordStartPause);
            if(fullscreenTv!=null) {
                disableTemporarily(fullscreenTv);
            }
        }
    };

    /**
     * Prefers the loaded detail and passes source 1, which makes bindDetail hand the video URL to
     * the player. Without it, the list entity fills the labels, with no follow state and no
     * co-shot summary.
     */
    @Override
    public void initData() {
        if (getVideoDetail() != null) {
            bindDetail(getVideoDetail(), 1);
        } else if (recordEntity != null) {
            bindEntity(recordEntity);
        }
    }

    /**
     * Must pair with the registration in the constructor, or this holder keeps receiving EventBus
     * events after it is gone.
     */
    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        dismissPopup();
    }

    /**
     * Releases and drops the comment dialog, so the next showPopup builds a new one.
     */
    private void dismissPopup(){
        if (morePopup != null) {
            morePopup.release();
            morePopup = null;
        }
    }

    /**
     * Chooses what the player gets before the detail loads: the stored detail's URL, or one built
     * from the id when only the id is known; both then reload the detail with source 0. With
     * neither, source 1 is used. bindDetail hands over the URL only for source 1, and callback 4
     * passes the result's arg1 as source, so the URL reaches the player after loading if the
     * presenter returns that source as arg1.
     */
    @Override
    public void loadIfNeeded() {
        if(inspirationHidden){
            return;
        }
        if (getVideoDetail() != null) {
            playerControl.showToast2(getVideoDetail().getMv_url());
            computeLayout(0);
        } else if (mvId2 > 0) {
            playerControl.showToast2(NotchUtils.buildMvPlayUrl(String.valueOf(getMvId())));
            computeLayout(0);
        } else {
            computeLayout(1);
        }
    }

    /**
     * Asks the presenter to load the detail for getMvId(); the loaded entity arrives as logic
     * callback 4 together with arg1.
     */
    public void computeLayout(int source) {
        getPresenter().loadVideoDetail(getMvId(), source);
    }

    /**
     * Puts the item straight back into its info state with no animation: the overlays are opaque
     * and visible, the pause layer and pause record button are transparent and gone, full screen
     * is left and the comment dialog is released.
     */
    @Override
    public void reset() {
        setControlsVisibility(View.VISIBLE);
        ViewHelper.setAlpha(inspirationLayout, 1);
        ViewHelper.setAlpha(userLayout, 1);
        ViewHelper.setAlpha(shareLayout, 1);
        if (getDisplayMode() == 1) {
            ViewHelper.setAlpha(coverMaskView, 1);
        }
        ViewHelper.setAlpha(pauseLayout, 0);
        ViewHelper.setAlpha(recordStartPause, 0);
        pauseLayout.setVisibility(View.GONE);
        recordStartPause.setVisibility(View.GONE);
        if (isFullScreen()) {
            setFullScreen2(false);
        }
        dismissPopup();
    }

    /**
     * Fades the info overlays out and the pause layer in, each over 300 ms. A GONE userLayout
     * means the overlays are already hidden, so the call returns; the overlays become GONE only
     * when the fade-out ends. The grid and the time labels are refreshed before the pause layer
     * becomes visible, so it appears with current values.
     */
    @Override
    public void show() {
        if (pauseLayout == null) {
            return;
        }
        if(userLayout.getVisibility() == View.GONE){
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(inspirationLayout, "alpha", new float[]{1f, 0f}).setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setControlsVisibility(View.GONE);
            }
        });
        animator.start();
        ObjectAnimator.ofFloat(userLayout, "alpha", new float[]{1f, 0f}).setDuration(300).start();
        ObjectAnimator.ofFloat(shareLayout, "alpha", new float[]{1f, 0f}).setDuration(300).start();
        if (getDisplayMode() == 1) {
            ObjectAnimator.ofFloat(coverMaskView, "alpha", new float[]{1f, 0f}).setDuration(300).start();
        }
        updateGrid();
        updateProgressLabels();
        pauseLayout.setVisibility(View.VISIBLE);
        recordStartPause.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(recordStartPause, "alpha", new float[]{0f, 1f}).setDuration(300).start();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(pauseLayout, "alpha", new float[]{0f, 1f}).setDuration(300);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator1.start();
    }

    /**
     * Reverse of show(). It does nothing in full screen or while userLayout is visible, since the
     * overlays are then already up.
     */
    @Override
    public void hide() {
        if (pauseLayout == null) {
            return;
        }
        if(isFullScreen()){
            return;
        }
        if(userLayout.getVisibility() == View.VISIBLE){
            return;
        }
        // The overlays are made visible before they fade in; a GONE view would not show the fade.
        setControlsVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(inspirationLayout, "alpha", new float[]{0f, 1f}).setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
        ObjectAnimator.ofFloat(userLayout, "alpha", new float[]{0f, 1f}).setDuration(300).start();
        ObjectAnimator.ofFloat(shareLayout, "alpha", new float[]{0f, 1f}).setDuration(300).start();
        if (getDisplayMode() == 1) {
            ObjectAnimator.ofFloat(coverMaskView, "alpha", new float[]{0f, 1f}).setDuration(300).start();
        }
        updateGrid();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(pauseLayout, "alpha", new float[]{1f, 0f}).setDuration(300);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pauseLayout.setVisibility(View.GONE);
                recordStartPause.setVisibility(View.GONE);
                gridsLayout.setAllItemsSelected(true);
            }
        });
        animator1.start();
        ObjectAnimator.ofFloat(recordStartPause, "alpha", new float[]{1f, 0f}).setDuration(300).start();
    }


    @Override
    public void onFocusChanged(boolean hasFocus) {
        myUserId = UserApi.getUserId();
        if(getVideoDetail()!=null&&myUserId == getVideoDetail().getUser().getId())
            followTv.setVisibility(View.GONE);
        if (hasFocus) {
            computeLayout(0);
        }
    }

    /**
     * 切换暂停时界面的显示
     */
    @Override
    public void toggle() {
        // In full screen a toggle only leaves full screen; otherwise it shows the pause layer.
        // Hiding that layer is done through hide().
        if(isFullScreen()){
            setFullScreen2(false);
        }else{
            show();
        }
    }

    @Override
    public void clearState() {
        if (getVideoDetail() == null) {
            computeLayout(0);
        }
    }

    /**
     * Mirrors the last value passed to setFullScreen2 and is read through isFullScreen.
     */
    private boolean fullScreen = false;

    /**
     * Only mode 1 has the cover mask. inspirationLayout is left alone once callback 22 has hidden
     * it.
     */
    private void setControlsVisibility(int visibility) {
        userLayout.setVisibility(visibility);
        shareLayout.setVisibility(visibility);
        if(!inspirationHidden){
            inspirationLayout.setVisibility(visibility);
        }
        if (getDisplayMode() == 1) {
            coverMaskView.setVisibility(visibility);
        }
    }

    /**
     * Sizes the grid to the base layout params, rebuilds its cells when the detail has template
     * info, and then tints the pause controls for the display mode.
     */
    private void updateGrid() {
        updateGridLayout();
        if(getVideoDetail()!=null && getVideoDetail().getTpl_info()!=null){
            setGrid(getVideoDetail().getTpl_info().grid);
        }
        applyPauseTint();
    }

    /**
     * Compared with the author and shooter ids to hide the follow button and to skip the viewer in
     * follow requests.
     */
    private int myUserId;

    private void updateGridLayout() {
        gridsLayout.setLayoutParams(getLayoutParams());
    }

    /**
     * Builds one GridPort per viewport, each given the template id, the video id and the whole
     * list, so a stored detail with template info is required; updateGrid checks that before
     * calling. The grid is laid out only when there are two or more cells. For example, three
     * viewports give three ports laid out in videoWidth by videoHeight, together with the detail's
     * co-shoot flag and status.
     */
    public void setGrid(ArrayList<ViewPort> viewPorts) {
        ArrayList<GridPort> gridList = new ArrayList<>();
        if (viewPorts != null && viewPorts != null && viewPorts.size() > 0) {
            final int size = viewPorts.size();
            for (int i = 0; i < size; i++) {
                ViewPort viewPort = viewPorts.get(i);
                GridPort port = new GridPort(viewPort, getVideoDetail().getTpl_info().tpl_id, getVideoDetail().getId(), viewPorts);
                gridList.add(port);
            }
            if (gridList.size() > 1) {
                gridsLayout.layoutItems(videoWidth, videoHeight, gridList, gridClickListener, getVideoDetail().getShoottogether(),getVideoDetail().getStatus());
            }
        }
    }

    /**
     * A follow change on a cell goes through the same path as the author's follow button.
     */
    private GridsLayout.OnGridItemChangeListener gridClickListener = new GridsLayout.OnGridItemChangeListener() {
        @Override
        public void onItemChanged(View v, int userId, int isFollow) {
            onGridItemClick(v, userId, isFollow);
        }
    };

    /**
     * Works in whole seconds with integer division, so the bars move in one-second steps. For
     * example, a position of 75,300 ms and a duration of 180,000 ms give current 75 and duration
     * 180, labels 01:15 and 03:00, and progress 75 * 1000 / 180 = 416. A zero duration, such as
     * before the player knows it, sets both bars to 0 instead of dividing by zero.
     */
    private void updateProgressLabels() {
        if (pauseLayout != null) {
            int current = (int)(playerControl.getCurrentPosition() / 1000);
            int duration = (int)(playerControl.getDuration() / 1000);
            int currentM = current / 60;
            int currentS = current % 60;
            pauseCurrentTv.setText(String.format("%02d:%02d", currentM, currentS));
            int durationM = duration / 60;
            int durationS = duration % 60;
            pauseDurationTv.setText(String.format("%02d:%02d", durationM, durationS));
            if (duration > 0) {
                pauseProgressBar.setProgress(current * 1000 / duration);
                pauseSeekBar.setProgress(current * 1000 / duration);
            } else {
                pauseProgressBar.setProgress(0);
                pauseSeekBar.setProgress(0);
            }
        }
    }

    /**
     * Runs only when signed in and the stored detail has a non-empty grid. It joins the ids of
     * shooters with a positive id other than the viewer, each followed by a comma, and ends with
     * the author's id. For example, shooters 11, 22 and 33 with viewer 22 and author 11 give
     * "11,33,11". The flags return as callback 10.
     */
    private void requestShooterInfo() {
        if (!MyApplication.getInstance().isLogin) {
            return;
        }
        if (getVideoDetail() == null) {
            return;
        }
        if (getVideoDetail().getTpl_info() == null || getVideoDetail().getTpl_info().grid == null || getVideoDetail().getTpl_info().grid.size() <= 0) {
            return;
        }
        StringBuffer userIds = new StringBuffer();
        for (int i = 0; i < getVideoDetail().getTpl_info().grid.size(); i++) {
            PortUser user = getVideoDetail().getTpl_info().grid.get(i).shooter;
            if (user != null && user.ID > 0 && myUserId != user.ID) {
                userIds.append(user.ID);
                userIds.append(",");
            }
        }
        userIds.append(getVideoDetail().getUser().getId());
        if (userIds.length() > 0) {
            getPresenter().requestUserVideos(userIds.toString());
        }
    }

    /**
     * Receives follow changes such as the one posted in callback 12: code is the new follow flag
     * and message is the user id as text. The author's follow button changes only when the id
     * matches the author, while the grid offset and the stored shooter flags change for any id. A
     * non-numeric message is printed and ignored.
     */
    public void onEventMainThread(IntStringHolder holder) {
        if (holder == null || TextUtils.isEmpty(holder.message)) {
            return;
        }
        VideoRecordDetailEntity detailEntity = getVideoDetail();
        if (detailEntity != null && detailEntity.getUser() != null) {
            try {
                int userId = Integer.parseInt(holder.message);
                int focusUserId = getVideoDetail().getUser().getId();
                if (userId == focusUserId) {
                    updateFollowState(holder.code, focusUserId);
                }
                gridsLayout.setItemsOffset(holder.code, userId);
                updateGridFollow(holder.code, userId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the flag into every shooter with that id in the stored template grid, so a user in
     * several cells is updated in each and later grid rebuilds show it. Expects the detail's
     * template info to be present.
     */
    private void updateGridFollow(int code, int userId) {
        ArrayList<ViewPort> viewPorts = getVideoDetail().getTpl_info().grid;
        if (viewPorts != null && viewPorts != null && viewPorts.size() > 0) {
            final int size = viewPorts.size();
            for (int i = 0; i < size; i++) {
                ViewPort port = viewPorts.get(i);
                if (port.shooter != null && port.shooter.ID == userId) {
                    port.shooter.isFollow = code;
                }
            }
        }
    }

    /**
     * Applies only to this video. Type 1 adds one comment and type 2 removes one; other types just
     * redraw the label. A count of zero or below shows the placeholder word, so deleting the only
     * comment goes from 1 to 0 and shows 评论.
     */
    public void onEventMainThread(CommentSuccess commentSuccess) {
        if (getVideoDetail() == null) {
            return;
        }
        if (getMvId() != commentSuccess.mvId) {
            return;
        }
        switch (commentSuccess.type) {
            case 1://评论成功
                getVideoDetail().setComment(getVideoDetail().getComment() + 1);
                break;
            case 2://删除评论成功
                getVideoDetail().setComment(getVideoDetail().getComment() - 1);
                break;
        }

        commentTv.setText(getVideoDetail().getComment() <= 0 ? "评论" : ToolUtils.getFormatNumber(getVideoDetail().getComment()));
    }

    /**
     * Source 1 also hands the video URL to the player. Counts of zero or below show the
     * placeholder words, and others are formatted with ToolUtils.getFormatNumber. The detail's
     * user must be non-null. A flag of 1 means collected or liked, any other value means not. The
     * co-shot summary is built last from the template grid.
     */
    private void bindDetail(VideoRecordDetailEntity detailEntity, int source) {
        if (source == 1) {
            playerControl.showToast2(detailEntity.getMv_url());
        }
        userIcon.setImageURI(ToolUtils.getPhoto(detailEntity.getUser().getPhoto(), 100, 100));
        userName.setText(detailEntity.getUser().getName());
        commentTv.setText(detailEntity.getComment() <= 0 ? "评论" : ToolUtils.getFormatNumber(detailEntity.getComment()));
        collectionTv.setText(detailEntity.getCollect() <= 0 ? "收藏" : ToolUtils.getFormatNumber(detailEntity.getCollect()));
        likeTv.setText(detailEntity.getLike() <= 0 ? "点赞" : ToolUtils.getFormatNumber(detailEntity.getLike()));
        shareTv.setText(detailEntity.getShare() <= 0 ? "分享" : ToolUtils.getFormatNumber(detailEntity.getShare()));
        titleTv.setText(detailEntity.getTitle());
        if (!TextUtils.isEmpty(detailEntity.getTopic_name())) {
            topicTv.setVisibility(View.VISIBLE);
            topicTv.setText(String.format("#%s", detailEntity.getTopic_name()));
        } else {
            topicTv.setText("");
            topicTv.setVisibility(View.GONE);
        }
        HonorPicLoader.loadHonorPic(detailEntity.getUser().getBigv(), userVIcon);
        updateFollowState(detailEntity.getUser().getIsFollow(), detailEntity.getUser().getId());

        if (detailEntity.getIsCollect() == 1) {
            setCollectState(true);
        } else {
            setCollectState(false);
        }

        if (detailEntity.getIsLike() == 1) {
            setLikeState(true);
        } else {
            setLikeState(false);
        }
        bindGridUsers(detailEntity);
    }

    /**
     * Fallback binding from the list entity's PortUser fields. The user may be missing, in which
     * case name and photo keep their previous values. No follow state is set, and the all-users
     * link stays hidden until the full detail loads.
     */
    private void bindEntity(VideoRecordEntity detailEntity) {
        PortUser user = detailEntity.getUser();
        if (user != null) {
            userIcon.setImageURI(ToolUtils.getPhoto(user.I, 100, 100));
            userName.setText(user.NN);
            HonorPicLoader.loadHonorPic(user.Bigv,userVIcon);
        }
        commentTv.setText(detailEntity.getComment() <= 0 ? "评论" : ToolUtils.getFormatNumber(detailEntity.getComment()));
        collectionTv.setText(detailEntity.getCollect() <= 0 ? "收藏" : ToolUtils.getFormatNumber(detailEntity.getCollect()));
        likeTv.setText(detailEntity.getLike() <= 0 ? "点赞" : ToolUtils.getFormatNumber(detailEntity.getLike()));
        shareTv.setText(detailEntity.getShare() <= 0 ? "分享" : ToolUtils.getFormatNumber(detailEntity.getShare()));
        titleTv.setText(detailEntity.getTitle());
        if (!TextUtils.isEmpty(detailEntity.getTopic_name())) {
            topicTv.setVisibility(View.VISIBLE);
            topicTv.setText(String.format("#%s", detailEntity.getTopic_name()));
        } else {
            topicTv.setText("");
            topicTv.setVisibility(View.GONE);
        }

        if (detailEntity.getIsCollect() == 1) {
            setCollectState(true);
        } else {
            setCollectState(false);
        }

        if (detailEntity.getIsLike() == 1) {
            setLikeState(true);
        } else {
            setLikeState(false);
        }
        allUserTv.setVisibility(View.GONE);
    }

    /**
     * Checks in this order: video status (canOperate also needs a stored detail), closing the
     * player activity's popup, sign-in, and the owner's permission, where a co-shoot flag of 0
     * only shows a toast. Recording then starts with the template id, video id, -1 and the grid,
     * and loveLayout is briefly disabled.
     */
    private void openShootTogether() {
        if (!canOperate()) {
            return;
        }
        if (getVideoDetail() != null) {
            if (getActivity() instanceof VideoRecordPlayerActivity) {
                ((VideoRecordPlayerActivity) getActivity()).hidePopupWindow();
            }
            if (!MyApplication.getInstance().isLogin) {
                goLogin();
                return;
            }
            if (getVideoDetail().getShoottogether() == 0) {
                showToast("视频主人未开放合拍哦");
                return;
            }
            VideoRecordUtils.getInstance().startRecordFromContext(getActivity(), getVideoDetail().getTpl_info().tpl_id, getVideoDetail().getId(), -1, getVideoDetail().getTpl_info().grid);
            clickListener.disableTemporarily(loveLayout);
        }
    }

    /**
     * Requires sign-in and ignores the viewer's own id. The tapped view is briefly disabled so
     * repeated taps are blocked. Flag 1 unfollows, flag 0 follows and any other value does
     * nothing; the result returns as callback 12.
     */
    private void onGridItemClick(View v, int userId, int isFollow) {
        if (!MyApplication.getInstance().isLogin) {
            goLogin();
            return;
        }
        if (userId == myUserId) {
            return;
        }
        clickListener.disableTemporarily(v);
        if (isFollow == 1) {
            getPresenter().unfollow(userId);
        } else if (isFollow == 0) {
            getPresenter().follow(userId);
        }
    }

    /**
     * Only a SingBaseCompatActivity can start the login flow; other activities get nothing.
     */
    private void goLogin(){
        if (getActivity() instanceof SingBaseCompatActivity) {
            ((SingBaseCompatActivity) getActivity()).toLogin();
        }
    }

    /**
     * Acts only while the info overlays are visible (userLayout not GONE), so likes are ignored
     * while the pause layer shows. Liking is optimistic: the icon is disabled, switched to liked
     * and animated before the reply. Callback 38 re-enables it and changes the count, and callback
     * 37 reverts the icon only if it is still disabled, which happens only after this path.
     * Unliking sends 2 and waits for callback 38 to clear the icon.
     */
    private void toggleLike(boolean fromGesture) {
        if (!MyApplication.getInstance().isLogin) {
            goLogin();
            return;
        }
        if (getVideoDetail() == null) {
            return;
        }
        if (userLayout.getVisibility() == View.GONE) {
            return;
        }
        if (!isLiked()) {
            likeIv.setEnabled(false);
            getPresenter().praiseVideo(String.valueOf(getMvId()), 1);
            setLikeState(true);
            animateLike();
        } else if (!fromGesture) {
            getPresenter().praiseVideo(String.valueOf(getMvId()), 2);
        }
    }

    /**
     * Same gating as toggleLike. Collecting sends 3 and sets the icon at once with an animation;
     * removing sends 2 and leaves the icon for callback 16 to clear.
     */
    private void toggleCollect() {
        if (!MyApplication.getInstance().isLogin) {
            goLogin();
            return;
        }
        if (getVideoDetail() == null) {
            return;
        }
        if (userLayout.getVisibility() == View.GONE) {
            return;
        }
        if (!isCollected()) {
            collectionIv.setEnabled(false);
            getPresenter().collectVideo(String.valueOf(getMvId()), 3);
            setCollectState(true);
            animateCollect();
        } else {
            getPresenter().collectVideo(String.valueOf(getMvId()), 2);
        }
    }

    /**
     * Shrinks the icon to 30 % and back on both axes together over 300 ms.
     */
    private void animateCollect() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator collectScaleX = ObjectAnimator.ofFloat(collectionIv, "scaleX", 1f, 0.3f, 1f);
        ObjectAnimator collectScaleY = ObjectAnimator.ofFloat(collectionIv, "scaleY", 1f, 0.3f, 1f);

        collectScaleX.setDuration(300);
        collectScaleY.setDuration(300);
        animatorSet.playTogether(collectScaleX, collectScaleY);
        animatorSet.start();
    }

    /**
     * Same 300 ms shrink-and-back effect as animateCollect, applied to the like icon.
     */
    private void animateLike() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator likeScaleX = ObjectAnimator.ofFloat(likeIv, "scaleX", 1f, 0.3f, 1f);
        ObjectAnimator likeScaleY = ObjectAnimator.ofFloat(likeIv, "scaleY", 1f, 0.3f, 1f);
        likeScaleX.setDuration(300);
        likeScaleY.setDuration(300);
        animatorSet.playTogether(likeScaleX, likeScaleY);
        animatorSet.start();
    }

    @Override
    public void onLogicCallback(LogicResult result, int actionId) {
        switch (actionId) {
            case 4://获取视频详情
                VideoRecordDetailEntity videoRecordDetailEntity = (VideoRecordDetailEntity) result.getReturnObject();
                // The detail is stored before binding because bindDetail and bindGridUsers read
                // getVideoDetail().
                setVideoDetail(videoRecordDetailEntity);
                bindDetail(videoRecordDetailEntity, result.getArg1());
                break;
            case 5:
                result.getArg1();
                break;
            case 10://获取用户关注数据
                JSONObject object = (JSONObject) result.getReturnObject();
                VideoRecordDetailEntity detailEntity = getVideoDetail();
                if (detailEntity != null && object != null) {
                    int focusUserId = detailEntity.getUser().getId();
                    // The JSON maps each user id, as text, to an object whose AtnFlag boolean
                    // becomes 1 or 0; the author's id must be among the keys.
                    updateFollowState(object.optJSONObject(String.valueOf(focusUserId)).optBoolean("AtnFlag") ? 1 : 0, focusUserId);
                    updateGridFollowFromJson(object);
                }
                break;
            case 12://关注或取消关注
                int follow = result.getArg1();
                int userId = result.getArg2();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                } else {
                    if (follow == 1) {
                        ToolUtils.showToast(getActivity(), "关注成功");
                    }
                }
                // Broadcast instead of updating the views directly, so every registered holder
                // updates; this holder gets it too through onEventMainThread.
                EventBus.getDefault().post(new IntStringHolder(follow, String.valueOf(userId)));
                break;
            case 14:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 22:
                // From here on the inspiration block stays invisible for the rest of this holder's
                // life.
                inspirationHidden = true;
                inspirationLayout.setVisibility(View.INVISIBLE);
                break;
            case 16://收藏
                collectionIv.setEnabled(true);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                if (result.isSuccess()) {
                    // arg1 2 confirms a removal: the count drops and the icon is cleared. For
                    // example, a count of 1 becomes 0 and the label shows 收藏. arg1 3 confirms an
                    // add; the icon was already set by toggleCollect, so only the count rises.
                    if (result.getArg1() == 2) {
                        getVideoDetail().setCollect(getVideoDetail().getCollect() - 1);
                        collectionTv.setText(String.valueOf(getVideoDetail().getCollect() > 0 ? getVideoDetail().getCollect() : "收藏"));
                        setCollectState(false);
                    } else if (result.getArg1() == 3) {
                        getVideoDetail().setCollect(getVideoDetail().getCollect() + 1);
                        collectionTv.setText(String.valueOf(getVideoDetail().getCollect() > 0 ? getVideoDetail().getCollect() : "收藏"));
                    }
                }
                break;
            case 17://收藏失败
                collectionIv.setEnabled(true);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 37://点赞失败
                // likeIv is disabled only after the optimistic like in toggleLike, so only that
                // case is reverted.
                if (!likeIv.isEnabled()) {
                    setLikeState(false);
                }
                likeIv.setEnabled(true);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 38://点赞
                likeIv.setEnabled(true);
                if (result.isSuccess()) {
                    // arg1 2 confirms an unlike, which lowers the count and clears the icon; arg1
                    // 1 confirms a like, whose icon toggleLike already set, so only the count
                    // rises.
                    if (result.getArg1() == 2) {
                        getVideoDetail().setLike(getVideoDetail().getLike() - 1);
                        likeTv.setText(String.valueOf(getVideoDetail().getLike() > 0 ? getVideoDetail().getLike() : "点赞"));
                        setLikeState(false);
                    } else if (result.getArg1() == 1) {
                        getVideoDetail().setLike(getVideoDetail().getLike() + 1);
                        likeTv.setText(String.valueOf(getVideoDetail().getLike() > 0 ? getVideoDetail().getLike() : "点赞"));
                    }
                }
                break;
        }
    }

    /**
     * Hidden when signed in and the author is the viewer. Otherwise the flag is stored as the tag
     * read by the follow button's click handler: 1 shows 已关注 at 0.8 alpha and any other value
     * shows 关注 at full alpha.
     */
    private void updateFollowState(int isFollow, int focusUserId) {
        if (MyApplication.getInstance().isLogin && focusUserId == myUserId) {
            followTv.setVisibility(View.GONE);
        } else {
            followTv.setVisibility(View.VISIBLE);
            followTv.setTag(R.id.followTv, isFollow);
            if (isFollow == 1) {
                followTv.setAlpha(0.8f);
                followTv.setText("已关注");
            } else {
                followTv.setAlpha(1);
                followTv.setText("关注");
            }
        }
    }

    /**
     * For each shooter with a positive id that appears in the JSON, sets the grid offset and the
     * stored flag from AtnFlag. Ids missing from the JSON are left unchanged.
     */
    private void updateGridFollowFromJson(JSONObject object) {
        if (gridsLayout == null) {
            return;
        }
        if (object == null) {
            return;
        }
        if (getVideoDetail() == null) {
            return;
        }

        if (getVideoDetail().getTpl_info() == null) {
            return;
        }

        if (getVideoDetail().getTpl_info().grid == null) {
            return;
        }
        //更新grid中各合拍用户的关注信息
        ArrayList<ViewPort> viewPorts = getVideoDetail().getTpl_info().grid;
        if (viewPorts.isEmpty()) {
            return;
        }
        int size = viewPorts.size();
        for (int i = 0; i < size; i++) {
            ViewPort port = viewPorts.get(i);
            if (port.shooter == null || port.shooter.ID <= 0) {
                continue;
            }
            int userId = port.shooter.ID;
            JSONObject item = object.optJSONObject(String.valueOf(userId));
            if (item != null) {
                int isFollow = item.optBoolean("AtnFlag") ? 1 : 0;
                gridsLayout.setItemsOffset(isFollow, userId);
                port.shooter.isFollow = isFollow;
            }
        }
    }

    private void bindGridUsers(VideoRecordDetailEntity detailEntity) {
        NumberToChinese numberToChinese = new NumberToChinese();
        if (detailEntity.getTpl_info() != null && detailEntity.getTpl_info().grid != null && detailEntity.getTpl_info().grid.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            int size = 0;
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < detailEntity.getTpl_info().grid.size(); i++) {
                PortUser user = getVideoDetail().getTpl_info().grid.get(i).shooter;
                if (user == null) {
                    continue;
                }
                if (!ids.contains(user.ID)) {
                    ids.add(user.ID);
                }else{
                    continue;
                }
                if (user != null && user.ID > 0) {
                    if (buffer.length() == 0) {
                        buffer.append(user.NN);
                    }
                    size++;
                }
            }
            if (size > 0 && !TextUtils.isEmpty(buffer)) {
                if (size==1) {
                    allUserTv.setText("");
                    allUserTv.setVisibility(View.GONE);
                }else{
                    allUserTv.setText(String.format("@%s等%s人>>", buffer, numberToChinese.toChinese(size)));
                    allUserTv.setVisibility(View.VISIBLE);
                }
            } else {
                allUserTv.setVisibility(View.GONE);
            }
        } else {
            allUserTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seeking = fromUser;
        if(fromUser){
            pauseProgressBar.setProgress(progress);
            seekTarget = playerControl.getDuration() * progress / MAX_PROGRESS;
            pauseCurrentTv.setText(String.format("%02d:%02d", seekTarget / 1000 / 60, seekTarget / 1000 % 60));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seeking && seekTarget > -1) {
            if (KGLog.isDebug()) {
                KGLog.d("VideoRecord", String.format("%02d:%02d", seekTarget / 1000 / 60, seekTarget / 1000 % 60));
            }
            if (!playerControl.seekTo(seekTarget)) {
                updateProgressLabels();
            }
        }
        seeking = false;
        seekTarget = -1;
    }

    /**
     * False before bindViews has run; otherwise reports whether the pause layer is currently
     * VISIBLE.
     */
    public boolean isPauseLayerVisible() {
        if (pauseLayout == null) {
            return false;
        }
        return pauseLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * Modes 2 and 3 are identical: skin-coloured icons and texts, no cover mask, and the
     * inspiration block aligned to the bottom of the video with an 11 dp margin. Mode 4 also
     * recolours the title, topic and users link, drops their shadows, pins the title to the top
     * with a 10 dp margin and places the inspiration block between the title bar and the video.
     * Any other mode shows the cover mask and puts the block below the title bar. recordStart's
     * background must be a GradientDrawable because of the cast.
     */
    private void applyThemeColors() {
        RelativeLayout.LayoutParams inspirationLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        GradientDrawable gd = (GradientDrawable) recordStart.getBackground();
        switch (getDisplayMode()) {
            case 2:
                shareIv.setColorFilter(getThemeColor(R.color.b_color_c3), PorterDuff.Mode.SRC_ATOP);
                userName.setTextColor(getThemeColor(R.color.b_color_t2));
                collectionTv.setTextColor(getThemeColor(R.color.b_color_t3));
                likeTv.setTextColor(getThemeColor(R.color.b_color_t3));
                shareTv.setTextColor(getThemeColor(R.color.b_color_t3));
                followTv.getBackground().setColorFilter(getThemeColor(R.color.b_color_c2), PorterDuff.Mode.SRC_ATOP);
                followTv.setTextColor(getThemeColor(R.color.b_color_c2));
                coverMaskView.setVisibility(View.GONE);
                inspirationLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mTextureView);
                inspirationLayoutParams.bottomMargin = ToolUtils.dip2px(getActivity(), 11f);
                inspirationLayout.setLayoutParams(inspirationLayoutParams);
                gd.setColor(Color.parseColor("#1a000000"));
                gd.setStroke(DisplayUtil.dip2px(getActivity(), 1), getThemeColor(R.color.b_color_t4));
                break;
            case 3:
                shareIv.setColorFilter(getThemeColor(R.color.b_color_c3), PorterDuff.Mode.SRC_ATOP);
                userName.setTextColor(getThemeColor(R.color.b_color_t2));
                collectionTv.setTextColor(getThemeColor(R.color.b_color_t3));
                likeTv.setTextColor(getThemeColor(R.color.b_color_t3));
                shareTv.setTextColor(getThemeColor(R.color.b_color_t3));
                followTv.getBackground().setColorFilter(getThemeColor(R.color.b_color_c2), PorterDuff.Mode.SRC_ATOP);
                followTv.setTextColor(getThemeColor(R.color.b_color_c2));
                coverMaskView.setVisibility(View.GONE);
                inspirationLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mTextureView);
                inspirationLayoutParams.bottomMargin = ToolUtils.dip2px(getActivity(), 11f);
                inspirationLayout.setLayoutParams(inspirationLayoutParams);
                gd.setColor(Color.parseColor("#1a000000"));
                gd.setStroke(DisplayUtil.dip2px(getActivity(), 1), getThemeColor(R.color.b_color_t4));
                break;
            case 4:
                shareIv.setColorFilter(getThemeColor(R.color.b_color_c3), PorterDuff.Mode.SRC_ATOP);
                userName.setTextColor(getThemeColor(R.color.b_color_t2));
                collectionTv.setTextColor(getThemeColor(R.color.b_color_t3));
                likeTv.setTextColor(getThemeColor(R.color.b_color_t3));
                shareTv.setTextColor(getThemeColor(R.color.b_color_t3));
                followTv.getBackground().setColorFilter(getThemeColor(R.color.b_color_c2), PorterDuff.Mode.SRC_ATOP);
                followTv.setTextColor(getThemeColor(R.color.b_color_c2));
                coverMaskView.setVisibility(View.GONE);
                titleTv.setTextColor(getThemeColor(R.color.b_color_t1));
                topicTv.setTextColor(getThemeColor(R.color.b_color_t2));
                allUserTv.setTextColor(getThemeColor(R.color.b_color_t2));
                titleTv.setShadowLayer(0,0,0,0);
                topicTv.setShadowLayer(0,0,0,0);
                allUserTv.setShadowLayer(0,0,0,0);
                backBtn.setColorFilter(getThemeColor(R.color.b_color_t2), PorterDuff.Mode.SRC_ATOP);
                recordStart.setTextColor(getThemeColor(R.color.b_color_t1));

                inspirationLayoutParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
                inspirationLayoutParams.addRule(RelativeLayout.ABOVE,R.id.mTextureView);
                int margin = DisplayUtil.dip2px(getActivity(),10);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                titleParams.topMargin = margin;
                titleTv.setLayoutParams(titleParams);
                inspirationLayout.setLayoutParams(inspirationLayoutParams);
                gd.setColor(Color.TRANSPARENT);
                gd.setStroke(DisplayUtil.dip2px(getActivity(), 1), getThemeColor(R.color.b_color_t1));
                break;
            default:
                shareIv.setColorFilter(getThemeColor(R.color.b_color_c1), PorterDuff.Mode.SRC_ATOP);
                userName.setTextColor(getThemeColor(R.color.b_color_t4));
                collectionTv.setTextColor(getThemeColor(R.color.b_color_t4));
                likeTv.setTextColor(getThemeColor(R.color.b_color_t4));
                shareTv.setTextColor(getThemeColor(R.color.b_color_t4));
                followTv.getBackground().setColorFilter(getThemeColor(R.color.b_color_c1), PorterDuff.Mode.SRC_ATOP);
                followTv.setTextColor(getThemeColor(R.color.b_color_c1));
                coverMaskView.setVisibility(View.VISIBLE);
                inspirationLayoutParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
                inspirationLayout.setLayoutParams(inspirationLayoutParams);
                gd.setColor(Color.parseColor("#1a000000"));
                gd.setStroke(DisplayUtil.dip2px(getActivity(), 1), getThemeColor(R.color.b_color_t4));
                break;
        }
    }

    /**
     * Without a stored detail it returns false with no toast. Statuses 1 to 3 show an under-review
     * toast, -1 a rejected toast, -2 a deleted toast and -3 a taken-down toast; any other status,
     * including 0, lets the action go ahead.
     */
    private boolean canOperate() {
        if(getVideoDetail() == null){
            return false;
        }
        switch (getVideoDetail().getStatus()) {
            case 1:
            case 2:
            case 3:
                showToast("视频审核中，暂时不能操作哦");
                return false;
            case -1:
                showToast("视频审核不通过，暂时不能操作哦");
                return false;
            case -2:
                showToast("视频已删除，暂时不能操作哦");
                return false;
            case -3:
                showToast("视频已下架，暂时不能操作哦");
                return false;
        }
        return true;
    }

    /**
     * Modes 2, 3 and 4 keep the pause controls' own colours; every other mode tints them t4.
     */
    private void applyPauseTint() {
        switch (getDisplayMode()) {
            case 2:
            case 3:
            case 4:
                break;
            default:
                int t4Color = getThemeColor(R.color.b_color_t4);
                playIcon.setColorFilter(t4Color);
                pauseCurrentTv.setTextColor(t4Color);
                pauseDurationTv.setTextColor(t4Color);
                fullscreenTv.setTextColor(t4Color);
        }
    }

    /**
     * The tag is the only record of the collected state and is read by isCollected. The collected
     * drawable is shown without a filter; the other drawable is tinted c3 in modes 2 to 4 and t4
     * otherwise.
     */
    private void setCollectState(boolean collected) {
        collectionIv.setTag(R.id.collectionIv, collected);
        if (collected) {
            collectionIv.clearColorFilter();
            collectionIv.setImageResource(R.drawable.like_fb7272_icon);
        } else {
            collectionIv.setImageResource(R.drawable.like_a0a0a0_icon);
            switch (getDisplayMode()) {
                case 2:
                case 3:
                case 4:
                    collectionIv.setColorFilter(getThemeColor(R.color.b_color_c3), PorterDuff.Mode.SRC_ATOP);
                    break;

                default:
                    collectionIv.setColorFilter(getThemeColor(R.color.b_color_t4),PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }
    }

    /**
     * Same scheme as setCollectState: the tag records the liked state read by isLiked, and the
     * tint applies only to the not-liked drawable.
     */
    private void setLikeState(boolean liked){
        likeIv.setTag(R.id.likeIv, liked);
        if(liked){
            likeIv.clearColorFilter();
            likeIv.setImageResource(R.drawable.good_fb7272_icon);
        }else{
            likeIv.setImageResource(R.drawable.good_a0a0a0_icon);
            switch (getDisplayMode()){
                case 2:
                case 3:
                case 4:
                    likeIv.setColorFilter(getThemeColor(R.color.b_color_c3), PorterDuff.Mode.SRC_ATOP);
                    break;

                default:
                    likeIv.setColorFilter(getThemeColor(R.color.b_color_t4),PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }
    }


    /**
     * Tells the activity and the player first, then records the flag and hides the pause layer.
     * Entering full screen makes the background black, hides the overlays and the title bar, and
     * sets the surface size. Leaving restores the mode background, the texture layout, full alpha
     * and visibility, keeping inspirationLayout hidden if callback 22 hid it.
     */
    public void setFullScreen2(boolean fullScreen3) {
        if (getActivity() instanceof VideoRecordPlayerActivity) {
            ((VideoRecordPlayerActivity) getActivity()).setFullScreen(fullScreen3);
        }
        playerControl.setFullScreen3(fullScreen3);
        fullScreen = fullScreen3;
        pauseLayout.setVisibility(View.GONE);
        if (fullScreen3) {
            //全屏时设置背景色为黑色
            contentLayout.setBackgroundColor(getThemeColor(R.color.black));
            enterFullScreen();
            if (getDisplayMode() != 4) {
                // Modes other than 4 keep the base size but centred in the parent; mode 4 gets
                // match-parent params in enterFullScreen.
                RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height);
                fullParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textureView.setLayoutParams(fullParams);
            }
            inspirationLayout.setVisibility(View.INVISIBLE);
            userLayout.setVisibility(View.INVISIBLE);
            shareLayout.setVisibility(View.INVISIBLE);
            if (getDisplayMode() == 1) {
                coverMaskView.setVisibility(View.INVISIBLE);
            }
            titleLayout.setVisibility(View.INVISIBLE);
        } else {
            updateBackground();
            exitFullScreen();
            updateTextureLayout();
            ViewHelper.setAlpha(inspirationLayout, 1);
            ViewHelper.setAlpha(userLayout, 1);
            ViewHelper.setAlpha(shareLayout, 1);
            if (getDisplayMode() == 1) {
                ViewHelper.setAlpha(coverMaskView, 1);
            }
            recordStartPause.setVisibility(View.GONE);
            if (!inspirationHidden) {
                inspirationLayout.setVisibility(View.VISIBLE);
            }
            userLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            if (getDisplayMode() == 1) {
                coverMaskView.setVisibility(View.VISIBLE);
            }
            if(getDisplayMode() == 4){
                titleLayout.setVisibility(View.VISIBLE);
            }else{
                titleLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Mode 4 turns the screen to landscape and adds a full-size view to the activity's content
     * root. Any exception in that path falls back to the window full-screen flag, which is all
     * other modes get.
     */
    private void enterFullScreen() {
        if (getDisplayMode() == 4) {
            try {
                // Width and height are passed swapped to match the landscape orientation requested
                // next.
                textureView.setVideoSize(fullScreenHeight, fullScreenWidth);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ViewGroup vp = (ViewGroup) getActivity().findViewById(android.R.id.content);
                // Removes any view left from an earlier entry, so at most one view with this id
                // exists in the content root.
                View old = vp.findViewById(R.id.jz_fullscreen_id);
                if (old != null) {
                    vp.removeView(old);
                }
                RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fullParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textureView.setLayoutParams(fullParams);
                // Creates a new instance of the texture view's own class through its public
                // Context constructor; a missing constructor ends in the catch block.
                TextureView fullTextureView = getTextureView().getClass().getConstructor(Context.class).newInstance(getActivity());
                fullTextureView.setId(R.id.jz_fullscreen_id);
                vp.addView(fullTextureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                //隐藏状态栏和导航栏
                int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                fullTextureView.setSystemUiVisibility(flag);
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Mode 4 restores the original video size, returns to portrait and removes the added
     * full-screen view; other modes, or an exception, clear the window full-screen flag.
     */
    private void exitFullScreen() {
        if (getDisplayMode() == 4) {
            try {
                textureView.setVideoSize(fullScreenWidth, fullScreenHeight);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup vp = (ViewGroup) getActivity().findViewById(android.R.id.content);
                View old = vp.findViewById(R.id.jz_fullscreen_id);
                if (old != null) {
                    vp.removeView(old);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Checks only that bindViews has run; visibility is not tested, and showPopup still applies
     * its own checks.
     */
    public void showPopupIfVisible() {
        if (commentLayout != null) {
            showPopup();
        }
    }

    /**
     * The dialog captures the video id and author at its first creation and is reused after that
     * until dismissPopup drops it.
     */
    private void showPopup() {
        if (getVideoDetail() == null) {
            return;
        }
        if (!canOperate()) {
            return;
        }
        if (morePopup == null) {
            morePopup = new CommentDialog(getActivity(), getMvId(), getVideoDetail().getUser(),getActivity());
        }
        morePopup.show();
    }

    public boolean isFullScreen(){
        return fullScreen;
    }

    /**
     * A missing or non-Boolean tag counts as not collected, as in isLiked below.
     */
    private boolean isCollected() {
        Object tag = collectionIv.getTag(R.id.collectionIv);
        if (tag == null || !(tag instanceof Boolean)) {
            return false;
        }
        return (Boolean) tag;
    }

    private boolean isLiked() {
        Object tag = likeIv.getTag(R.id.likeIv);
        if (tag == null || !(tag instanceof Boolean)) {
            return false;
        }
        return (Boolean) tag;
    }

    /**
     * The local width and height hide the videoWidth field. Modes 1 to 4 keep the size set by
     * updateTextureLayout, and only other modes take the decoded size; a zero width or height is
     * ignored.
     */
    public void onVideoSizeChanged(SingMediaPlayer mediaPlayer) {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            switch (getDisplayMode()) {
                case 2:
                case 3:
                case 4:
                case 1:
                    break;
                default:
                    textureView.setVideoSize(videoWidth, videoHeight);
            }
        }
    }

    /**
     * Colours come from the skin manager's integer table, so they follow the active skin.
     */
    private int getThemeColor(int id){
        return SkinManager.getInstance().getInteger(id);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void resumeScroll() {

    }

    @Override
    public void pauseScroll() {

    }

    public void onPrepared(SingMediaPlayer player) {
    }


    public void onBufferUpdate(SingMediaPlayer mp, int j, int k) {

    }

    public void onCompletion(SingMediaPlayer player) {

    }

    public void onSeekDone(SingMediaPlayer player) {

    }

    public void onVideoError(SingMediaPlayer player) {

    }

    public void onBufferingStart(SingMediaPlayer player) {
    }

    public void onBufferingEnd(SingMediaPlayer player) {
    }

    public void onRenderStart(SingMediaPlayer player) {
    }

    public void onSeeked() {
    }

    public void onIdleClick() {
    }


    @Override
    public void onStart(int i) {
        if (getVideoDetail() != null) {
            getVideoDetail().setShare(getVideoDetail().getShare() + 1);
            shareTv.setText(String.valueOf(getVideoDetail().getShare() <= 0 ? "分享" : getVideoDetail().getShare()));
            EventBus.getDefault().post(new ShareEvent(getMvId(), getVideoDetail().getShare()));
        }
    }

    @Override
    public void onCancel(int i, ShareCancel cancel) {

    }

    @Override
    public void onComplete(int i, ShareCompleteInfo info) {

    }

    @Override
    public void onError(int i, ShareError error) {

    }

    @Override
    public void refreshLayout() {

    }
}
