/*
 * Binds one recorded video's detail (author, counts, title, topic and the co-shooting grid of
 * other shooters) into a screen of views, turns taps into presenter requests, and applies the
 * presenter's answers in onLogicCallback. bindViews must run first, because nearly every other
 * method dereferences the view fields it fills, and onSetup then resets the labels and progress
 * ranges. Like, collect and follow state live in view tags and in the shared detail entity, so a
 * click handler, a callback branch and an EventBus event can all change the same icon. A pause
 * overlay with a seek bar and a full-screen mode move the info layers in and out, and hasStarted
 * and fullScreen decide what they restore.
 */
package com.dalvotix.client.videorecord.loadstate;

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
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share.callback.ShareCallback;
import com.zaltatro.common.share.callback.ShareCancelInfo;
import com.zaltatro.common.share.callback.ShareChannelCallback;
import com.zaltatro.common.share.callback.ShareChannelResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.coolshot.util.DimenUtils;
import com.zaltatro.coolshot.util.ScreenUtil;
import com.zaltatro.coolshot.maven.mv.entity.PortUser;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.live.event.FollowEvent;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.mv.comment.NotchUtils;
import com.dalvotix.client.play.widget.PlayProgressBar;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.data.VideoRecordApi;
import com.dalvotix.client.videorecord.entity.CommentSuccess;
import com.dalvotix.client.videorecord.entity.ShareEvent;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.stats.ReportEvents;
import com.dalvotix.client.videorecord.ui.CommentDialog;
import com.dalvotix.client.videorecord.ui.VideoRecordPlayerActivity;
import com.dalvotix.client.videorecord.util.DebounceClickListener;
import com.dalvotix.client.videorecord.util.NumberToChinese;
import com.dalvotix.client.videorecord.util.VideoRecordManager;
import com.dalvotix.client.videorecord.widget.DoubleClickLayout;
import com.dalvotix.client.videorecord.widget.GridsLayout;
import com.dalvotix.client.videorecord.widget.LoveLayout;
import com.dalvotix.client.videorecord.widget.TextureRenderView;
import com.dalvotix.client.videorecord.widget.view.ViewPortItem;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.PlaySeekBar;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the listener for the pause overlay's seek bar and as the share dialog's callback, which
 * raises the share count when a share completes.
 */
public class VideoRecordDetailView extends BaseVideoModule<VideoRecordApi> implements SeekBar.OnSeekBarChangeListener,
        ShareCallback {

    private TextureRenderView textureView;
    private ImageView backButton;
    private TextView recordStartView;
    private TextView recordStartPauseView;
    private RelativeLayout inspirationLayout;
    private View coverMaskView;
    private TextView titleText;
    private TextView topicText;
    private TextView allUserText;
    private RelativeLayout userLayout;
    private FrescoDraweeView userIcon;
    private ImageView userVipIcon;
    private TextView userNameText;
    private TextView followText;
    private RelativeLayout shareLayout;
    private ImageView collectionIcon;
    private TextView collectionText;
    private ImageView likeIcon;
    private TextView likeText;
    private ImageView shareIcon;
    private TextView shareText;
    private TextView commentText;
    private View commentLayout;
    /**
     * Lighter list entity that onShow binds only when no detail has been loaded yet.
     */
    private VideoRecordEntity entity;
    /**
     * True only while the seek bar reports a user drag. Together with seekPosition it decides
     * whether onStopTrackingTouch issues a seek.
     */
    private boolean seeking = false;
    /**
     * Target position in milliseconds computed during a drag. The value -1 means no seek is
     * pending, and it is reset to -1 after every touch ends.
     */
    private long seekPosition = -1;
    private View pauseLayout;
    private View pauseCoverView;
    private ImageView playIcon;
    private TextView pauseCurrentText;
    private PlayProgressBar pauseProgressBar;
    private PlaySeekBar pauseSeekBar;
    private TextView pauseDurationText;
    private GridsLayout gridsLayout;
    /**
     * Full scale of both pause progress views. updateProgress and onProgressChanged use the
     * literal 1000 for the same scale, so all three must change together.
     */
    private final int maxProgress = 1000;
    private TextView fullscreenTv;
    /**
     * Becomes true on callback type 22 and never goes back. After that, setControlsVisibility and
     * setFullScreen2 no longer make inspirationLayout visible.
     */
    private boolean hasStarted = false;
    private int maxVideoWidth;
    private PlayerControl playerControl;
    private DoubleClickLayout doubleClickLayout;
    private LoveLayout loveLayout;
    private TextureView.SurfaceTextureListener surfaceListener;
    /**
     * Mirrors the last value passed to setFullScreen2. The toggle, collapse and click paths branch
     * on it through isFullScreen.
     */
    private boolean fullScreen = false;
    /**
     * Created on the first share tap and reused afterwards. Only its share data is refreshed
     * before each show.
     */
    private ShareDialog shareDialog;
    private RelativeLayout titleLayout;
    private View contentLayout;
    /**
     * Current user's id, compared against author and shooter ids to hide self-follow. It is
     * refreshed in onChatVisibilityChanged because login state can change while the view lives.
     */
    private int myUserId;
    /**
     * Comment dialog built lazily by showShareDialog. It keeps the author it was built with until
     * releasePopup drops it on reset or destroy.
     */
    private CommentDialog popupWindow;

    /**
     * Keeps the player bridge and surface listener for later wiring. It also registers with
     * EventBus, so this instance receives FollowEvent and CommentSuccess until onDestroy
     * unregisters it.
     */
    public VideoRecordDetailView(SingBaseCompatActivity activity, VideoRecordApi presenter, int textureWidth,
                                 int textureHeight, PlayerControl playerControl, TextureView.SurfaceTextureListener surfaceListener) {
        super(activity, presenter, textureWidth, textureHeight);
        this.playerControl = playerControl;
        this.surfaceListener = surfaceListener;
        // Screen width minus 2 dp in pixels. For example, a 1080 px wide screen at density 3 gives
        // 1080 - 6 = 1074.
        maxVideoWidth = ScreenUtil.getScreenWidth() - DimenUtils.dip2px(2.0F);
        EventBus.getDefault().register(this);
        myUserId = UserApi.getUserId();
    }

    public void setEntity(VideoRecordEntity entity) {
        this.entity = entity;
    }

    public TextureRenderView getTextureView() {
        return textureView;
    }

    /**
     * Only tested for being above zero in onLoad, where it picks the branch that builds a play URL
     * from the source type.
     */
    private long mvId;

    public void setMvId(long mvId) {
        this.mvId = mvId;
    }

    @Override
    public void onInit() {

    }

    /**
     * Looks up every view once. All other methods assume this has already run, since they use the
     * fields without null checks. The pause controls are found inside pauseLayout, so that layout
     * must contain them.
     */
    @Override
    public void bindViews(View root) {
        textureView = (TextureRenderView) root.findViewById(R.id.mTextureView);
        titleLayout = (RelativeLayout) root.findViewById(R.id.titleLayout);
        backButton = (ImageView) root.findViewById(R.id.back_btn);
        recordStartView = (TextView) root.findViewById(R.id.record_start);
        recordStartPauseView = (TextView) root.findViewById(R.id.record_start_pause);
        titleText = (TextView) root.findViewById(R.id.titleTv);
        userLayout = (RelativeLayout) root.findViewById(R.id.userLayout);
        userIcon = (FrescoDraweeView) root.findViewById(R.id.user_icon);
        userVipIcon = (ImageView) root.findViewById(R.id.user_v);
        userNameText = (TextView) root.findViewById(R.id.userName);
        followText = (TextView) root.findViewById(R.id.followTv);
        topicText = (TextView) root.findViewById(R.id.topicTv);
        shareLayout = (RelativeLayout) root.findViewById(R.id.share_layout);
        collectionIcon = (ImageView) root.findViewById(R.id.collectionIv);
        collectionText = (TextView) root.findViewById(R.id.collectionTv);
        likeIcon = (ImageView) root.findViewById(R.id.likeIv);
        likeText = (TextView) root.findViewById(R.id.likeTv);
        shareIcon = (ImageView) root.findViewById(R.id.shareIv);
        shareText = (TextView) root.findViewById(R.id.shareTv);
        commentText = (TextView) root.findViewById(R.id.commentTv);
        commentLayout = root.findViewById(R.id.commentLayout);
        loveLayout = (LoveLayout) root.findViewById(R.id.mLoveLayout);
        allUserText = (TextView) root.findViewById(R.id.allUserTv);
        inspirationLayout = (RelativeLayout) root.findViewById(R.id.inspirationLayout);
        coverMaskView = root.findViewById(R.id.coverMaskView);
        doubleClickLayout = (DoubleClickLayout) root.findViewById(R.id.doubleClickLayout);
        contentLayout = root.findViewById(R.id.contentLayout);


        pauseLayout = root.findViewById(R.id.pauseLayout);
        pauseCoverView = pauseLayout.findViewById(R.id.pauseCoverView);
        playIcon = (ImageView) pauseLayout.findViewById(R.id.playIcon);
        pauseCurrentText = (TextView) pauseLayout.findViewById(R.id.pause_current);
        pauseProgressBar = (PlayProgressBar) pauseLayout.findViewById(R.id.pause_progress_bar);
        pauseSeekBar = (PlaySeekBar) pauseLayout.findViewById(R.id.pause_starter_seekbar);
        pauseDurationText = (TextView) pauseLayout.findViewById(R.id.pause_duration);
        fullscreenTv = (TextView) pauseLayout.findViewById(R.id.fullscreenTv);
        gridsLayout = (GridsLayout) pauseLayout.findViewById(R.id.gridLayout);
        // Runs last because it recolours and repositions views found above, and it casts the
        // record button's background to GradientDrawable.
        applyTheme();
    }

    /**
     * Puts the views into a neutral state before any data arrives. Counts show their placeholder
     * labels, the like and collect icons show the unset look (which also writes false into their
     * tags), and both progress views get the 0..1000 range.
     */
    @Override
    public void onSetup() {
        updateTextureLayout();
        userNameText.setText("");
        commentText.setText("评论");
        collectionText.setText("收藏");
        likeText.setText("点赞");
        shareText.setText("分享");
        titleText.setText("");
        titleText.getPaint().setFakeBoldText(true);
        topicText.setText("");
        allUserText.setText("");
        updateCollectIcon(false);
        updateLikeIcon(false);
        userVipIcon.setVisibility(View.GONE);

        // Without this listener the pause seek bar would move visually but never trigger a seek.
        pauseSeekBar.setOnSeekBarChangeListener(this);
        pauseSeekBar.setMax(maxProgress);
        pauseProgressBar.setMax(maxProgress);

        shareIcon.setVisibility(View.VISIBLE);
        // Kept invisible until onExpand shows the pause overlay together with this second join
        // button.
        recordStartPauseView.setVisibility(View.INVISIBLE);
        updateBackground();
    }

    /**
     * Position 1 gets a black content background and every other position the skin colour. It is
     * called on setup and again when leaving full screen, because entering full screen forces
     * black.
     */
    private void updateBackground() {
        if (getPosition() == 1) {
            contentLayout.setBackgroundColor(getColor(R.color.black));
        } else {
            contentLayout.setBackgroundColor(getColor(R.color.b_color_c4));
        }
    }

    /**
     * Sizes the texture view from the base layout params and the main/sub video sizes. At position
     * 1 with both sizes still zero it applies aspect setting 6, and at position 2 always 7. Other
     * positions rely only on the video size.
     */
    private void updateTextureLayout() {
        textureView.setLayoutParams(getLayoutParams());
        textureView.setVideoSize(mainSize, subSize);
        if (getPosition() == 1 && mainSize == 0 && subSize == 0) {
            textureView.setAspectRatio(6);
        } else if (getPosition() == 2) {
            textureView.setAspectRatio(7);
        }
    }

    /**
     * Converts each ViewPort into a ViewPortItem that carries the template id, the record id and
     * the whole grid list. It assumes the detail and its template info are non-null, which
     * refreshPauseViews checks before calling.
     */
    public void setGrid(ArrayList<ViewPort> grid) {
        if (grid == null || grid == null || grid.size() <= 0) {
            return;
        }
        int size = grid.size();
        ArrayList<ViewPortItem> list = new ArrayList<ViewPortItem>();
        for (int i = 0; i < size; i++) {
            ViewPort v = grid.get(i);
            list.add(new ViewPortItem(v, getRecordDetail().getTpl_info().tpl_id, getRecordDetail().getId(), grid));
        }
        // With only one viewport the grid layout is not given new data, so whatever it held before
        // stays on screen.
        if (list.size() > 1) {
            gridsLayout.setData(width, height, list, gridClickListener,
                    getRecordDetail().getShoottogether(), getRecordDetail().getStatus());
        }

    }

    /**
     * Attaches the surface listener and every click handler. Nothing in this method pauses
     * playback. Handlers read getRecordDetail() at click time, so they see whatever detail is
     * loaded then.
     */
    @Override
    public void onPause() {
        textureView.setSurfaceTextureListener(surfaceListener);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                getActivity().finish();
            }
        });
        // Tapping the comment area opens the CommentDialog through showShareDialog, after
        // reporting the event.
        commentLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ReportEvents.reportVideoDetailComment();
                showShareDialog();
            }
        });
        // Single taps go to the shared debounced listener. A double tap drops a heart at the touch
        // point and likes the video, but passing true means a double tap never removes an existing
        // like.
        doubleClickLayout.setOnClickListener(clickListener);
        doubleClickLayout.setOnDoubleClickListener(new DoubleClickLayout.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v, MotionEvent event) {
                if (!checkStatusAllowed()) return;
                loveLayout.addLove(event);
                toggleLike(true);
            }
        });
        recordStartView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onJoinClick();
            }
        });
        recordStartPauseView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onJoinClick();
            }
        });
        // Requires a loaded detail and a ready player. It briefly disables itself, asks the
        // presenter for follow states of the shooters and the author, and hides the grid.
        // onCollapse shows the grid again.
        allUserText.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onDebounceClick(View v) {
                if (getRecordDetail() == null || !playerControl.isReady()) {
                    return;
                }
                clickListener.disableTemporarily(v);
                reportFollowers();
                if (gridsLayout != null) {
                    gridsLayout.setGridsShown(false);
                }
            }
        });


        // Forwards to the icon so the text and the icon share one share path and one status check.
        shareText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                shareIcon.performClick();
            }
        });
        shareIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!checkStatusAllowed()) return;
                // The first tap builds the dialog with share type 1004 and registers this view as
                // its callback. Later taps reuse it with fresh data.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(getActivity(), getRecordDetail(), 1004);
                    shareDialog.setShareCallback(VideoRecordDetailView.this);
                }
                shareDialog.setShareData(getRecordDetail());
                shareDialog.show();
            }
        });
        // Opens the author's visitor page, and userNameText below does the same. Both report the
        // same portrait event.
        userIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getRecordDetail() == null) return;
                ReportEvents.reportVideoDetailPortrait();
                ActivityUtils.toVisitorActivity(getActivity(), getRecordDetail().getUser().getId(),
                        null, getActivity());
            }
        });
        userNameText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getRecordDetail() == null) return;
                ReportEvents.reportVideoDetailPortrait();
                ActivityUtils.toVisitorActivity(getActivity(), getRecordDetail().getUser().getId(),
                        null, getActivity());
            }
        });
        topicText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A topic id of zero or less means there is no topic, so the tap is ignored.
                if (getRecordDetail() == null || getRecordDetail().getTopic_id() <= 0) {
                    return;
                }
                ReportEvents.reportVideoDetailTopic();
                ActivityUtils.toSubjectDetail((Context) getActivity(), String.valueOf(getRecordDetail().getTopic_id()),
                        (String) null);
            }
        });
        // The follow state comes from the tag written by updateFollowButton, where 1 means
        // followed and 0 means not. Before any bind the tag is absent and the tap does nothing.
        // The report fires after the status check but before the null checks.
        followText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!checkStatusAllowed()) return;
                ReportEvents.reportVideoDetailFollow();
                if (getRecordDetail() == null) return;
                Object tag = followText.getTag(R.id.followTv);
                if (tag == null || !(tag instanceof Integer)) {
                    return;
                }
                onGridFollow(view, getRecordDetail().getUser().getId(), (int) tag);
            }
        });
        // Here, and on the like icon, the event is reported before the status check, so blocked
        // taps are still reported.
        collectionIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ReportEvents.reportVideoDetailCollect();
                if (!checkStatusAllowed()) return;
                toggleCollect();
            }
        });
        likeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ReportEvents.reportVideoDetailLike();
                if (!checkStatusAllowed()) return;
                toggleLike(false);
            }
        });

        // Leaves full screen if already in it. Otherwise it first runs the shared debounce, which
        // briefly disables the join, user-list and full-screen buttons, and then enters full
        // screen.
        fullscreenTv.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!checkStatusAllowed()) return;
                if (isFullScreen()) {
                    setFullScreen2(false);
                } else {
                    clickListener.onDebounceClick(view);
                    setFullScreen2(true);
                }
            }
        });

    }

    /**
     * Shared debounced tap handler. In full screen a tap exits. Otherwise, once the player is
     * ready, it briefly disables the buttons that could start another action. Its
     * disableTemporarily is also reused by other handlers to block double taps.
     */
    private DebounceClickListener clickListener = new DebounceClickListener() {
        @Override
        public void onDebounceClick(View v) {
            super.onDebounceClick(v);
            if (getRecordDetail() == null) {
                return;
            }
            if (isFullScreen()) {
                setFullScreen2(false);
            } else {
                if (!playerControl.isReady()) {
                    return;
                }
                disableTemporarily(allUserText);
                disableTemporarily(recordStartView);
                disableTemporarily(recordStartPauseView);
                if (fullscreenTv != null) {
                    disableTemporarily(fullscreenTv);
                }
            }
        }
    };
    /**
     * Routes follow taps inside the grid to the same follow logic as the author's follow button.
     */
    private GridsLayout.GridFollowListener gridClickListener = new GridsLayout.GridFollowListener() {
        @Override
        public void onGridFollow(View v, int userId, int follow) {
            VideoRecordDetailView.this.onGridFollow(v, userId, follow);
        }
    };

    /**
     * A loaded detail wins over the list entity. Binding the detail with action 1 also passes its
     * video URL to the player bridge.
     */
    @Override
    public void onShow() {
        if (getRecordDetail() != null) {
            bindDetail(getRecordDetail(), 1);
        } else if (entity != null) {
            bindEntity(entity);
        }
    }

    @Override
    public void onScrollToLatest() {
        if (textureView != null) {
        }
    }

    @Override
    public void onPauseScroll() {

    }

    /**
     * Must run so that EventBus stops delivering events to this instance. It also releases the
     * comment dialog.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        releasePopup();
    }

    private void releasePopup() {
        if (popupWindow != null) {
            popupWindow.release();
            popupWindow = null;
        }
    }

    /**
     * Runs only until playback has started (callback 22). With a detail it passes that detail's
     * URL to the player bridge. With only an mvId it passes a URL built from the source type. Both
     * of these load with action 0, and the remaining case loads with action 1.
     */
    @Override
    public void onLoad() {
        if (!hasStarted) {
            if (getRecordDetail() != null) {
                playerControl.showToast(getRecordDetail().getMv_url());
                loadData(0);
            } else if (mvId > 0) {
                playerControl.showToast(NotchUtils.buildMvPlayUrl(String.valueOf(getSourceType())));
                loadData(0);
            } else {
                loadData(1);
            }
        }
    }

    /**
     * The detail comes back in onLogicCallback type 4, and bindDetail receives the result's arg1
     * as its action.
     */
    public void loadData(int action) {
        getPresenter().loadDetail(getSourceType(), action);
    }

    /**
     * Returns the module to its initial look. Info layers become visible and opaque, the pause
     * overlay and its join button are hidden and transparent, full screen is left, and the comment
     * dialog is dropped so the next show rebuilds it.
     */
    @Override
    public void onReset() {
        setControlsVisibility(View.VISIBLE);
        com.nineoldandroids.view.ViewHelper.setAlpha(inspirationLayout, 1.0F);
        com.nineoldandroids.view.ViewHelper.setAlpha(userLayout, 1.0F);
        com.nineoldandroids.view.ViewHelper.setAlpha(shareLayout, 1.0F);
        if (getPosition() == 1) {
            com.nineoldandroids.view.ViewHelper.setAlpha(coverMaskView, 1.0F);
        }
        com.nineoldandroids.view.ViewHelper.setAlpha(pauseLayout, 0.0F);
        com.nineoldandroids.view.ViewHelper.setAlpha(recordStartPauseView, 0.0F);
        pauseLayout.setVisibility(View.GONE);
        recordStartPauseView.setVisibility(View.GONE);
        if (isFullScreen()) {
            setFullScreen2(false);
        }
        releasePopup();
    }

    public void onPrepared(SingMediaPlayer mp) {

    }

    public void onBufferingUpdate(SingMediaPlayer mp, int percent, int duration) {

    }

    public void onCompletion(SingMediaPlayer mp) {

    }

    public void onStart(SingMediaPlayer mp) {

    }

    public void onPause(SingMediaPlayer mp) {

    }

    /**
     * Opens the pause overlay. The userLayout GONE check makes a second call a no-op, because the
     * first call ends by hiding the controls. The info layers fade out over 300 ms while the
     * overlay fades in. The grid and progress are refreshed first, so the overlay appears with
     * current values.
     */
    @Override
    public void onExpand() {
        if (pauseLayout == null || userLayout.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator a1 = ObjectAnimator.ofFloat(inspirationLayout, "alpha", 1, 0).setDuration(300);
        a1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding the controls here, after the fade, is what the entry checks of onExpand
                // and onCollapse rely on.
                setControlsVisibility(View.GONE);
            }
        });
        a1.start();
        ObjectAnimator a2 = ObjectAnimator.ofFloat(userLayout, "alpha", 1, 0).setDuration(300);
        a2.start();
        ObjectAnimator a3 = ObjectAnimator.ofFloat(shareLayout, "alpha", 1, 0).setDuration(300);
        a3.start();
        if (getPosition() == 1) {
            ObjectAnimator a4 = ObjectAnimator.ofFloat(coverMaskView, "alpha", 1, 0).setDuration(300);
            a4.start();
        }
        refreshPauseViews();
        updateProgress();
        pauseLayout.setVisibility(View.VISIBLE);
        recordStartPauseView.setVisibility(View.VISIBLE);
        ObjectAnimator a6 = ObjectAnimator.ofFloat(recordStartPauseView, "alpha", 0, 1).setDuration(300);
        a6.start();

        ObjectAnimator a5 = ObjectAnimator.ofFloat(pauseLayout, "alpha", 0, 1).setDuration(300);
        a5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        a5.start();
    }

    /**
     * Reverses onExpand. It does nothing in full screen or when the controls are already visible.
     * The controls are made visible before fading in, so the animation can be seen.
     */
    @Override
    public void onCollapse() {
        if (pauseLayout == null || isFullScreen() || userLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        setControlsVisibility(View.VISIBLE);
        ObjectAnimator a1 = ObjectAnimator.ofFloat(inspirationLayout, "alpha", 0, 1).setDuration(300);
        a1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        a1.start();
        ObjectAnimator a2 = ObjectAnimator.ofFloat(userLayout, "alpha", 0, 1).setDuration(300);
        a2.start();
        ObjectAnimator a3 = ObjectAnimator.ofFloat(shareLayout, "alpha", 0, 1).setDuration(300);
        a3.start();
        if (getPosition() == 1) {
            ObjectAnimator a4 = ObjectAnimator.ofFloat(coverMaskView, "alpha", 0, 1).setDuration(300);
            a4.start();
        }
        refreshPauseViews();
        ObjectAnimator a5 = ObjectAnimator.ofFloat(pauseLayout, "alpha", 1, 0).setDuration(300);
        a5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The overlay and its join button are hidden only after the fade ends. The grid is
                // shown again here, undoing the hide done by the user-list tap.
                pauseLayout.setVisibility(View.GONE);
                recordStartPauseView.setVisibility(View.GONE);
                gridsLayout.setGridsShown(true);
            }
        });
        a5.start();
        ObjectAnimator.ofFloat(recordStartPauseView, "alpha", 1, 0).setDuration(300).start();
    }

    @Override
    public void onVisibilityChanged(boolean isBestView) {

    }

    /**
     * Re-reads the user id because it may have changed since construction. The follow button is
     * hidden when the video is the user's own, and the detail is reloaded when the chat becomes
     * visible.
     */
    @Override
    public void onChatVisibilityChanged(boolean chatVisible) {
        myUserId = UserApi.getUserId();
        if (getRecordDetail() != null && myUserId == getRecordDetail().getUser().getId()) {
            followText.setVisibility(View.GONE);
        }
        if (chatVisible) {
            loadData(0);
        }
    }

    /**
     * Toggling from full screen exits it. Otherwise it opens the pause overlay, and collapsing
     * goes through onCollapse instead.
     */
    @Override
    public void onToggle() {
        if (isFullScreen()) {
            setFullScreen2(false);
        } else {
            onExpand();
        }
    }

    @Override
    public void onRelease() {
        if (getRecordDetail() == null) {
            loadData(0);
        }
    }

    /**
     * The inspiration layer is touched only before playback starts, and the cover mask only at
     * position 1, matching where applyTheme shows it.
     */
    private void setControlsVisibility(int visibility) {
        userLayout.setVisibility(visibility);
        shareLayout.setVisibility(visibility);
        if (!hasStarted) {
            inspirationLayout.setVisibility(visibility);
        }
        if (getPosition() == 1) {
            coverMaskView.setVisibility(visibility);
        }
    }

    /**
     * Order matters: the grid is resized to the current layout params before setGrid hands it new
     * items.
     */
    private void refreshPauseViews() {
        updateGridLayout();
        if (getRecordDetail() != null && getRecordDetail().getTpl_info() != null) {
            setGrid(getRecordDetail().getTpl_info().grid);
        }
        applyPauseTheme();
    }

    private void updateGridLayout() {
        gridsLayout.setLayoutParams(getLayoutParams());
    }

    /**
     * Player times are divided by 1000 into whole seconds and shown as mm:ss. For example, 95000
     * ms becomes 95 s and "01:35". Progress is currentTime * 1000 / duration: 95 s of 190 s gives
     * 500 of 1000. A zero duration sets both bars to 0 instead of dividing.
     */
    private void updateProgress() {
        if (pauseLayout == null) {
            return;
        }
        int currentTime = (int) (playerControl.getCurrentPosition() / 1000);
        int duration = (int) (playerControl.getDuration() / 1000);
        String time = String.format("%02d:%02d", currentTime / 60, currentTime % 60);
        pauseCurrentText.setText(time);
        time = String.format("%02d:%02d", duration / 60, duration % 60);
        pauseDurationText.setText(time);
        if (duration > 0) {
            pauseProgressBar.setProgress(currentTime * 1000 / duration);
            pauseSeekBar.setProgress(currentTime * 1000 / duration);
        } else {
            pauseProgressBar.setProgress(0);
            pauseSeekBar.setProgress(0);
        }
    }

    //合拍关注
    private void reportFollowers() {
        // Needs a logged-in user and a detail whose template has at least one viewport.
        if (!MyApplication.getInstance().isLogin || getRecordDetail() == null || getRecordDetail().getTpl_info() == null ||
                getRecordDetail().getTpl_info().grid == null || getRecordDetail().getTpl_info().grid.size() <= 0) {
            return;
        }
        // Builds a comma-separated id list from shooters with positive ids, skipping the current
        // user, and then always appends the author id. For example, shooters 11, 22 (self) and 33
        // with author 11 give "11,33,11", so an id can appear twice.
        int userId = myUserId;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < getRecordDetail().getTpl_info().grid.size(); i++) {
            PortUser userInfo = getRecordDetail().getTpl_info().grid.get(i).shooter;
            if (userInfo == null || userInfo.ID <= 0) {
                continue;
            }
            if (userId != userInfo.ID) {
                buffer.append(userInfo.ID + ",");
            }
        }
        // 追加视频作者的 ID
        buffer.append(getRecordDetail().getUser().getId());
        if (buffer.length() > 0) {
            getPresenter().getFollowStatus(buffer.toString());
        }
    }

    /**
     * Delivered on the main thread by EventBus. The event's user id is parsed as an int, and a
     * non-numeric id is only logged. The author's button updates only on a match, while the grid
     * and the cached shooter flags update for any user. This instance also receives the
     * FollowEvents it posts itself in callback 12.
     */
    public void onEventMainThread(FollowEvent event) {
        if (event == null || TextUtils.isEmpty(event.userId)
                || getRecordDetail() == null || getRecordDetail().getUser() == null) {
            return;
        }
        try {
            int userId = Integer.parseInt(event.userId);
            int toUserId = getRecordDetail().getUser().getId();
            if (userId == toUserId) {
                updateFollowButton(event.isFollow, toUserId);
            }
            gridsLayout.updateFollow(event.isFollow, userId);
            updateFollowState(event.isFollow, userId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


    }

    /**
     * Keeps the cached shooter flags in sync so that a later setGrid rebuilds the grid with the
     * current follow state. Does nothing when getTpl_info() is null.
     */
    private void updateFollowState(int follow, int toUserId) {
        if (getRecordDetail().getTpl_info() == null) {
            return;
        }
        ArrayList<ViewPort> grid = getRecordDetail().getTpl_info().grid;
        if (grid == null || grid == null || grid.size() <= 0) {
            return;
        }
        int size = grid.size();
        // Every viewport whose shooter matches is updated, so a user who shot several cells ends
        // up with one consistent flag.
        for (int i = 0; i < size; i++) {
            ViewPort v = grid.get(i);
            if (v.shooter != null && v.shooter.ID == toUserId) {
                v.shooter.isFollow = follow;
            }
        }
    }

    /**
     * Applies only to this video, matched by comparing the event's mvId with the source type. Type
     * 1 adds a comment and type 2 removes one, and other types just refresh the label. A count of
     * zero or less shows the placeholder label.
     */
    public void onEventMainThread(CommentSuccess event) {
        if (getRecordDetail() == null) return;
        if (getSourceType() != event.mvId) return;
        switch (event.type) {
            case 1:
                getRecordDetail().setComment(getRecordDetail().getComment() + 1);
                break;
            case 2:
                getRecordDetail().setComment(getRecordDetail().getComment() - 1);
                break;
        }
        commentText.setText(getRecordDetail().getComment() <= 0 ? "评论" : ToolUtils.getFormatNumber(getRecordDetail().getComment()));
    }

    /**
     * Fills every detail view from the loaded entity. Counts of zero or less show their
     * placeholder labels, and larger counts go through ToolUtils formatting. A topic shows as
     * "#name" or hides when empty. Like and collect icons are set only from values equal to 1. The
     * co-shooter summary is built last.
     */
    private void bindDetail(VideoRecordDetailEntity e, int action) {
        if (action == 1) {
            playerControl.showToast(e.getMv_url());
        }
        userIcon.setImageURI(ToolUtils.getPhoto(e.getUser().getPhoto(), 100, 100));
        userNameText.setText(e.getUser().getName());
        commentText.setText(e.getComment() <= 0 ? "评论" : ToolUtils.getFormatNumber(e.getComment()));
        collectionText.setText(e.getCollect() <= 0 ? "收藏" : ToolUtils.getFormatNumber(e.getCollect()));
        likeText.setText(e.getLike() <= 0 ? "点赞" : ToolUtils.getFormatNumber(e.getLike()));
        shareText.setText(e.getShare() <= 0 ? "分享" : ToolUtils.getFormatNumber(e.getShare()));
        titleText.setText(e.getTitle());
        if (!TextUtils.isEmpty(e.getTopic_name())) {
            topicText.setVisibility(View.VISIBLE);
            topicText.setText(String.format("#%s", e.getTopic_name()));
        } else {
            topicText.setText("");
            topicText.setVisibility(View.GONE);
        }
        VipIconHelper.setVipIcon(e.getUser().getBigv(), userVipIcon);
        updateFollowButton(e.getUser().getIsFollow(), e.getUser().getId());
        if (e.getIsCollect() == 1) {
            updateCollectIcon(true);
        } else {
            updateCollectIcon(false);
        }
        if (e.getIsLike() == 1) {
            updateLikeIcon(true);
        } else {
            updateLikeIcon(false);
        }
        bindGridNames(e);
    }

    /**
     * Binds what the list entity has. The user may be null, and then the avatar, name and badge
     * are left as they were. The follow button is not touched, and the co-shooter summary is
     * hidden because the entity carries no grid.
     */
    private void bindEntity(VideoRecordEntity e) {
        PortUser user = e.getUser();
        if (user != null) {
            userIcon.setImageURI(ToolUtils.getPhoto(user.I, 100, 100));
            userNameText.setText(user.NN);
            VipIconHelper.setVipIcon(user.Bigv, userVipIcon);
        }
        commentText.setText(e.getComment() <= 0 ? "评论" : ToolUtils.getFormatNumber(e.getComment()));
        collectionText.setText(e.getCollect() <= 0 ? "收藏" : ToolUtils.getFormatNumber(e.getCollect()));
        likeText.setText(e.getLike() <= 0 ? "点赞" : ToolUtils.getFormatNumber(e.getLike()));
        shareText.setText(e.getShare() <= 0 ? "分享" : ToolUtils.getFormatNumber(e.getShare()));
        titleText.setText(e.getTitle());
        if (!TextUtils.isEmpty(e.getTopic_name())) {
            topicText.setVisibility(View.VISIBLE);
            topicText.setText(String.format("#%s", e.getTopic_name()));
        } else {
            topicText.setText("");
            topicText.setVisibility(View.GONE);
        }
        if (e.getIsCollect() == 1) {
            updateCollectIcon(true);
        } else {
            updateCollectIcon(false);
        }
        if (e.getIsLike() == 1) {
            updateLikeIcon(true);
        } else {
            updateLikeIcon(false);
        }
        allUserText.setVisibility(View.GONE);
    }

    /**
     * The start-recording path. It passes the status check, needs a detail and a logged-in user,
     * and hides the activity's popup. It shows a toast when co-shooting is off (shoottogether 0).
     * Otherwise it starts recording with the template id, the record id and the viewport grid, and
     * briefly disables the love layer.
     */
    private void onJoinClick() {
        if (!checkStatusAllowed()) return;
        if (getRecordDetail() == null) return;
        if (getActivity() instanceof VideoRecordPlayerActivity) {
            ((VideoRecordPlayerActivity) getActivity()).hidePopupWindow();
        }
        if (!MyApplication.getInstance().isLogin) {
            goLogin();
        } else {
            if (getRecordDetail().getShoottogether() == 0) {
                showToast("视频主人未开放合拍哦");
            } else {
                VideoRecordManager.getInstance().startRecordWithViewPorts(
                        getActivity(), getRecordDetail().getTpl_info().tpl_id, getRecordDetail().getId(),
                        getRecordDetail().getTpl_info().grid);
                clickListener.disableTemporarily(loveLayout);
            }
        }

    }

    /**
     * Status 1 sends unfollow and 0 sends follow, and any other value does nothing after the view
     * is disabled. Following oneself is ignored. The answer comes back as callback 12.
     */
    private void onGridFollow(View view, int toUserId, int status) {
        if (!MyApplication.getInstance().isLogin) {
            goLogin();
        } else {
            if (toUserId == myUserId) {
                return;
            }
            clickListener.disableTemporarily(view);
            if (status == 1) {
                getPresenter().unfollow(toUserId);
            } else if (status == 0) {
                getPresenter().follow(toUserId);
            }
        }
    }

    private void goLogin() {
        if (getActivity() instanceof SingBaseCompatActivity) {
            getActivity().toLogin();
        }
    }

    /**
     * Liking is optimistic: the icon is disabled, marked liked and animated, and op 1 is sent.
     * Callbacks 37 and 38 re-enable it. An existing like is removed with op 2 only from the icon,
     * never from a double tap. Nothing happens while the controls are hidden, as they are when the
     * pause overlay is open.
     */
    private void toggleLike(boolean fromDoubleClick) {
        if (!MyApplication.getInstance().isLogin) {
            goLogin();
        } else {
            if (getRecordDetail() == null || userLayout.getVisibility() == View.GONE) {
                return;
            }
            if (!isLiked()) {
                likeIcon.setEnabled(false);
                getPresenter().like(String.valueOf(getSourceType()), 1);
                updateLikeIcon(true);
                animateLike();
            } else if (!fromDoubleClick) {
                getPresenter().like(String.valueOf(getSourceType()), 2);
            }
        }
    }

    /**
     * Same optimistic pattern as toggleLike, with op 3 to collect and op 2 to uncollect. Callbacks
     * 16 and 17 re-enable the icon.
     */
    private void toggleCollect() {
        if (!MyApplication.getInstance().isLogin) {
            goLogin();
        } else {
            if (getRecordDetail() == null || userLayout.getVisibility() == View.GONE) {
                return;
            }
            if (!isCollected()) {
                collectionIcon.setEnabled(false);
                getPresenter().collect(String.valueOf(getSourceType()), 3);
                updateCollectIcon(true);
                animateCollect();
            } else {
                getPresenter().collect(String.valueOf(getSourceType()), 2);
            }
        }
    }

    /**
     * Shrinks the icon to 30% and back on both axes over 300 ms as one set, so the two axes stay
     * in step.
     */
    private void animateCollect() {
        AnimatorSet aniSet = new AnimatorSet();
        aniSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator a1 = ObjectAnimator.ofFloat(collectionIcon, "scaleX", 1f, 0.3f, 1f);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(collectionIcon, "scaleY", 1f, 0.3f, 1f);
        a1.setDuration(300);
        a2.setDuration(300);
        aniSet.playTogether(a1, a2);
        aniSet.start();
    }

    private void animateLike() {
        AnimatorSet aniSet = new AnimatorSet();
        aniSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator a1 = ObjectAnimator.ofFloat(likeIcon, "scaleX", 1f, 0.3f, 1f);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(likeIcon, "scaleY", 1f, 0.3f, 1f);
        a1.setDuration(300);
        a2.setDuration(300);
        aniSet.playTogether(a1, a2);
        aniSet.start();
    }

    /**
     * Applies presenter results, dispatching on the result type. Several branches dereference
     * getRecordDetail() without a check, so they rely on a detail being loaded before those
     * requests were made.
     */
    @Override
    public void onLogicCallback(LogicResult result, int type) {
        switch (type) {
            case 4:
                // Stores the detail before binding, because bindDetail and later handlers read it
                // back through getRecordDetail().
                VideoRecordDetailEntity e = (VideoRecordDetailEntity) result.getReturnObject();
                setRecordDetail(e);
                bindDetail(e, result.getArg1());
                break;
            case 5:
                int action = result.getArg1();
                if (action != 0) {

                }
                break;
            // The JSON is keyed by user id strings, and each value's AtnFlag maps to 1 or 0. For
            // example, {"42":{"AtnFlag":true}} with author 42 shows the author as followed. The
            // grid shooters are then updated from the same object.
            case 10:
                VideoRecordDetailEntity entity = getRecordDetail();
                JSONObject obj = (JSONObject) result.getReturnObject();
                if (entity == null || obj == null) {
                    return;
                }
                int userId = entity.getUser().getId();
                int follow = obj.optJSONObject(String.valueOf(userId)).optBoolean("AtnFlag") ? 1 : 0;
                updateFollowButton(follow, userId);
                updateGridFollow(obj);
                break;
            // Any server message replaces the default toast, which is shown only when arg1 is 1.
            // arg1 and arg2 are then broadcast as a FollowEvent so every registered view, this one
            // included, updates its follow state.
            case 12:
                int follower = result.getArg1();
                int ok = result.getArg2();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                } else {
                    if (follower == 1) {
                        ToolUtils.showToast(getActivity(), "关注成功");
                    }
                }
                EventBus.getDefault().post(new FollowEvent(follower, String.valueOf(ok)));
                break;
            case 14:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            // Hides the inspiration layer and records that playback started, which stops later
            // restores from showing it again.
            case 22:
                hasStarted = true;
                inspirationLayout.setVisibility(View.INVISIBLE);
                break;
            // A disabled like icon means an optimistic like from toggleLike is pending, so its
            // icon is reverted before re-enabling.
            case 37:
                if (!likeIcon.isEnabled()) {
                    updateLikeIcon(false);
                }
                likeIcon.setEnabled(true);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            // On success, op 2 lowers the count and clears the icon, while op 1 raises it (the
            // icon was already set). The label shows the raw number, not the formatted form used
            // by bindDetail. For example, 0 plus one like shows "1".
            case 38:
                likeIcon.setEnabled(true);
                if (result.isSuccess()) {
                    int op = result.getArg1();
                    if (op == 2) {
                        getRecordDetail().setLike(getRecordDetail().getLike() - 1);
                        likeText.setText(String.valueOf(getRecordDetail().getLike() <= 0 ?
                                "点赞" : getRecordDetail().getLike()));
                        updateLikeIcon(false);
                    } else if (op == 1) {
                        getRecordDetail().setLike(getRecordDetail().getLike() + 1);
                        likeText.setText(String.valueOf(getRecordDetail().getLike() <= 0 ?
                                "点赞" : getRecordDetail().getLike()));
                    }
                }
                break;
            // Collect counterpart of the like result: op 2 lowers the count and clears the icon,
            // op 3 raises it, and any message is shown first.
            case 16:
                collectionIcon.setEnabled(true);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                if (result.isSuccess()) {
                    int op = result.getArg1();
                    if (op == 2) {
                        getRecordDetail().setCollect(getRecordDetail().getCollect() - 1);
                        collectionText.setText(String.valueOf(getRecordDetail().getCollect() <= 0 ?
                                "收藏" : getRecordDetail().getCollect()));
                        updateCollectIcon(false);
                    } else if (op == 3) {
                        getRecordDetail().setCollect(getRecordDetail().getCollect() + 1);
                        collectionText.setText(String.valueOf(getRecordDetail().getCollect() <= 0 ?
                                "收藏" : getRecordDetail().getCollect()));
                    }
                }
                break;
            // Re-enables the collect icon and shows the message. Unlike branch 37, the icon state
            // is left as it is.
            case 17:
                collectionIcon.setEnabled(true);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
        }
    }

    /**
     * Hidden only when logged in and viewing one's own video. Otherwise the follow value is stored
     * in the tag that the follow tap reads. A value of 1 shows the followed label at 0.8 alpha,
     * and any other value shows the follow label.
     */
    private void updateFollowButton(int follow, int toUserId) {
        if (MyApplication.getInstance().isLogin && toUserId == myUserId) {
            followText.setVisibility(View.GONE);
        } else {
            followText.setVisibility(View.VISIBLE);
            followText.setTag(R.id.followTv, follow);
            if (follow == 1) {
                followText.setAlpha(0.8f);
                followText.setText("已关注");
            } else {
                followText.setAlpha(1f);
                followText.setText("关注");
            }
        }
    }

    /**
     * Shooters without a positive id, or missing from the JSON, keep their previous state.
     * Matching ones update both the grid view and the cached flag, so a later setGrid rebuilds
     * with the same state.
     */
    private void updateGridFollow(JSONObject obj) {
        if (gridsLayout == null || obj == null || getRecordDetail() == null || getRecordDetail().getTpl_info() == null ||
                getRecordDetail().getTpl_info().grid == null) {
            return;
        }
        ArrayList<ViewPort> grids = getRecordDetail().getTpl_info().grid;
        if (grids.isEmpty()) {
            return;
        }
        for (int i = 0; i < grids.size(); i++) {
            ViewPort grid = grids.get(i);
            if (grid.shooter == null || grid.shooter.ID <= 0) {
                continue;
            }
            int userId = grid.shooter.ID;
            JSONObject info = obj.optJSONObject(String.valueOf(userId));
            if (info != null) {
                int status = info.optBoolean("AtnFlag") ? 1 : 0;
                gridsLayout.updateFollow(status, userId);
                grid.shooter.isFollow = status;
            }
        }
    }

    private void bindGridNames(VideoRecordDetailEntity data) {
        NumberToChinese numberToChinese = new NumberToChinese();
        if (data.getTpl_info() != null && data.getTpl_info().grid != null
                && data.getTpl_info().grid.size() > 0) {
            StringBuffer sb = new StringBuffer();
            ArrayList<Integer> userIds = new ArrayList<Integer>();
            int validCount = 0;
            for (int i = 0; i < data.getTpl_info().grid.size(); i++) {
                PortUser userInfo = getRecordDetail().getTpl_info().grid.get(i).shooter;
                //过滤重复的
                if (userInfo == null || userIds.contains(userInfo.ID)) {
                    continue;
                }
                userIds.add(userInfo.ID);
                if (userInfo == null || userInfo.ID <= 0) {
                    continue;
                }
                if (sb.length() == 0) {
                    sb.append(userInfo.NN);
                }
                validCount++;
            }
            if (validCount > 0 && !TextUtils.isEmpty(sb)) {
                if (validCount == 1) {
                    allUserText.setText("");
                    allUserText.setVisibility(View.GONE);
                } else {
                    // The count is written through NumberToChinese and wrapped as "@name等…人>>".
                    allUserText.setText(String.format("@%s等%s人>>", sb, numberToChinese.toChineseNumber(validCount)));
                    allUserText.setVisibility(View.VISIBLE);
                }
            } else {
                allUserText.setVisibility(View.GONE);
            }
        } else {
            allUserText.setVisibility(View.GONE);
        }

    }

    /**
     * Only user drags update the preview. The target is duration * progress / 1000 in long
     * arithmetic: 190000 ms at progress 250 gives 47500 ms, shown as "00:47". The player is not
     * touched until the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seeking = fromUser;
        if (fromUser) {
            pauseProgressBar.setProgress(progress);
            seekPosition = (playerControl.getDuration() * progress / 1000);
            String t = String.format("%02d:%02d", seekPosition / 1000 / 60, seekPosition / 1000 % 60);
            pauseCurrentText.setText(t);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only after a user drag with a pending target. If the player refuses the seek, the bars
     * and times are re-read from the player so they don't show the rejected position. The state is
     * always cleared afterwards.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seeking && seekPosition > -1) {
            if (KGLog.isDebug()) {
                KGLog.d("VideoRecord", String.format("%02d:%02d", seekPosition / 1000 / 60, seekPosition / 1000 % 60));
            }
            if (!playerControl.seekTo(seekPosition)) {
                updateProgress();
            }
        }
        seeking = false;
        seekPosition = -1;
    }

    public boolean isPauseLayoutVisible() {
        return pauseLayout != null && pauseLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * Styles the views per position. Positions 2 and 3 are identical: dark tints, no cover mask,
     * and inspiration aligned to the texture's bottom with an 11 dp margin. Position 4 also
     * recolours the text, removes shadows, pins the title to the top and places inspiration
     * between the title and the texture. The default shows the cover mask with inspiration below
     * the title.
     */
    private void applyTheme() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Requires the record button's background to be a GradientDrawable, otherwise this cast
        // throws during bindViews.
        GradientDrawable background = (GradientDrawable) recordStartView.getBackground();
        switch (getPosition()) {
            case 2:
                shareIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                userNameText.setTextColor(getColor(R.color.b_color_t2));
                collectionText.setTextColor(getColor(R.color.b_color_t3));
                likeText.setTextColor(getColor(R.color.b_color_t3));
                shareText.setTextColor(getColor(R.color.b_color_t3));
                followText.getBackground().setColorFilter(getColor(R.color.b_color_c2), android.graphics.PorterDuff.Mode.SRC_ATOP);
                followText.setTextColor(getColor(R.color.b_color_c2));
                coverMaskView.setVisibility(View.GONE);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mTextureView);
                lp.bottomMargin = ToolUtils.dip2px(getActivity(), 11);
                inspirationLayout.setLayoutParams(lp);
                background.setColor(Color.parseColor("#1a000000"));
                background.setStroke(DisplayUtil.dip2px(getActivity(), 1), getColor(R.color.b_color_t4));
                break;
            case 3:
                shareIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                userNameText.setTextColor(getColor(R.color.b_color_t2));
                collectionText.setTextColor(getColor(R.color.b_color_t3));
                likeText.setTextColor(getColor(R.color.b_color_t3));
                shareText.setTextColor(getColor(R.color.b_color_t3));
                followText.getBackground().setColorFilter(getColor(R.color.b_color_c2), android.graphics.PorterDuff.Mode.SRC_ATOP);
                followText.setTextColor(getColor(R.color.b_color_c2));
                coverMaskView.setVisibility(View.GONE);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mTextureView);
                lp.bottomMargin = ToolUtils.dip2px(getActivity(), 11);
                inspirationLayout.setLayoutParams(lp);
                background.setColor(Color.parseColor("#1a000000"));
                background.setStroke(DisplayUtil.dip2px(getActivity(), 1), getColor(R.color.b_color_t4));
                break;
            case 4:
                shareIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                userNameText.setTextColor(getColor(R.color.b_color_t2));
                collectionText.setTextColor(getColor(R.color.b_color_t3));
                likeText.setTextColor(getColor(R.color.b_color_t3));
                shareText.setTextColor(getColor(R.color.b_color_t3));
                followText.getBackground().setColorFilter(getColor(R.color.b_color_c2), android.graphics.PorterDuff.Mode.SRC_ATOP);
                followText.setTextColor(getColor(R.color.b_color_c2));
                coverMaskView.setVisibility(View.GONE);
                titleText.setTextColor(getColor(R.color.b_color_t1));
                topicText.setTextColor(getColor(R.color.b_color_t2));
                allUserText.setTextColor(getColor(R.color.b_color_t2));
                titleText.setShadowLayer(0, 0, 0, 0);
                topicText.setShadowLayer(0, 0, 0, 0);
                allUserText.setShadowLayer(0, 0, 0, 0);
                backButton.setColorFilter(getColor(R.color.b_color_t2), android.graphics.PorterDuff.Mode.SRC_ATOP);
                recordStartView.setTextColor(getColor(R.color.b_color_t1));
                lp.addRule(RelativeLayout.BELOW, R.id.titleLayout);
                lp.addRule(RelativeLayout.ABOVE, R.id.mTextureView);
                int margin = DisplayUtil.dip2px(getActivity(), 10);
                RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                titleLp.topMargin = margin;
                titleText.setLayoutParams(titleLp);
                inspirationLayout.setLayoutParams(lp);
                background.setColor(0x00000000);
                background.setStroke(DisplayUtil.dip2px(getActivity(), 1), getColor(R.color.b_color_t1));
                break;
            default:
                shareIcon.setColorFilter(getColor(R.color.b_color_c1), android.graphics.PorterDuff.Mode.SRC_ATOP);
                userNameText.setTextColor(getColor(R.color.b_color_t4));
                collectionText.setTextColor(getColor(R.color.b_color_t4));
                likeText.setTextColor(getColor(R.color.b_color_t4));
                shareText.setTextColor(getColor(R.color.b_color_t4));
                followText.getBackground().setColorFilter(getColor(R.color.b_color_c1), android.graphics.PorterDuff.Mode.SRC_ATOP);
                followText.setTextColor(getColor(R.color.b_color_c1));
                coverMaskView.setVisibility(View.VISIBLE);
                lp.addRule(RelativeLayout.BELOW, R.id.titleLayout);
                inspirationLayout.setLayoutParams(lp);
                background.setColor(Color.parseColor("#1a000000"));
                background.setStroke(DisplayUtil.dip2px(getActivity(), 1), getColor(R.color.b_color_t4));

                break;
        }
    }

    /**
     * Returns false with no toast when no detail is loaded. Statuses -3, -2, -1, 1, 2 and 3 show a
     * toast and block the action, while 0 and any other value allow it.
     */
    private boolean checkStatusAllowed() {
        boolean enabled = false;
        if (getRecordDetail() != null) {
            switch (getRecordDetail().getStatus()) {
                case -3:
                    showToast("视频已下架，暂时不能操作哦");
                    break;
                case -2:
                    showToast("视频已删除，暂时不能操作哦");
                    break;
                case -1:
                    showToast("视频审核不通过，暂时不能操作哦");
                    break;
                case 0:
                    enabled = true;
                    break;
                case 1:
                case 2:
                case 3:
                    showToast("视频审核中，暂时不能操作哦");
                    break;
                default:
                    enabled = true;
                    break;
            }
        }
        return enabled;
    }

    /**
     * Only the default position recolours the pause controls. Positions 2 to 4 keep their layout
     * colours.
     */
    private void applyPauseTheme() {
        switch (getPosition()) {
            case 2:
            case 3:
            case 4:
                break;
            default:
                // 仅在默认模式下应用主题颜色
                int color = getColor(R.color.b_color_t4);
                playIcon.setColorFilter(color);
                pauseCurrentText.setTextColor(color);
                pauseDurationText.setTextColor(color);
                fullscreenTv.setTextColor(color);
                break;

        }
    }

    /**
     * The tag written here is what isCollected reads, so this method is the only place that should
     * change the collected state. The set icon has its tint cleared to show the drawable's own
     * colour, and the unset icon is tinted per position.
     */
    private void updateCollectIcon(boolean isCollected) {
        collectionIcon.setTag(R.id.collectionIv, isCollected);
        if (isCollected) {
            collectionIcon.clearColorFilter();
            collectionIcon.setImageResource(R.drawable.like_fb7272_icon);
        } else {
            collectionIcon.setImageResource(R.drawable.like_a0a0a0_icon);
            switch (getPosition()) {
                case 2:
                    collectionIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
                case 3:
                    collectionIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
                case 4:
                    collectionIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
                default:
                    collectionIcon.setColorFilter(getColor(R.color.b_color_t4), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }
    }

    /**
     * Like counterpart of updateCollectIcon, and the tag is read by isLiked.
     */
    private void updateLikeIcon(boolean isLiked) {
        likeIcon.setTag(R.id.likeIv, isLiked);
        if (isLiked) {
            likeIcon.clearColorFilter();
            likeIcon.setImageResource(R.drawable.good_fb7272_icon);
        } else {
            likeIcon.setImageResource(R.drawable.good_a0a0a0_icon);
            switch (getPosition()) {
                case 2:
                    likeIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
                case 3:
                    likeIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
                case 4:
                    likeIcon.setColorFilter(getColor(R.color.b_color_c3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
                default:
                    likeIcon.setColorFilter(getColor(R.color.b_color_t4), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }
    }

    /**
     * Tells the activity and the player bridge first, records the flag and hides the pause
     * overlay. Entering forces a black background, recentres the texture at its current size
     * (except at position 4) and hides the info layers and title. Leaving restores the background,
     * texture layout, alpha and visibility, and inspiration only before playback has started.
     */
    public void setFullScreen2(boolean fullScreen) {
        if (getActivity() instanceof VideoRecordPlayerActivity) {
            ((VideoRecordPlayerActivity) getActivity()).setFullScreen(fullScreen);
        }
        playerControl.onFullScreen(fullScreen);
        this.fullScreen = fullScreen;
        pauseLayout.setVisibility(View.GONE);
        if (fullScreen) {
            contentLayout.setBackgroundColor(getColor(R.color.black));
            enterFullScreen();
            if (getPosition() != 4) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                textureView.setLayoutParams(lp);
            }

            inspirationLayout.setVisibility(View.INVISIBLE);
            userLayout.setVisibility(View.INVISIBLE);
            shareLayout.setVisibility(View.INVISIBLE);
            if (getPosition() == 1) {
                coverMaskView.setVisibility(View.INVISIBLE);
            }
            titleLayout.setVisibility(View.INVISIBLE);
        } else {
            updateBackground();
            exitFullScreen();
            updateTextureLayout();
            com.nineoldandroids.view.ViewHelper.setAlpha(inspirationLayout, 1.0F);
            com.nineoldandroids.view.ViewHelper.setAlpha(userLayout, 1.0F);
            com.nineoldandroids.view.ViewHelper.setAlpha(shareLayout, 1.0F);
            if (getPosition() == 1) {
                com.nineoldandroids.view.ViewHelper.setAlpha(coverMaskView, 1.0F);
            }
            recordStartPauseView.setVisibility(View.GONE);
            if (!hasStarted) {
                inspirationLayout.setVisibility(View.VISIBLE);
            }
            userLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            if (getPosition() == 1) {
                coverMaskView.setVisibility(View.VISIBLE);
            }
            if (getPosition() == 4) {
            }
            titleLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Position 4 swaps width and height, requests landscape, removes any earlier full-screen view
     * by id, and adds a new instance of the texture view's class, built with its Context
     * constructor, over the content root with immersive flags. Any exception, including a missing
     * constructor, falls back to the window full-screen flag. Other positions just set that flag.
     */
    private void enterFullScreen() {
        if (getPosition() == 4) {
            try {
                textureView.setVideoSize(subSize, mainSize);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ViewGroup vp = (ViewGroup) getActivity().findViewById(android.R.id.content);
                View old = vp.findViewById(R.id.jz_fullscreen_id);
                if (old != null) {
                    vp.removeView(old);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                textureView.setLayoutParams(lp);
                TextureView fullView = (TextureView) getTextureView().getClass().getConstructor(Context.class).newInstance(getActivity());
                fullView.setId(R.id.jz_fullscreen_id);
                vp.addView(fullView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                fullView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Undoes enterFullScreen: restores the size order, returns to portrait and removes the added
     * view. Failures fall back to clearing the window flag, as other positions do.
     */
    private void exitFullScreen() {
        if (getPosition() == 4) {
            try {
                textureView.setVideoSize(mainSize, subSize);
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
     * The null check guards calls made before bindViews. The method then opens the same comment
     * dialog as the comment area.
     */
    public void onShareClick() {
        if (commentLayout != null) {
            showShareDialog();
        }
    }

    /**
     * Needs a detail and an allowed status. The dialog is built once with the current source type
     * and author and then reused. releasePopup must drop it before a different detail can be shown
     * in it.
     */
    private void showShareDialog() {
        if (getRecordDetail() == null || !checkStatusAllowed()) {
            return;
        }
        if (popupWindow == null) {
            popupWindow = new CommentDialog(getActivity(), getSourceType(),
                    getRecordDetail().getUser(), getActivity());
        }
        popupWindow.show();

    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * A missing or non-Boolean tag, as before updateCollectIcon first runs, counts as not
     * collected.
     */
    private boolean isCollected() {
        Object tagValue = collectionIcon.getTag(R.id.collectionIv);
        if (tagValue != null && tagValue instanceof Boolean) {
            return (boolean) tagValue;
        }
        return false;
    }

    private boolean isLiked() {
        Object tagValue = likeIcon.getTag(R.id.likeIv);
        if (tagValue != null && tagValue instanceof Boolean) {
            return (boolean) tagValue;
        }
        return false;
    }

    /**
     * Positions 1 to 4 keep the size chosen by updateTextureLayout. Only other positions apply the
     * player's reported size, and zero sizes are ignored.
     */
    public void onVideoSizeChanged(SingMediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            if (getPosition() == 2
                    || getPosition() == 3
                    || getPosition() == 4
                    || getPosition() == 1) {
                return;
            }
            textureView.setVideoSize(videoWidth, videoHeight);
        }
    }

    /**
     * 方便获取颜色
     */
    private int getColor(int colorRes) {
        // Reads the colour through SkinManager rather than from the app resources.
        return SkinManager.getInstance().getInteger(colorRes);
    }

    /**
     * Raises the share count on the detail, shows the raw number, and broadcasts the new count
     * with the source type so other listeners can match it.
     */
    @Override
    public void onShareComplete(int i) {
        if (getRecordDetail() != null) {
            getRecordDetail().setShare(getRecordDetail().getShare() + 1);
            shareText.setText(String.valueOf(getRecordDetail().getShare() <= 0 ? "分享" : getRecordDetail().getShare()));
            EventBus.getDefault().post(new ShareEvent(getSourceType(), getRecordDetail().getShare()));
        }
    }

    @Override
    public void onShareResult(int i, ShareChannelResult shareChannelResult) {

    }

    @Override
    public void onShareChannel(int i, ShareChannelCallback shareChannelCallback) {

    }

    @Override
    public void onShareCancel(int i, ShareCancelInfo shareCancelInfo) {

    }

    /**
     * Bridge to the player owner. Times are treated as milliseconds, since callers divide them by
     * 1000. isReady gates taps that need a playing video, and a false result from seekTo makes the
     * pause UI re-read the real position.
     */
    public interface PlayerControl {
        void showToast(String s);

        void onFullScreen(boolean fullScreen);

        boolean seekTo(long position);

        long getCurrentPosition();

        long getDuration();

        boolean isReady();
    }
}
