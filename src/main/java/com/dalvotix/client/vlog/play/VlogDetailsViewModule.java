/*
 * Runs the detail screen for one vlog. It takes views from a root view and fills them either from
 * a preview entity or from the detail that the logic layer loads. It wires taps for follow, like,
 * collect, share, comments, report, background music and topic. Playback is delegated to a
 * host-supplied PlayerCallback, and progressUpdater polls it to drive the progress bar. Request
 * results come back through onLogicCallback keyed by load id, and EventBus events keep comment
 * counts and follow state in step with other screens. bindViews must run before the other methods,
 * because nearly all of them dereference the views it looks up.
 */
package com.dalvotix.client.vlog.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.report.ReportHelper;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.coolshot.file.ScreenUtils;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.musiciantask.dialog.MusicianCommonDialog;
import com.dalvotix.client.play.widget.PlayProgressBar;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.CommentSuccess;
import com.dalvotix.client.videorecord.utils.DebounceClickListener;
import com.dalvotix.client.videorecord.widget.DoubleClickLayout;
import com.dalvotix.client.videorecord.widget.GridsLayout;
import com.dalvotix.client.videorecord.widget.LoveLayout;
import com.dalvotix.client.videorecord.widget.TextureRenderView;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.VlogTracker;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;

/**
 * Implements ShareListener itself, so the share dialog created in the share click handler reports
 * back to the share callbacks at the end of this class.
 */
public class VlogDetailsViewModule extends VlogItemPresenter<VlogInteractor> implements ShareListener {
    /**
     * Video surface. Its size is set by adjustVideoSize or taken from the item size, and the host
     * gets it through initSizes.
     */
    private TextureRenderView textureView;
    private RelativeLayout titleLayout;
    private ImageView backBtn, moreBtn;
    private VlogMenuPopup moreMenu;
    private TextView titleText, userName, topicTv;
    private TextView memoTv;
    private TextView bgmTv;
    private FrescoDraweeView userIcon;
    private ImageView vIcon;
    private ConstraintLayout shareLayout;
    private TextView collectionTv, likeTv, shareTv, commentTv;
    private ImageView collectionIv, likeIv, shareIv;
    /**
     * Supplied by the host and only attached to textureView in setRetryListener; this class never
     * calls it.
     */
    private TextureView.SurfaceTextureListener surfaceListener;

    private View contentLayout, pauseLayout;
    private TextView followTv;
    private PlayProgressBar progressBar;
    private View commentLayout;
    private LoveLayout loveLayout;
    private View coverMaskView;
    private DoubleClickLayout doubleClickLayout;

    /**
     * Entity handed in before any detail is loaded. onStart binds it when nothing is loaded yet.
     * It also supplies the size string, the owner id for the more menu, the pid for tracking and
     * the user for the half-way play report.
     */
    private VlogEntity previewVlog;

    /**
     * Rebuilt on every showComments call. releaseCommentDialog nulls it so a stale dialog is never
     * shown again.
     */
    private VlogCommentDialog commentDialog;

    private int screenWidth2;
    /**
     * Refreshed in onVisibilityChanged. It hides the follow button on one's own vlog and stops
     * followUser from following oneself.
     */
    private int currentUserId;//当前用户ID

    private ShareDialog shareDialog;
    private ImageView playIcon;
    private MusicianCommonDialog deleteDialog;

    private boolean hasStarted = false;

    /**
     * Registering with EventBus here is what delivers CommentSuccess and IntStringHolder to the
     * onEventMainThread handlers. onPause undoes it.
     */
    public VlogDetailsViewModule(SingBaseCompatActivity activity, VlogInteractor logic, int mvId, PlayerCallback playerCallback, TextureView.SurfaceTextureListener surfaceListener) {
        super(activity, logic, mvId);
        this.playerCallback = playerCallback;
        this.surfaceListener = surfaceListener;
        screenWidth2 = ScreenUtils.getScreenWidth() - DensityUtils.dp(2.0F);
        EventBus.getDefault().register(this);
        currentUserId = UserApi.getUserId();
    }


    /**
     * Every play, pause, URL and position query in this class goes through this callback.
     */
    private PlayerCallback playerCallback;

    public void setPreviewVlog(VlogEntity vlogEntity) {
        this.previewVlog = vlogEntity;
    }//确定进入哪个视频
    /**
     * Hands the texture view to the caller. It is null until bindViews has run.
     */
    public TextureRenderView initSizes() {
        return textureView;
    }

    private long lastSeekTime = -1;
    /**
     * Read only in onDestroy: with no loaded entity, a value above zero selects a play URL built
     * from the index instead of a mode 1 request.
     */
    private long startPosition;

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public void bindViews(View rootView) {
        textureView = rootView.findViewById(R.id.mTextureView);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        backBtn = rootView.findViewById(R.id.back_btn);
        moreBtn = rootView.findViewById(R.id.more);
        titleText = rootView.findViewById(R.id.titleTv);
        userIcon = rootView.findViewById(R.id.user_icon);
        vIcon = rootView.findViewById(R.id.user_v);
        userName = rootView.findViewById(R.id.userName);
        followTv = rootView.findViewById(R.id.followTv);
        topicTv = rootView.findViewById(R.id.topicTv);
        shareLayout = rootView.findViewById(R.id.share_layout);
        collectionIv = rootView.findViewById(R.id.collectionIv);
        collectionTv = rootView.findViewById(R.id.collectionTv);

        progressBar = rootView.findViewById(R.id.pause_progress_bar);
        likeIv = rootView.findViewById(R.id.likeIv);
        likeTv = rootView.findViewById(R.id.likeTv);
        shareIv = rootView.findViewById(R.id.shareIv);
        shareTv = rootView.findViewById(R.id.shareTv);
        commentTv = rootView.findViewById(R.id.commentTv);
        commentLayout = rootView.findViewById(R.id.commentLayout);
        loveLayout = rootView.findViewById(R.id.mLoveLayout);
        coverMaskView = rootView.findViewById(R.id.coverMaskView);
        doubleClickLayout = rootView.findViewById(R.id.doubleClickLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        bgmTv = rootView.findViewById(R.id.bgmTv);
        memoTv = rootView.findViewById(R.id.video_memo_tv);

        pauseLayout = rootView.findViewById(R.id.pauseLayout);
        playIcon = pauseLayout.findViewById(R.id.playIcon);
        // Despite the helper's name, this leaves coverMaskView set to VISIBLE.
        hideCoverMask();
        // Selected state is what lets a marquee TextView scroll. bindVlog sets it again after
        // replacing the text.
        bgmTv.setSelected(true);
    }

    @Override
    public void dismissLoading() {
        progressBar.setProgressRgb(Color.parseColor(""));
        progressBar.setSecondaryProgressRgb(Color.parseColor(""));
        applyVideoLayout();
        userName.setText("");
        commentTv.setText("");
        collectionTv.setText("");
        likeTv.setText("");
        shareTv.setText("");
        titleText.setText("");
        titleText.getPaint().setFakeBoldText(true);
        topicTv.setText("");
        updateCollectIcon(false);
        updateLikeIcon(false);
        vIcon.setVisibility(View.GONE);
        // A max of 100 matches the percentage that progressUpdater computes from position and
        // duration.
        progressBar.setMax(100);
        shareIv.setVisibility(View.VISIBLE);
        pauseLayout.setVisibility(View.GONE);
        moreBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Fits the video into the view using the first two parts of the preview size string as width
     * and height. For example, a 1280x720 video in a 1080x1920 view is landscape, so it gets width
     * 1080 and height 720*1080/1280 = 607.
     */
    public void adjustVideoSize() {

        if (previewVlog != null) {
            String[] split = previewVlog.getSize().split("");
            try {
                Logger.debug("ssfesf", textureView.getWidth() + ":" + textureView.getHeight());
                Logger.debug("ssfesf", ScreenMetrics.screenWidth + ":" + ScreenMetrics.screenHeight);
                Logger.debug("ssfesf", DisplayUtil.dip2px(activityRef.get(), 53.0F) + ":" + activityRef.get().getResources().getDimension(R.dimen.status_bar_height));
                // A size string with fewer than two parts keeps 1x1. In a view taller than it is
                // wide, that falls into the else branch and gives a square the width of the view.
                int width = 1;
                int height = 1;
                if (split.length > 1) {
                    width = Integer.parseInt(split[0]);
                    height = Integer.parseInt(split[1]);
                }
                // A width or height of 0 means the view has no size yet. In that case the raw
                // video size is used unscaled.
                if (textureView.getWidth() > 0 && textureView.getHeight() > 0) {
                    int viewWidth = textureView.getWidth();
                    int viewHeight = textureView.getHeight();
                    if (width > height) {
                        //横屏，按照宽度自适应
                        textureView.setVideoSize(viewWidth, height * viewWidth / width);
                    } else {
                        // wPer and hPer compare the video's height-to-width ratio with the view's.
                        // For 720x1600 in 1080x1920, 2.22 > 1.78, so the video fills the height:
                        // 720*1920/1600 = 864 wide by 1920. A 720x1280 video has equal ratios,
                        // takes the else branch and gets 1080x1920.
                        float wPer = (float) height / width;
                        float hPer = (float) viewHeight / viewWidth;
                        if (wPer > hPer) {
                            //窄长型
                            textureView.setVideoSize(width * viewHeight / height, viewHeight);
                        } else {
                            //矮胖型
                            textureView.setVideoSize(viewWidth, height * viewWidth / width);
                        }
                    }

                } else {
                    textureView.setVideoSize(width, height);
                }
            } catch (Exception e) {
                e.printStackTrace();
                textureView.setVideoSize(itemWidth, itemHeight);
            }
        } else {
            textureView.setVideoSize(itemWidth, itemHeight);
        }
        textureView.setVisibility(View.VISIBLE);

    }

    public void showVideo() {
        textureView.setVisibility(View.VISIBLE);
    }

    private void applyVideoLayout() {
        // Layout params come from the base class's getLayoutParams. The aspect mode value is
        // passed straight to TextureRenderView.
        textureView.setLayoutParams(getLayoutParams());
        textureView.setVisibility(View.VISIBLE);
        textureView.setAspectRatio(0x02);
    }

    @Override
    public void setRetryListener() {

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getVlogEntity() == null) return;
                // The popup is built once and reused. Only the visibility of its entries is
                // recomputed on each tap, as the two setters below show.
                if (moreMenu == null) {
                    moreMenu = new VlogMenuPopup(activityRef.get(), new VlogMenuPopup.MenuActionListener() {
                        @Override
                        public void onDelete() {
                            if (getVlogEntity() == null) return;
                            // Built once. Later onDelete calls only show the same dialog again,
                            // with the same right-button action.
                            if (deleteDialog == null) {
                                deleteDialog = new MusicianCommonDialog(activityRef.get());
                                View deleteView = LayoutInflater.from(activityRef.get()).inflate(R.layout.dialog_delete_vlog_content, null, false);
                                deleteDialog.setCustomView(deleteView)
                                        .setRightText("")
                                        .styleRightButton()
                                        .setLeftText("")
                                        .setRightClickListener(new MusicianCommonDialog.RightClickListener() {
                                            @Override
                                            public void onClick() {
                                                getLogic().loadComments(getVlogEntity().getPid());
                                                VlogTracker.clickVlogShare(String.valueOf(previewVlog.getPid()));
                                            }
                                        });
                            }
                            deleteDialog.show();
                        }

                        @Override
                        public void onReport() {
                            if (getVlogEntity() == null) return;
                            // Reports by this item's index and the owner's user id under the vlog
                            // report type.
                            ReportHelper.report(getActivity(), getIndex(), getVlogEntity().getUser_id(), ReportHelper.TYPE_VLOG);
                        }
                    });
                }
                // Delete shows only when the preview entity's owner is the current user, and
                // report only otherwise. Both stay hidden when previewVlog is null.
                moreMenu.setDeleteVisible((previewVlog != null) && (previewVlog.getUser_id() == UserApi.getUserId()));
                moreMenu.setReportVisible((previewVlog != null) && (previewVlog.getUser_id() != UserApi.getUserId()));
                moreMenu.showBelow(moreBtn);
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progressUpdater stops rescheduling itself once the player is not playing, so
                // resuming from the play icon has to post it again.
                pauseLayout.postDelayed(progressUpdater, 500);
                playerCallback.togglePause();
            }
        });
        textureView.setSurfaceTextureListener(surfaceListener);
        backBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                getActivity().finish();
            }
        });
        commentLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showComments();
            }
        });
        // A tap anywhere on this layout goes to doubleClickHandler, which toggles pause once an
        // entity is loaded.
        doubleClickLayout.setOnClickListener(doubleClickHandler);

        shareTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Forwards to shareIv so both share controls go through the same status check and
                // dialog.
                shareIv.performClick();
            }
        });
        shareIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!checkVideoStatus()) {
                    return;
                }
                // Created once with this class as listener. The content is reset from the current
                // entity before every show.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(getActivity(), getVlogEntity(), 1006);
                    shareDialog.setShareListener(VlogDetailsViewModule.this);
                }
                shareDialog.setShareContent(getVlogEntity());
                shareDialog.show();
            }
        });

        userIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getVlogEntity() == null) return;
                // The user icon and user name both open the owner's visitor page and send the same
                // card tracking call.
                ActivityUtils.toVisitorActivity(getActivity(), getVlogEntity().getUser().getId(), null, getActivity());
                VlogTracker.clickVlogCard(String.valueOf(previewVlog.getPid()));
            }
        });
        userName.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getVlogEntity() == null) return;
                ActivityUtils.toVisitorActivity(getActivity(), getVlogEntity().getUser().getId(), null, getActivity());
                VlogTracker.clickVlogCard(String.valueOf(previewVlog.getPid()));
            }
        });
        topicTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getVlogEntity() == null) return;
                // Only the first topic in the list is used, and an empty or null list does
                // nothing.
                if (getVlogEntity().getTopic_info() != null && !getVlogEntity().getTopic_info().isEmpty()) {
                    ActivityUtils.toSubjectDetail((Context) getActivity(), String.valueOf(getVlogEntity().getTopic_info().get(0).getTopic_id()), (String) null);
                    VlogTracker.clickVlogItem(String.valueOf(getVlogEntity().getTopic_info().get(0).getTopic_id()));
                }
            }
        });
        bgmTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getVlogEntity() == null) return;
                if (getVlogEntity().getSong_info() == null) return;
                // Builds a Song from the background music's id and kind, plus the activity's page
                // path, then opens the song page.
                Song _song = new Song();
                _song.setId(getVlogEntity().getSong_info().getID());
                _song.setType(getVlogEntity().getSong_info().getSongKind());
                _song.setPlayPage(activityRef.get().buildPrePath());
                ActivityUtils.playToActivity(_song, activityRef.get());
                VlogTracker.clickVlogWithStyle(String.valueOf(_song.getId()),_song.getStrType());
            }
        });
        followTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!checkVideoStatus()) {
                    return;
                }
                if (getVlogEntity() == null) return;
                // The tag holds the follow state written by updateFollowButton. It is null until
                // that method has run, and the tap is then ignored.
                Object tag = followTv.getTag(R.id.followTv);
                if (tag == null) return;
                if (!(tag instanceof Integer)) return;
                followUser(v, getVlogEntity().getUser().getId(), (int) tag);
            }
        });
        collectionIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!checkVideoStatus()) {
                    return;
                }
                toggleCollect();
            }
        });
        likeIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!checkVideoStatus()) {
                    return;
                }
                toggleLike(false);
            }
        });

    }

    @Override
    public void onStart() {
        if (getVlogEntity() != null) {
            bindVlog(getVlogEntity(), 1);
        } else if (previewVlog != null) {
            bindVlogPreview(previewVlog);
        }
    }

    @Override
    public void onStop() {
        if (commentDialog != null) {
            EventBus.getDefault().register(commentDialog);
        }
    }

    @Override
    public void onResume() {
        if (commentDialog != null) {
            EventBus.getDefault().unregister(commentDialog);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        releaseCommentDialog();
        isDestroyed = true;
    }

    /**
     * Nulling the field after release makes the next showComments build a fresh dialog.
     */
    private void releaseCommentDialog() {
        if (commentDialog != null) {
            commentDialog.release();
            commentDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug("VlogDetailsViewModule", "startVideo");
        if (isPaused) {
            return;
        }
        if (getVlogEntity() != null) {
            playerCallback.setVideoUrl(getVlogEntity().getPlayUrl());
            requestPlayMode(0);
        } else if(startPosition>0){
            playerCallback.setVideoUrl(NotchUtils.buildMvPlayUrl(String.valueOf(getIndex())));
            requestPlayMode(0);
        }else {
            requestPlayMode(1);
        }
    }

    /**
     * Asks the logic layer for this index's detail. onLogicCallback handles load id 4 by storing
     * the returned entity and passing arg1 to bindVlog as its flag.
     */
    public void requestPlayMode(int mode) {
        getLogic().loadVlogDetail(getIndex(), mode);
    }

    @Override
    public void onPlayStart() {
        Logger.debug("VlogDetailsViewModule", "stopVideo");
        com.nineoldandroids.view.ViewHelper.setAlpha(shareLayout, 1.0f);
        com.nineoldandroids.view.ViewHelper.setAlpha(pauseLayout, 0.0f);
        pauseLayout.setVisibility(View.GONE);
        releaseCommentDialog();
    }

    public void onPrepared(SingMediaPlayer mp) {
        Logger.debug("VlogDetailsViewModule", "onPrepared");
        // Polling starts half a second after the player is prepared. onBufferStart and the play
        // icon post it the same way.
        pauseLayout.postDelayed(progressUpdater, 500);
    }

    public void onError4(SingMediaPlayer mp, int what, int extra) {
        Logger.debug("VlogDetailsViewModule", "onError");
    }

    public void onCompletion(SingMediaPlayer mp) {
        Logger.debug("VlogDetailsViewModule", "onCompletion");

    }

    public void onBufferStart(SingMediaPlayer mp) {
        Logger.debug("VlogDetailsViewModule", "onBuffStart");
        pauseLayout.postDelayed(progressUpdater, 500);
    }

    public void onBufferEnd(SingMediaPlayer mp) {
        Logger.debug("VlogDetailsViewModule", "onBuffEnd");
    }

    @Override
    public void onPlayEnd() {
        if (pauseLayout == null) return;
        pauseLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(pauseLayout, "alpha", 0, 1).setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    @Override
    public void onPrepared() {
        if (pauseLayout == null) return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(pauseLayout, "alpha", 1, 0).setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pauseLayout.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        currentUserId = UserApi.getUserId();
        if (getVlogEntity() != null && currentUserId == getVlogEntity().getUser().getId()) {
            followTv.setVisibility(View.GONE);
        }
        if (isVisible) {
            requestPlayMode(0);
        }
    }

    @Override
    public void onError() {
        onPlayEnd();
    }

    @Override
    public void onCompletion() {
        if (getVlogEntity() == null) {
            requestPlayMode(0);
        }
    }

    private final int updateIntervalMs = 1000;
    /**
     * Set by load id 22. Once true, onDestroy returns before starting anything.
     */
    private boolean isPaused = false;
    /**
     * Limits the half-way play report to once per instance.
     */
    private boolean hasReportedPlay = false;
    /**
     * Each run reads position and duration, writes the percentage and re-posts itself every 100
     * ms. This lasts while the player is playing and onPause has not run. For example, 45000 of
     * 90000 ms sets progress 50. Duration must be non-zero, since long division by zero throws
     * ArithmeticException.
     */
    private Runnable progressUpdater = new Runnable() { //定时更新进度条
        @Override
        public void run() {
            Logger.debug("VlogDetailsViewModule", "callback.isPlaying()" + playerCallback.isPlaying());
            Logger.debug("VlogDetailsViewModule", "mTextureView != null" + (textureView != null));
            if (textureView == null || !playerCallback.isPlaying()) {
                return;
            }

            if (isDestroyed) {
                return;
            }
            long position = playerCallback.getCurrentPosition();
            long duration = playerCallback.getDuration();

            long getProgress = position * 100 / duration;
            Logger.debug("VlogDetailsViewModule", "position:" + position);
            Logger.debug("VlogDetailsViewModule", "duration:" + duration);
            Logger.debug("VlogDetailsViewModule", "getProgress:" + getProgress);
            progressBar.setProgress((int) getProgress);
            textureView.postDelayed(this, 100);

            // Fires on the first tick past half of the duration, for example beyond 30000 ms of a
            // 60000 ms video. It uses the preview entity's user, not the loaded one.
            if (position > duration / 2 && previewVlog != null && previewVlog.getUser() != null && !hasReportedPlay) {
                hasReportedPlay = true;
                BackgroundSerivce.startDokiUploadTask((Context) activityRef.get(), previewVlog.getUser().getId(), DokiConstants.TYPE_VLOG_PLAY, "");
            }
        }
    };

    private boolean isDestroyed = false;

    @Override
    public void onLogicCallback(LogicResult result, int loadId) {
        switch (loadId) {
            case 4:
                // The entity must be stored before bindVlog, because bindVlog reads the comment
                // count through getVlogEntity. VlogEvent is posted after binding.
                VlogEntity vlog = (VlogEntity) result.getReturnObject();
                setVlogEntity(vlog);
                bindVlog(vlog, result.getArg1());
                EventBus.getDefault().post(new VlogEvent());
                break;
            case 5:
                int isPaused = result.getArg1();
                break;
            case 22:
                this.isPaused = true;
                break;

            case 12:
                // arg1 is the new follow state and arg2 the user id. The IntStringHolder post also
                // reaches this instance's own handler, which updates the follow button.
                int state = result.getArg1();
                int followId = result.getArg2();
                if(!TextUtils.isEmpty(result.getMessage())){
                    showToast(result.getMessage());
                }else if(state ==1){
                    showToast("");
                }
                EventBus.getDefault().post(new IntStringHolder(state, String.valueOf(followId)));
                break;
            case 14:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 16:
                // Collect result. The button was disabled in toggleCollect and is re-enabled here.
                // arg1 0 decrements and clears the icon; arg1 1 increments, and the icon was
                // already set optimistically. For example, 1 collect with arg1 0 leaves 0, which
                // shows as empty text.
                collectionIv.setEnabled(true);
                if (result.isSuccess()) {
                    int arg1 = result.getArg1();
                    if (arg1 == 0) {
                        getVlogEntity().setCollects(getVlogEntity().getCollects() - 1);
                        collectionTv.setText(String.valueOf(getVlogEntity().getCollects() > 0 ? getVlogEntity().getCollects() : ""));
                        updateCollectIcon(false);
                        showToast("");
                    } else if (arg1 == 1) {
                        getVlogEntity().setCollects(getVlogEntity().getCollects() + 1);
                        collectionTv.setText(String.valueOf(getVlogEntity().getCollects() > 0 ? getVlogEntity().getCollects() : ""));
                        showToast("");
                    }
                }
                break;
            case 17:
                collectionIv.setEnabled(true);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 38:
                // Like result, handled the same way as collect, with the like count, icon and
                // button.
                likeIv.setEnabled(true);
                if (result.isSuccess()) {
                    int arg1 = result.getArg1();
                    if (arg1 == 0) {
                        getVlogEntity().setLikes(getVlogEntity().getLikes() - 1);
                        likeTv.setText(String.valueOf(getVlogEntity().getLikes() > 0 ? getVlogEntity().getLikes() : ""));
                        updateLikeIcon(false);
                        showToast("");
                    } else if (arg1 == 1) {
                        getVlogEntity().setLikes(getVlogEntity().getLikes() + 1);
                        likeTv.setText(String.valueOf(getVlogEntity().getLikes() > 0 ? getVlogEntity().getLikes() : ""));
                        showToast("");
                    }
                }
                break;
            case 37:
                likeIv.setEnabled(true);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 10:
                // The result maps user-id strings to objects whose boolean flag becomes 1 or 0 for
                // updateFollowButton.
                JSONObject returnObject = (JSONObject) result.getReturnObject();
                VlogEntity vlogEntity = getVlogEntity();
                if (vlogEntity == null || returnObject == null) return;
                int userId = vlogEntity.getUser().getId();
                int isFollow = returnObject.optJSONObject(String.valueOf(userId)).optBoolean("") ? 1 : 0;
                updateFollowButton(isFollow, userId);
                break;
            case 40:
                // Delete succeeded: the pid is broadcast in a VlogPositionEvent and the activity
                // is closed.
                showToast("");
                EventBus.getDefault().post(new VlogPositionEvent(getVlogEntity().getPid()));
                activityRef.get().finish();
                break;
            case 39:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
        }
    }

    private void bindVlog(VlogEntity vlog, int isPaused) {
        // Fills every view from a loaded entity. Only isPaused == 1 pushes the play URL. The
        // comment line reads getVlogEntity() rather than vlog, so the entity must already be
        // stored, as both callers ensure.
        adjustVideoSize();
        if (isPaused == 1) {
            playerCallback.setVideoUrl(vlog.getPlayUrl());
        }
        if (vlog.getUser() != null) {
            userIcon.setImageURI(ToolUtils.getPhoto(vlog.getUser().getPhoto(), 100, 100));
            userName.setText(vlog.getUser().getName());
            HonorPicLoader.loadHonorPic(vlog.getUser().getBigv(), vIcon);
            updateFollowButton(vlog.getUser().getIsFollow(), vlog.getUser().getId());
        }
        if (vlog.getSong_info() != null) {
            bgmTv.setVisibility(View.VISIBLE);
            // Text is the song name, plus a dash and the singer's name when a singer is present. A
            // null song_info hides the view and clears its text.
            StringBuilder builder = new StringBuilder(vlog.getSong_info().getSongName());
            if (vlog.getSong_info().getUser() != null) {
                builder.append("-");
                builder.append(vlog.getSong_info().getUser().getName());
                builder.append("    ");//留出空格用于marquee
            }
            bgmTv.setText(builder.toString());
            bgmTv.setSelected(true);

        } else {
            bgmTv.setVisibility(View.GONE);
            bgmTv.setText("");
        }
        memoTv.setText(vlog.getIntro());
        // Shows a sentence containing the formatted comment count when there are comments, and a
        // fixed prompt otherwise. The CommentSuccess handler builds the same text.
        commentTv.setText(getVlogEntity().getComments() > 0 ? String.format("\u6709%s\u6761\u8bc4\u8bba\uff0c\u4f60\u4e5f\u6765\u8bf4\u8bf4\u60f3\u6cd5\u5457~", ToolUtils.getFormatNumber(getVlogEntity().getComments())) : "\u4f60\u4e5f\u6765\u8bf4\u8bf4\u60f3\u6cd5\u5457~");
        collectionTv.setText(vlog.getCollects() > 0 ? ToolUtils.getFormatNumber(vlog.getCollects()) : "");
        likeTv.setText(vlog.getLikes() > 0 ? ToolUtils.getFormatNumber(vlog.getLikes()) : "");

        titleText.setText(vlog.getTitle());
        if (vlog.getTopic_info() != null && vlog.getTopic_info().size() > 0) {
            topicTv.setVisibility(View.VISIBLE);
            topicTv.setText(String.format("", vlog.getTopic_info().get(0).getTopic_name()));
        } else {
            topicTv.setText("");
            topicTv.setVisibility(View.GONE);
        }
        // Icon state comes from the server flags, where only 1 counts as collected or liked. The
        // icons' tags then drive isCollected and isLiked.
        if (vlog.getIs_collect() == 1) {
            updateCollectIcon(true);
        } else {
            updateCollectIcon(false);
        }
        if (vlog.getIs_like() == 1) {
            updateLikeIcon(true);
        } else {
            updateLikeIcon(false);
        }
    }

    private void bindVlogPreview(VlogEntity vlogEntity) {
        // The layout is applied at once. Sizing waits 500 ms so textureView can be measured and
        // adjustVideoSize can take its fitting branch. Unlike bindVlog, this sets no play URL and
        // no follow button, and shows a bare comment count.
        applyVideoLayout();
        textureView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustVideoSize();
            }
        }, 500);
        User user = vlogEntity.getUser();
        if (user != null) {
            userIcon.setImageURI(ToolUtils.getPhoto(user.getPhoto(), 100, 100));
            userName.setText(user.getName());
            HonorPicLoader.loadHonorPic(user.getBigv(), vIcon);
        }
        memoTv.setText(vlogEntity.getIntro());
        commentTv.setText(vlogEntity.getComments() > 0 ? ToolUtils.getFormatNumber(vlogEntity.getComments()) : "");
        collectionTv.setText(vlogEntity.getCollects() > 0 ? ToolUtils.getFormatNumber(vlogEntity.getCollects()) : "");
        likeTv.setText(vlogEntity.getLikes() > 0 ? ToolUtils.getFormatNumber(vlogEntity.getLikes()) : "");

        titleText.setText(vlogEntity.getTitle());
        if (vlogEntity.getTopic_info() != null && vlogEntity.getTopic_info().size() > 0) {
            topicTv.setVisibility(View.VISIBLE);
            topicTv.setText(String.format("", vlogEntity.getTopic_info().get(0).getTopic_name()));
        } else {
            topicTv.setText("");
            topicTv.setVisibility(View.GONE);
        }
        if (vlogEntity.getIs_collect() == 1) {
            updateCollectIcon(true);
        } else {
            updateCollectIcon(false);
        }
        if (vlogEntity.getIs_like() == 1) {
            updateLikeIcon(true);
        } else {
            updateLikeIcon(false);
        }
    }

    public void onEventMainThread(CommentSuccess commentSuccess) {

        if (getVlogEntity() == null) {
            return;
        }
        if (getIndex() != commentSuccess.mvId) {
            return;
        }
        switch (commentSuccess.type) {
            case 1:
                getVlogEntity().setComments(getVlogEntity().getComments() + 1);
                break;
            case 2:
                getVlogEntity().setComments(getVlogEntity().getComments() - 1);
                break;

        }
        commentTv.setText(getVlogEntity().getComments() > 0 ? String.format("\u6709%s\u6761\u8bc4\u8bba\uff0c\u4f60\u4e5f\u6765\u8bf4\u8bf4\u60f3\u6cd5\u5457~", ToolUtils.getFormatNumber(getVlogEntity().getComments())) : "\u4f60\u4e5f\u6765\u8bf4\u8bf4\u60f3\u6cd5\u5457~");

    }
    public void onEventMainThread(IntStringHolder holder) {
        // message carries a user id and code carries the follow state. Only the owner of the
        // current vlog is updated, and a non-numeric message is logged and ignored.
        if (holder != null && !TextUtils.isEmpty(holder.message)) {
            if (getVlogEntity() == null) return;
            if (getVlogEntity().getUser() == null) return;
            try {
                int userId = Integer.parseInt(holder.message);
                int id = getVlogEntity().getUser().getId();
                if (userId == id) {
                    updateFollowButton(holder.code, id);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    private void followUser(View target, int userId, int followState) {
        // Logged-out users are sent to login, and one's own id is ignored. The tapped view is held
        // off by disableTemporarily. State 1 calls loadUserStats, 0 calls loadUserInfo, and any
        // other value does nothing.
        if (!MyApplication.getInstance().isLogin) {
            gotoLogin();
            return;
        }
        if (userId == currentUserId) return;
        doubleClickHandler.disableTemporarily(target);
        if (followState == 1) {
            getLogic().loadUserStats(userId);
        } else if (followState == 0) {
            getLogic().loadUserInfo(userId);
        }
    }

    private void gotoLogin() {
        // toLogin runs only when the activity is a SingBaseCompatActivity.
        if (getActivity() instanceof SingBaseCompatActivity) {
            getActivity().toLogin();
        }
    }

    private void toggleLike(boolean shouldAnnounce) {
        // Liking is optimistic: the button is disabled, the icon is set and animated before the
        // result arrives, and load id 38 or 37 re-enables it. Un-liking is sent only when
        // shouldAnnounce is false. Its icon flips back only when the result arrives with arg1 0.
        if (!MyApplication.getInstance().isLogin) {
            gotoLogin();
            return;
        }
        if (getVlogEntity() == null) return;
        if (!isLiked()) {
            likeIv.setEnabled(false);
            getLogic().toggleLike(String.valueOf(getIndex()), 1);
            updateLikeIcon(true);
            animateLike();
        } else {
            if (!shouldAnnounce) {
                getLogic().toggleLike(String.valueOf(getIndex()), 0);
            }
        }
    }

    private void toggleCollect() {
        // Same flow as toggleLike. Un-collecting does not disable the button and only sends the
        // request; the icon is cleared when the result arrives with arg1 0.
        if (!MyApplication.getInstance().isLogin) {
            gotoLogin();
            return;
        }
        if (getVlogEntity() == null) {
            return;
        }
        if (!isCollected()) {
            collectionIv.setEnabled(false);
            getLogic().toggleCollect(String.valueOf(getIndex()), 1);
            updateCollectIcon(true);
            animateCollect();
        } else {
            getLogic().toggleCollect(String.valueOf(getIndex()), 0);
        }
    }

    private void animateCollect() {
        // Squeezes the icon to 30 percent and back on both axes over 300 ms, with ease-in-out
        // timing. animateLike does the same for the like icon.
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(collectionIv, "scaleX", 1f, 0.3f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(collectionIv, "scaleY", 1f, 0.3f, 1f);
        animatorX.setDuration(300);
        animatorY.setDuration(300);
        set.playTogether(animatorX, animatorY);
        set.start();
    }

    private void animateLike() {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(likeIv, "scaleX", 1f, 0.3f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(likeIv, "scaleY", 1f, 0.3f, 1f);
        animatorX.setDuration(300);
        animatorY.setDuration(300);
        set.playTogether(animatorX, animatorY);
        set.start();
    }

    

    /**
     * Forwards a grid item's follow change to followUser, which applies the same login and self
     * checks.
     */
    private GridsLayout.OnGridItemChangeListener gridClickListener = new GridsLayout.OnGridItemChangeListener() {

        @Override
        public void onItemChanged(View v, int uId1, int isFollow) {
            followUser(v, uId1, isFollow);
        }
    };

    private void updateFollowButton(int isFollow, int uId) {
        // The button is hidden only for a logged-in user viewing their own vlog. Otherwise the tag
        // records the state for the click handler.
        if (MyApplication.getInstance().isLogin&&uId==currentUserId) {
            followTv.setVisibility(View.GONE);
            return;
        }
        followTv.setVisibility(View.VISIBLE);
        followTv.setTag(R.id.followTv, isFollow);
        if (isFollow == 1) {

            Drawable nomalDra = SkinManager.getInstance().getDrawable(R.drawable.followed_6990);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first. The followed icon sits on top, and the add icon sits on the left.
            nomalDra.setBounds(0, 0, nomalDra.getMinimumWidth(), nomalDra.getMinimumHeight());
            followTv.setCompoundDrawables(null, nomalDra, null, null);

            followTv.setBackgroundResource(R.drawable.video_user_un_foucs_bg);
            followTv.setText("");
        } else {

            Drawable nomalDra = SkinManager.getInstance().getDrawable(R.drawable.add_6990);
            nomalDra.setBounds(0, 0, nomalDra.getMinimumWidth(), nomalDra.getMinimumHeight());
            followTv.setCompoundDrawables(nomalDra, null, null, null);
            followTv.setBackgroundResource(R.drawable.video_user_foucs_bg);
            followTv.setText("");
        }
    }

    public boolean isControlsVisible() {
        // Reports whether the pause overlay is showing. It is false before bindViews, while
        // pauseLayout is still null.
        if (pauseLayout == null) return false;

        return pauseLayout.getVisibility() == View.VISIBLE;
    }

    private void hideCoverMask() {
        coverMaskView.setVisibility(View.VISIBLE);
    }


    private boolean checkVideoStatus() {
        // Gates share, follow, collect, like and comments. A null entity blocks silently. Statuses
        // -1, 0, 2 and 3 each block with their own toast, while 1 and any other value pass.
        if (getVlogEntity() == null) {
            return false;
        }
        int status = getVlogEntity().getStatus();
        switch (status) {
            case -1:
                showToast("\u89c6\u9891\u5ba1\u6838\u4e0d\u901a\u8fc7\uff0c\u6682\u65f6\u4e0d\u80fd\u64cd\u4f5c\u54e6");
                return false;
            case 0:
                showToast("\u89c6\u9891\u5ba1\u6838\u4e2d\uff0c\u6682\u65f6\u4e0d\u80fd\u64cd\u4f5c\u54e6");
                return false;
            case 2:
                showToast("\u89c6\u9891\u5df2\u5220\u9664\uff0c\u6682\u65f6\u4e0d\u80fd\u64cd\u4f5c\u54e6");
                return false;
            case 3:
                showToast("\u89c6\u9891\u5df2\u4e0b\u67b6\uff0c\u6682\u65f6\u4e0d\u80fd\u64cd\u4f5c\u54e6");
                return false;
            case 1:
                return true;
        }
        return true;
    }

    private void updateCollectIcon(boolean isCollected) {
        // The Boolean tag is the source of truth that isCollected reads back. The color filter is
        // cleared only when switching to the collected image.
        collectionIv.setTag(R.id.collectionIv, isCollected);
        if (isCollected) {
            collectionIv.clearColorFilter();
            collectionIv.setImageResource(R.drawable.vlog_collected_6990);
        } else {

            collectionIv.setImageResource(R.drawable.vlog_collect_6990);
        }
    }

    private void updateLikeIcon(boolean isLike) {
        // The Boolean tag is what isLiked reads to choose between sending a like or an un-like.
        likeIv.setTag(R.id.likeIv, isLike);
        if (isLike) {

            likeIv.setImageResource(R.drawable.liked_vlog_6990);
        } else {

            likeIv.setImageResource(R.drawable.like_vlog_6990);
        }
    }

    public void openCommentsIfReady() {
        // commentLayout is non-null only after bindViews, so this call does nothing earlier.
        if (commentLayout != null) {
            showComments();
        }
    }

    private void showComments() {
        // A new dialog is built every time. An existing one is dismissed and unregistered from
        // EventBus before being replaced. Tracking uses previewVlog's pid.
        if (getVlogEntity() == null) return;
        if (!checkVideoStatus()) {
            return;
        }

        if (commentDialog == null) {
            commentDialog = new VlogCommentDialog(getActivity(), getVlogEntity(),getVlogEntity().getUser(), getActivity());
        } else {
            commentDialog.dismiss();
            EventBus.getDefault().unregister(commentDialog);
            commentDialog = new VlogCommentDialog(getActivity(), getVlogEntity(),getVlogEntity().getUser(), getActivity());
        }
        commentDialog.show();
        VlogTracker.exposeVlogItem(String.valueOf(previewVlog.getPid()));
    }

    private boolean isCollected() {
        // A missing or non-Boolean tag counts as not collected. isLiked uses the same rule.
        Object tag = collectionIv.getTag(R.id.collectionIv);
        if (tag == null || !(tag instanceof Boolean)) return false;
        return (boolean) tag;
    }

    private boolean isLiked() {
        Object tag = likeIv.getTag(R.id.likeIv);
        if (tag == null || !(tag instanceof Boolean)) return false;
        return (boolean) tag;
    }

    @Override
    public void onStart(int shareType) {
        Logger.debug("shareVlog", "onStart");
    }

    @Override
    public void onError(int shareType, ShareError shareError) {
        Logger.debug("shareVlog", "onError");
    }

    @Override
    public void onComplete(int shareType, ShareCompleteInfo shareCompleteInfo) {
        Logger.debug("shareVlog", "onComplete");
        if (getVlogEntity() != null) {
            getVlogEntity().setShares(getVlogEntity().getShares() + 1);
        }
    }

    @Override
    public void onCancel(int shareType, ShareCancel shareCancel) {
        Logger.debug("shareVlog", "onCancel");
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onLoadingStateChanged(boolean isLoading) {

    }

    /**
     * Shared by the tap layout and followUser, which uses its disableTemporarily. Its base class's
     * click handling runs before the pause toggle.
     */
    private DebounceClickListener doubleClickHandler = new DebounceClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            if (getVlogEntity() == null) return;
            playerCallback.togglePause();
        }
    };

    /**
     * Implemented by the host that owns the player. This class only queries state and requests
     * toggles or URLs through it.
     */
    public interface PlayerCallback {

        boolean isPlaying();

        boolean togglePause();

        void setVideoUrl(String url);

        long getCurrentPosition();

        long getDuration();
    }
}
