/*
 * Runs the visitor view of a musician's home page. It fills the header from a User, builds five
 * child tabs in a ViewPager, and handles VisitorPresenter results that reach onLogicCallback keyed
 * by a numeric type. onVisitorUserSet is where loaded data enters: it calls bindUser, which builds
 * the tabs and starts the medal and follow-recommendation loads, and then it asks for sign status
 * and IP region. followState holds 0 for not followed and 1 for followed, and IntStringHolder
 * events on EventBus keep it in step with other screens. The message-board comment bar is wired
 * lazily in setPlayerListeners, and a guide named NAME_MUSICIAN moves forward through
 * checkLeaderGuide, handleLeaderStep and LeaderEntity events.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.airbnb.lottie.LottieAnimationView;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.contract.PathInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zaltatro.common.report.ReportHelper;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.common.widget.ScrollableRelativeLayout;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.entity.event.LevelUpEvent;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.FansListActivity;
import com.dalvotix.client.myhome.FkZpActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.adapter.LeaveMsgAdapter;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.visitor.FcousRecActivity;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.myhome.visitor.adapter.FcousRecOutAdapter;
import com.dalvotix.client.myhome.visitor.entity.FcousRecUser;
import com.dalvotix.client.myhome.visitor.event.FanGradeInfo;
import com.dalvotix.client.myhome.visitor.menu.VisitorMorePopup;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.play.guide.LeadTipManager;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.setting.AlterUserInfoActivity;
import com.dalvotix.client.setting.entity.BlackStatusEvent;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.MusicIdentityIconUtil;
import com.dalvotix.client.util.SignUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.vlog.list.MyWorkVlogFragment;
import com.dalvotix.client.vlog.util.SongUrlFetcher;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.MedalLevelViewForVisitor;
import com.dalvotix.client.widget.ParentViewPager;
import com.dalvotix.client.widget.RoundCornerImageView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Header state, the background song, the comment bar and the guide steps all live in this one
 * fragment, so most fields below are read and written by several callbacks.
 */
public class SingerVisitorFragment extends BaseVisitorFragment {
    private TextView careTv;
    private BoldTextView nameTv;
    private LinearLayout careLayout;
    private ParentViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Tab labels in pager order. Index i must match the i-th fragment added in setupTabs and case
     * i in onPageSelected, so index 4 is the message board, the only tab that shows the comment
     * bar.
     */
    private String[] tabTitles = {"音乐人", "Vlog", "动态", "视频", "留言板"};
    private RoundCornerImageView diyImage;
    private ImageView diyNickImg, moreIv, moreIv2, moreIv3;
    private MusicIdentityIconUtil musicIdentityIcon;
    private LottieAnimationView animationView;
    private ImageView careIv, singerToastImg;
    private LinearLayout onlineLayout, bottomLayout, identityLayout;
    private FrescoDraweeView headImage;
    private ImageView signDayImg;
    private TextView signDayTv;
    private View gradeMoreView, commentsView, diyImageCover, commentsViewTwo;
    private RelativeLayout signDaysLayout;
    private TextView fansCount;
    private TextView fansTv;
    private MedalLevelViewForVisitor gradeIv;
    private LeaveMsgVisitorFragment leaveMsgFragment;
    private ScrollableRelativeLayout scrollableLayout;
    private VisitorMorePopup moreMenuPopup;
    /**
     * 0 while not followed and 1 once followed. A server value of 2 is folded into 1 in
     * onLogicCallback, and guide steps 2 and 3 branch on this field.
     */
    private int followState;

    /**
     * Root descriptor of the visited user's guest book, rebuilt in bindUser. New comments and
     * reply targets copy its root id, owner id and kind, so it must exist before the comment bar
     * is used.
     */
    private PublishComments publishComments;
    /**
     * Reply being answered when the user replies to a reply. onReplyReply sets it, and sendMessage
     * reads it to find the parent comment id and user.
     */
    private Replys replyTarget;
    /**
     * Null until setPlayerListeners builds it. onPageSelected uses the null check so the bar is
     * wired once, and the keyboard callback does nothing while it is null.
     */
    private CommomSendHelper commentSendHelper;

    /**
     * 1 when the comment bar is slid into view and 2 when it is slid out. onFirstShow and
     * onPageHidden animate only when this value changes.
     */
    private int animState = 1;
    /**
     * Slide time in milliseconds. The 300 ms delayed GONE in onPageHidden is timed to end together
     * with the slide.
     */
    private final int animDuration = 300;
    private boolean scrollEnabled = true;
    /**
     * Last header mode applied by setHeaderCollapsed. Scroll events that do not cross the
     * threshold are skipped by comparing against it.
     */
    private boolean headerCollapsed;
    private ImageView bigVImg;
    /**
     * Child pages in tab order, filled by setupTabs. The list goes to the pager adapter and to the
     * scroll helper, which casts each entry to ScrollableViewProvider.
     */
    private List<SingBaseSupportFragment> fragmentList;
    private BoldTextView visitorCalendarDay;
    private TextView visitorCalendarMonth;
    private ImageView visitorCalendarImg, addVisitImg;
    private View calendarLayout;
    private TextView ipFromTv;
    private View fcousLayout, titleLayout, fcousPointView;
    private TextView fcousNumTv;
    private TextView bmdTv;
    private ImageView bmdIv;
    private View fcousRecLayout;
    private TextView fcousRecLookMore;
    private RecyclerView fcousRecRecycler;
    private FcousRecOutAdapter fcousRecAdapter;
    private ImageView downMoreImg;
    /**
     * Recommendations collected across pages, minus users already followed and the visited user.
     * IntStringHolder events update their follow flags in place.
     */
    private ArrayList<FcousRecUser> fcousRecUsers;
    /**
     * Next page to request for recommendations. Each 20001 result increments it before any
     * follow-up request is made.
     */
    int fcousRecPage = 1;
    /**
     * Read once from PopupManager in initState2. When false, the recommendation panel cannot be
     * expanded by the arrow and bindUser does not load it.
     */
    private boolean followFeatureEnabled = true;
    /**
     * Endless 3-second spin for the song icon. applyDiyInfo builds it once, onPlayerPrepared
     * starts it, pause and resume follow playback, and completion or error cancels it.
     */
    private ObjectAnimator bgmRotateAnimator;
    private AnimatorSet singerToastAnimator;
    /**
     * Song id plus type of the background song last fetched. A later applyDiyInfo with the same
     * key skips a new fetch and restart.
     */
    private String lastBgmKey;
    /**
     * True when onPause, not the user, paused the song. onResume then resumes it, and
     * pausePlayback leaves the icon and marquee unchanged.
     */
    private boolean bgmPausedByPage;
    private WorkSongVisitorFragment workSongFragment;
    /**
     * Records that guide step 1 asked the song tab to refresh, so setupTabs can repeat that on a
     * fragment created after the step ran. A LeaderEntity for step 1 clears it.
     */
    private boolean workSongDPending;
    /**
     * Same role as the step 1 flag, here for guide step 3 and the song tab's load-more hint.
     */
    private boolean workSongEPending;
    /**
     * Created on the first share and reused after that. Its listener is replaced on every open.
     */
    HorizontalShareDialog shareDialog;

    @Override
    protected void initState2() {
        // Both lists exist before any view or callback touches them, so bindUser and
        // onLogicCallback can add to them without null checks.
        fragmentList = new ArrayList<>();
        fcousRecUsers = new ArrayList<>();
        // Read only here, so a change in this setting takes effect on the next fragment instance.
        followFeatureEnabled = PopupManager.getInstance().isPersonalRecEnabled();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_singer_visitor_new;
    }

    @Override
    protected void initViews(View view) {
        bindTitleBar(view);
        titleLayout = view.findViewById(R.id.titleLayout);
        onlineLayout = view.findViewById(R.id.onlineLayout);
        fansCount = view.findViewById(R.id.fansCount);
        fansTv = view.findViewById(R.id.fansTv);
        identityLayout = view.findViewById(R.id.identityLayout);
        gradeIv = view.findViewById(R.id.grade_iv);
        headImage = view.findViewById(R.id.iv_head);
        scrollableLayout = view.findViewById(R.id.scrollableLayout);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.viewPager);
        // commentsViewTwo and commentsView both hold the same comments_view bar.
        commentsViewTwo = view.findViewById(R.id.comments_view);
        moreIv = view.findViewById(R.id.more_iv);
        moreIv2 = view.findViewById(R.id.more_iv2);
        nameTv = view.findViewById(R.id.name_tv);
        moreIv3 = view.findViewById(R.id.more_iv3);
        commentsView = view.findViewById(R.id.comments_view);
        bottomLayout = view.findViewById(R.id.botton_view);
        fcousRecLayout = view.findViewById(R.id.foucs_rec_layout);
        fcousRecLookMore = view.findViewById(R.id.foucs_rec_look_more);
        fcousRecRecycler = view.findViewById(R.id.foucs_rec);
        signDaysLayout = view.findViewById(R.id.sign_days_layout);
        signDayImg = view.findViewById(R.id.sign_day_img);
        signDayTv = view.findViewById(R.id.sign_day_tv);
        gradeMoreView = view.findViewById(R.id.gradeMore);
        nameTv = view.findViewById(R.id.name_tv);
        careLayout = view.findViewById(R.id.care_Layout);
        careTv = view.findViewById(R.id.care_tv);
        animationView = view.findViewById(R.id.animation_view);
        careIv = view.findViewById(R.id.care_iv);
        downMoreImg = view.findViewById(R.id.down_more);
        diyImage = view.findViewById(R.id.diyImage);
        diyImageCover = view.findViewById(R.id.diyImage_cover);
        diyNickImg = view.findViewById(R.id.diyNick);
        bmdTv = view.findViewById(R.id.bmdTv);
        bmdIv = view.findViewById(R.id.bmdIv);
        ipFromTv = view.findViewById(R.id.tv_ip_from);
        addVisitImg = view.findViewById(R.id.addvisitLayout);
        calendarLayout = view.findViewById(R.id.calendarLayout);
        visitorCalendarImg = view.findViewById(R.id.visitor_calendar);
        visitorCalendarMonth = view.findViewById(R.id.visitor_calendar_month);
        visitorCalendarDay = view.findViewById(R.id.visitor_calendar_day);
        bigVImg = view.findViewById(R.id.big_v_name);
        singerToastImg = view.findViewById(R.id.singer_toast);
        fcousLayout = view.findViewById(R.id.fcousLayout);
        fcousNumTv = view.findViewById(R.id.tvFcousNum);
        // Identity icons stay hidden until bindUser calls toVisibleAll with a loaded user.
        musicIdentityIcon = new MusicIdentityIconUtil(identityLayout);
        musicIdentityIcon.toGONE();
    }


    /**
     * Loads nothing. Header data is applied when onVisitorUserSet runs.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void initAdapter() {
        // Logs the click, then opens the full recommendation list.
        fcousRecLookMore.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UmsEventLogger.reportClick20165();
                Intent intent = new Intent(getContext(), FcousRecActivity.class);
                startActivity(intent);
            }
        });
        // The arrow under the header toggles the recommendation panel. A panel taller than zero
        // counts as open and collapses; otherwise it expands. With the feature off, the tap does
        // nothing.
        downMoreImg.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!followFeatureEnabled) return;
                if (fcousRecLayout.getHeight() > 0) {
                    checkCallStateAndPause();
                } else {
                    releaseCacheEntry();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Logs a statistic for the tab the user switched to. Positions follow tabTitles.
                switch (position) {
                    case 0:
                        VisitorHomeStats.reportShareClick();
                        break;
                    case 1:
                        VisitorHomeStats.reportSharePlaylist();
                        break;
                    case 2:
                        VisitorHomeStats.reportFollowClick();
                        break;
                    case 3:
                        VisitorHomeStats.reportLikeClick();
                        break;
                    case 4:
                        VisitorHomeStats.reportCommentClick();
                        break;
                }

                // Hands vertical scrolling to the selected child page, so the header collapses
                // against that page's list. A child that is not a ScrollableViewProvider would
                // fail this cast.
                scrollableLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider) fragmentList.get(position));
                // The comment bar is wired after a 500 ms post the first time the message-board
                // tab is selected. The null check on commentSendHelper stops later visits from
                // building it again.
                if (position == 4) {//激活评论区

                    if (commentSendHelper == null) {
                        scrollableLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setPlayerListeners();
                            }
                        }, 500);
                    }
                }

                // Only the message-board tab shows the comment bar; all other tabs hide it.
                if (position == 4) {
                    commentsView.setVisibility(View.VISIBLE);
                } else {
                    commentsView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Opens the fan list. fansTv forwards its taps here, so the label and the count behave the
        // same.
        fansCount.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showFansList("listfanss");
            }
        });
        fansTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                fansCount.performClick();
            }
        });

        // The share icon opens the cached share dialog.
        moreIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showShareDialog();
            }
        });
        // moreMenuPopup is created in initListeners, so that setup must have run before this
        // button can be tapped.
        moreIv3.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                moreMenuPopup.showAsDropDown(moreIv3);
            }
        });

        careLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onFollowClick();
            }
        });
        // Owner-only button. It dismisses the hint bubble for good, then opens the musician
        // settings web page in FarmTopicActivity with request code 999. onActivityResult answers
        // that code by reloading the decorations.
        moreIv2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                VisitorHomeStats.reportOpenPlaylist();
                // Clearing this pref stops showSingerToast from showing the bubble again.
                PrefsHelper.putBoolean(getContext(), "singer_toast", false);
                singerToastImg.clearAnimation();
                cancelSingerToastAnim();
                singerToastImg.setVisibility(View.GONE);
                // A guest is sent to login instead of to settings.
                if (visitorUser == null) return;
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), FarmTopicActivity.class);
                intent.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
                String webUrl = "https://music.example/topic/singerSetting/#/index";
                intent.putExtra("topic",
                        new Topic("-1", "", webUrl, webUrl, -1L, "-1"));
                startActivityForResult(intent, 999);
                VisitorHomeStats.exposeIvar();
            }
        });
        // Fades the title in with scroll depth and switches the header styling at the head height.
        // Example: currentY 150 with maxY 300 gives alpha 0.5. Once currentY reaches
        // getHeadHeight, the header switches to collapsed.
        scrollableLayout.setOnScrollListener(new ScrollableRelativeLayout.OnScrollChangeListener() {

            @Override
            public void onScrollChanged(int currentY, int maxY, int minY) {
                titleView.setAlpha(currentY / (float) maxY);
                if (currentY >= scrollableLayout.getHeadHeight()) { // 收缩态
                    setHeaderCollapsed(true);
                } else { // 展开态
                    setHeaderCollapsed(false);
                }
            }

            @Override
            public void onFlingPrepare(MotionEvent event, int vx, int vy, int maxFling) {
            }
        });
        // Taps on the song title act like taps on the song icon.
        bmdTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                bmdIv.performClick();
            }
        });
        bmdIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Taps are ignored while loading. A paused song resumes only when the user paused
                // it, so a stopped or never-started song is not started here.
                if (isLoading()) return;
                if (isPlaying()) {
                    pausePlayback();
                } else if (isPausedByUser()) {
                    resumePlayback();
                }
            }
        });
        // Opens FkZpActivity with the visited user's id and type_home 1. A user must already be
        // bound.
        addVisitImg.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (visitorUser == null) return;
                Intent intent = new Intent(getActivity(), FkZpActivity.class);
                intent.putExtra("ID", visitorId);
                intent.putExtra("com.dalvotix.client.type_home", 1);
                startActivity(intent);
            }
        });
        // Shown in place of a pendant when the pendant type is neither 1 nor 3; it opens the
        // following list.
        fcousLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showFansList("listfriends");
            }
        });

        // Back closes the hosting activity outright and logs the exit.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                VisitorHomeStats.reportEnterHome();
            }
        });
    }

    /**
     * Expands the recommendation panel from 0 to 207 dp over 300 ms by rewriting its layout height
     * on each frame. It does nothing when there are no recommendations or the panel is already
     * open. Example: at density 3, 207 dp is 621 px, so at fraction 0.5 the height is 310 px.
     */
    private void releaseCacheEntry() {
        if (fcousRecUsers == null || fcousRecUsers.isEmpty()) return;
        if (fcousRecLayout.getHeight() > 0) return;

        // The exposure is logged only when the panel actually expands.
        UmsEventLogger.reportRecExposure(getPagePath());

        final int maxHeight = DisplayUtil.dip2px(getContext(), 207);
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fcousRecLayout.getLayoutParams();
        ValueAnimator valueAnimator =
                ObjectAnimator.ofFloat(0, 1).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = (float) animator.getAnimatedValue();
                int val = (int) (maxHeight * fraction);
                params.height = val;
                fcousRecLayout.setLayoutParams(params);
            }
        });
        valueAnimator.start();
        // The arrow flips to the collapse icon as soon as the animation starts.
        downMoreImg.setImageResource(R.drawable.up_less_61015);
    }

    /**
     * Collapses the panel from 207 dp back to 0 over 300 ms and leaves a panel at zero height
     * alone. Heights are scaled from the full 207 dp, not from the current height, so the first
     * frame sets the full height.
     */
    private void checkCallStateAndPause() {
        if (fcousRecLayout.getHeight() <= 0) return;

        final int maxHeight = DisplayUtil.dip2px(getContext(), 207);
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fcousRecLayout.getLayoutParams();
        ValueAnimator valueAnimator =
                ObjectAnimator.ofFloat(1, 0).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = (float) animator.getAnimatedValue();
                int val = (int) (maxHeight * fraction);
                params.height = val;
                fcousRecLayout.setLayoutParams(params);
            }
        });
        valueAnimator.start();
        // The arrow flips back to the expand icon as the collapse starts.
        downMoreImg.setImageResource(R.drawable.down_more_61015);
    }

    /**
     * Runs once the visited user is known. It binds the header, may start the follow hint,
     * requests sign status and IP region, restores the saved tab and logs exposure. Without a user
     * or presenter it stops after the base call.
     */
    @Override
    protected void onVisitorUserSet() {
        super.onVisitorUserSet();
        if (visitorUser == null) return;
        if (logic == null) {
            return;
        }
        bindUser(visitorUser);
        // The follow hint runs only until guide step 2 has been recorded for NAME_MUSICIAN.
        if (!LeaderManager.getInstance().hasLead("NAME_MUSICIAN", 2)) {
            checkFollowGuide();
        }
        ((VisitorPresenter) logic).loadSignStatus(visitorId, false);
        ((VisitorPresenter) logic).loadIpRegion(visitorId);
        // currentTab comes from the base class. A negative value leaves the pager where it is.
        if (viewPager != null && currentTab >= 0) {
            viewPager.setCurrentItem(currentTab, false);
        }
        // Lets the bottom layout draw under the system bars while still insetting its content.
        if (bottomLayout != null) {
            bottomLayout.setFitsSystemWindows(true);
            bottomLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        StatisticsReporter.reportExposure27(getPagePath());
    }

    /**
     * Switches the header between expanded and collapsed. Expanded has a transparent bar, a
     * translucent status bar, b_color_t4 icons and rounded top corners on the background.
     * Collapsed has a solid b_color_c4 bar and status bar, b_color_t1 icons and square corners.
     */
    private void setHeaderCollapsed(boolean collapsed) {
        // Scroll events arrive continuously, so only a change of mode restyles the header.
        if (headerCollapsed == collapsed) return;
        if (collapsed) {
            int color = SkinManager.getInstance().getInteger(R.color.b_color_t1);
            titleLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
            diyImageCover.setBackgroundResource(R.drawable.shape_singer_background_cover_top);
            StatusBarUtils.setStatusBarColor(getActivity(), SkinManager.getInstance().getInteger(R.color.b_color_c4), !NightModeUtils.isNightMode(getActivity()));
            backButton.setColorFilter(color);
            moreIv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            moreIv2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            titleView.setTextColor(color);
            helpButton.setAnimationColor(color);
            diyImage.setLeftTopRadius(0);
            diyImage.setRightTopRadius(0);
            diyImage.postInvalidate();
            magicIndicator.setBackgroundColor(0);
        } else {
            int color = SkinManager.getInstance().getInteger(R.color.b_color_t4);
            titleLayout.setBackgroundColor(0);
            diyImageCover.setBackgroundResource(R.drawable.shape_singer_background_cover);
            StatusBarHelper.setTranslucentStatusBar(getActivity(), getActivity().getWindow(), null, null);
            backButton.setColorFilter(color);
            moreIv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            moreIv2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            titleView.setTextColor(color);
            helpButton.setAnimationColor(color);
            // Expanded mode restores the top corner radius from b_size_left_margin; postInvalidate
            // redraws with it.
            diyImage.setLeftTopRadius(getResources().getDimensionPixelSize(R.dimen.b_size_left_margin));
            diyImage.setRightTopRadius(getResources().getDimensionPixelSize(R.dimen.b_size_left_margin));
            diyImage.postInvalidate();
            if (magicIndicator.getTag() != null) {
                magicIndicator.setBackgroundColor(0);
            } else {
                magicIndicator.setBackgroundColor(0);
            }
        }
        // Recorded last, so the next scroll event compares against the mode just applied.
        headerCollapsed = collapsed;
    }

    /**
     * One-time styling and wiring after the views exist: title bar icons, the tab indicator,
     * comment bar style, the recommendation list and the more-menu popup.
     */
    @Override
    protected void initListeners() {
        backButton.setImageResource(R.drawable.lefmore_666666_icon);
        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        moreIv.setImageResource(R.drawable.visitor_share_6990);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // The title starts invisible; the scroll listener raises its alpha as the header scrolls
        // away.
        titleView.setAlpha(0.f);

        // The indicator is built from tabTitles and tied to the pager, so the order of tabTitles
        // fixes the tab positions.
        MagicIndicatorHelper.initVisitor(18, 16, getActivity(), magicIndicator, viewPager, Arrays.asList(tabTitles));
        moreIv2.setVisibility(View.GONE);
        titleView.getPaint().setFakeBoldText(true);
        // Pushes the title bar below the status bar, because the expanded header uses a
        // translucent status bar.
        StatusBarHelper.setMargins(titleLayout, 0, ToolUtils.getStatusBarHeight(getContext()), 0, 0);
        CommentInputBar.applyCommentStyle(commentsView);

        fcousRecRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts without data. onLogicCallback fills it once at least 10
        // recommendations are collected, or on a 20003 result.
        fcousRecAdapter = new FcousRecOutAdapter(this, null);
        fcousRecRecycler.setAdapter(fcousRecAdapter);

        moreMenuPopup = new VisitorMorePopup(getActivity());
        moreMenuPopup.buildView();
        moreMenuPopup.update();
        // The unfollow entry is hidden from the more menu.
        moreMenuPopup.hideUncareLayout();
        moreMenuPopup.setListener(new VisitorMorePopup.ActionListener() {
            @Override
            public void onReport() {
                // Files a user report, passing visitorId in both id arguments with TYPE_USER.
                ReportHelper.reportUser(getContext(), visitorId, visitorId, ReportHelper.TYPE_USER);
            }

            @Override
            public void onUncare() {

            }

            @Override
            public void onShare() {

            }
        });
    }

    /**
     * Reloads the page after login, so follow state and the owner check reflect the new account.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        loadVisitorData();
    }

    /**
     * Routes presenter results by type: 16 is the IP region, 100002 and 1000021 are follow state,
     * 1000022 is a follow failure, 20001 is a page of recommendations, and 20003 shows the
     * recommendations already collected.
     */
    @Override
    public void onLogicCallback(LogicResult result, int type) {
        switch (type) {
            case 16:
                // The IP line stays hidden on failure, on an empty region, or when ConfigManager
                // turns it off.
                if (!result.isSuccess() || TextUtils.isEmpty(result.getStr1()) || !ConfigManager.shouldShowIpRegion()) {
                    ipFromTv.setVisibility(View.GONE);
                    break;
                }
                ipFromTv.setVisibility(View.VISIBLE);
                ipFromTv.setText("IP归属地：" + result.getStr1());
                break;
            // 100002 carries the loaded follow state. 1000021 is the result of a follow or
            // unfollow tap and also broadcasts, toasts and logs.
            case 100002:
            case 1000021:
                // Re-enables the button that onFollowClick disabled.
                careLayout.setEnabled(true);
                if (result.getReturnObject() instanceof Integer) {
                    followState = (int) result.getReturnObject();
                    // 2 counts as followed, so a returned 2 shows the followed button and is
                    // broadcast as 1.
                    if (followState == 2) followState = 1;
                    updateFollowButton(followState);
                    if (type == 1000021) {
                        // Posts the new state keyed by the visited id as text; IntStringHolder
                        // subscribers match on that key.
                        EventBus.getDefault().post(new IntStringHolder(followState, String.valueOf(visitorId)));
                        if (followState ==
                                1) {
                            showToast("关注成功( ^ U ^ )ノ~Y O");
                            VisitorHomeStats.reportTypeClick("1");
                            // After a follow, the guide is re-checked and the recommendation panel
                            // opens.
                            checkLeaderGuide(false, 0);
                            releaseCacheEntry();
                        } else if (followState == 0) {
                            showToast("取消关注成功");
                            VisitorHomeStats.reportTypeClick("2");
                        }

                    }
                }
                break;
            // Failed follow request. The server message is toasted, and two return codes force the
            // button state: 36012 sets followed and 36013 sets not followed, each broadcast like a
            // success. Other codes leave followState as it was.
            case 1000022:
                careLayout.setEnabled(true);
                showToast(getActivity(), result.getMessage());
                if (result.getReturnCode() == 36012) {
                    followState = 1;
                    updateFollowButton(followState);
                    EventBus.getDefault().post(new IntStringHolder(followState, String.valueOf(visitorId)));
                } else if (result.getReturnCode() == 36013) {
                    followState = 0;
                    updateFollowButton(followState);
                    EventBus.getDefault().post(new IntStringHolder(followState, String.valueOf(visitorId)));
                }
                break;
            // One page of recommendations. Entries already followed and the visited user are
            // dropped, a bigv of -100 is replaced by 4, and the rest are appended. The list is
            // shown once it holds 10 or more; otherwise the next page is requested, 15 per page.
            case 20001:
                ArrayList<FcousRecUser> recUsers = (ArrayList<FcousRecUser>) result.getReturnObject();
                fcousRecPage++;
                ArrayList<FcousRecUser> temp = new ArrayList<>();
                for (int i = 0; i < recUsers.size(); i++) {
                    if (recUsers.get(i).getBigv() == -100) {
                        recUsers.get(i).setBigv(4);
                    }
                    // With no visitorUser, the self check is skipped but followed entries are
                    // still dropped.
                    if (recUsers.get(i).getIsFollow() == 1 || (visitorUser != null && recUsers.get(i).getId() == visitorUser.getId())) {
                        temp.add(recUsers.get(i));
                    }
                }
                // removeAll drops every element of recUsers equal to one in temp. A page with
                // nothing left adds nothing.
                recUsers.removeAll(temp);
                if (recUsers.size() > 0) {
                    fcousRecUsers.addAll(recUsers);
                }
                // Example: 6 kept from page 1 and 7 from page 2 make 13, which trims and displays
                // the list. 6 alone asks for page 2.
                if (fcousRecUsers.size() >= 10) {
                    for (int i = fcousRecUsers.size() - 1; i > 10; i--) {
                        fcousRecUsers.remove(i);
                    }
                    fcousRecAdapter.setData(fcousRecUsers);
                    fcousRecAdapter.notifyDataSetChanged();
                    // The toggle arrow appears only when visiting someone else's page.
                    if (visitorUser != null && visitorUser.getId() != UserApi.getUserId()) {
                        downMoreImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Further pages are requested only for a logged-in viewer. fcousRecPage was
                    // already advanced above.
                    if (UserApi.getUserId() > 0) {
                        ((VisitorPresenter) logic).loadRecommendUsers(UserApi.getUserId(), 15, fcousRecPage);
                    }
                }
                break;
            // Redisplays whatever recommendations are already collected. With none, it does
            // nothing.
            case 20003:
                if (fcousRecUsers != null && fcousRecUsers.size() > 0) {
                    fcousRecAdapter.setData(fcousRecUsers);
                    fcousRecAdapter.notifyDataSetChanged();
                    if (visitorUser != null && visitorUser.getId() != UserApi.getUserId()) {
                        downMoreImg.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Copies a User into every header widget and wires per-user taps. It also builds the tabs and
     * starts the medal and recommendation loads. A null user returns at once.
     */
    private void bindUser(User user) {
        if (user == null) {
            return;
        }
        // Guest-book root for this user; comments and replies sent from the comment bar copy these
        // values.
        publishComments = new PublishComments();
        publishComments.setRootKind("guestBook");
        publishComments.setRootId(String.valueOf(user.getId()), user != null ? user.getId() : -1);
        publishComments.setUserId(user.getId());
        // Tabs are created from the user passed in, not from visitorUser, and they are appended to
        // fragmentList.
        setupTabs(user);
        visitorUser = user;
        // The adapter exists only after initListeners; before that, the user is not handed to it.
        if (fcousRecAdapter != null) {
            fcousRecAdapter.setUser(user);
        }
        // The owner sees the settings button and hint bubble; visitors get the more menu instead.
        if (isSelf()) {
            showSingerToast();
            moreIv2.setVisibility(View.VISIBLE);
            moreIv3.setVisibility(View.GONE);//更多
        } else {
            moreIv2.setVisibility(View.GONE);
            moreIv3.setVisibility(View.VISIBLE);//更多
        }
        // Renders the sign-in day count into the badge layout, image and text.
        SignUtil.signDays(user.getSignDays(), signDaysLayout, signDayImg, signDayTv, 1);
        // The fan grade link appears only when the user has a tag with a positive level.
        if (user.getTag() != null && user.getTag().getLevel() > 0) {
            gradeMoreView.setVisibility(View.VISIBLE);
            gradeMoreView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils.toMyFansGradeActivity(gradeMoreView.getContext(), user);
                }
            });
        } else {
            gradeMoreView.setVisibility(View.GONE);
        }
        fansCount.setText(ToolUtils.getVisitorFormatNumber(user.getTotalFans()));
        // A named musician profile replaces the plain name and photo in the title, name and
        // avatar.
        User.MusicianSttleInfo musicianSttleInfo = user.getMusicianSttleInfo();
        if (musicianSttleInfo != null && !TextUtils.isEmpty(musicianSttleInfo.getName())) {
            titleView.setText(musicianSttleInfo.getName());
            nameTv.setText(musicianSttleInfo.getName());
            if (musicianSttleInfo.getIdentity() != null && !musicianSttleInfo.getIdentity().isEmpty()) {

            }
            headImage.setImageURI(musicianSttleInfo.getAvatar());
        } else {
            titleView.setText(user.getName());
            nameTv.setText(user.getName());
            headImage.setImageURI(user.getPhoto());
        }
        // The visited user's own follow flag is used only for a logged-in viewer looking at
        // someone else. Guests and the owner both pass 0, and updateFollowButton shows edit mode
        // for the owner in any case.
        if (user.getId() != UserApi.getUserId()) {
            if (MyApplication.getInstance().isLogin) {
                followState = user.getIsFollow();
                updateFollowButton(followState);
            } else {
                updateFollowButton(0);
            }
        } else {
            updateFollowButton(0);
        }
        // Identity badges sit 6 dp to the right when the online marker shows, and 0 dp otherwise.
        ViewGroup.MarginLayoutParams identityLayoutLp = (ViewGroup.MarginLayoutParams) identityLayout.getLayoutParams();
        if (user.getOnline() == 1) {
            onlineLayout.setVisibility(View.VISIBLE);
            identityLayoutLp.leftMargin = DisplayUtil.dip2px(getActivity(), 6);
        } else {
            onlineLayout.setVisibility(View.GONE);
            identityLayoutLp.leftMargin = DisplayUtil.dip2px(getActivity(), 0);
        }
        // The medal needs a tag image and a positive level. It is keyed by the tag id so a later
        // LevelUpEvent can match it.
        if (user.getTag() != null && !TextUtils.isEmpty(user.getTag().getI()) && user.getTag().getLevel() > 0) {
            gradeIv.setVisibility(View.VISIBLE);
            gradeIv.setTag(user.getTag().getID());
            gradeIv.setMedal(user.getTag().getLevel(), user.getTag().getI(), user.getTag().getID());
        } else {
            gradeIv.setVisibility(View.GONE);
        }
        DokiEventReport.reportMusicianHomepageGuest();
        ((VisitorPresenter) logic).loadDokiInfo(visitorId);
        // Only the owner can open the medal page from the badge.
        if (isSelf()) {
            gradeIv.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MyHomeReport.reportFanMedal();
                    if (user == null || user.getTag() == null) return;
                    ActivityUtils.toMyMedalLevelPage(v.getContext(), gradeIv.getUserId());
                }
            });
        }

        musicIdentityIcon.toVisibleAll(user);
        // A bigv of 1 or 2 gets an honor icon; any other value hides it.
        if (user.getBigv() == 1 || user.getBigv() == 2) {
            HonorPicLoader.loadHonorPic(user.getBigv(), bigVImg);//显示认证图标
        } else {
            bigVImg.setVisibility(View.GONE);
        }
        applyDiyInfo(user);
        // Recommendations load 15 per page, and only when the feature is on, the viewer is logged
        // in and ConfigManager's musician-follow switch is set.
        if (followFeatureEnabled
                && UserApi.getUserId() > 0
                && ConfigManager.getInstance().isMusicianFollow()) {
            ((VisitorPresenter) logic).loadRecommendUsers(UserApi.getUserId(), 15, fcousRecPage);
        }
        // Runs the current guide step now that a user is bound.
        checkLeaderGuide(false, 0);
    }

    /**
     * Builds the five tab fragments in tabTitles order: song works, Vlog, dynamics, MV list and
     * the message board. It then attaches them to the pager and gives scrolling to the first.
     */
    private void setupTabs(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("User", user);
        // key_type 3 and type 0 are handed to the children unchanged.
        bundle.putInt("key_type", 3);

        workSongFragment = new WorkSongVisitorFragment();
        bundle.putInt("type", 0);
        SingBaseSupportFragment.putPlayArgs(bundle, "个人主页", "个人主页作品");

        workSongFragment.setArguments(bundle);
        // A guide step may have fired before this fragment existed; the pending flags repeat it on
        // the new instance.
        if (workSongDPending) {
            workSongFragment.refreshAdapterStart();
        }
        if (workSongEPending) {
            workSongFragment.showLoadMoreHint();
        }
        fragmentList.add(workSongFragment);
        MyWorkVlogFragment vlogFragment = MyWorkVlogFragment.newInstance(user.getId(), 3);
        fragmentList.add(vlogFragment);


        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("User", user);
        bundle2.putInt("key_type", 3);
        DynamicVisitorFragment dynamicFragment = new DynamicVisitorFragment();
        dynamicFragment.setArguments(bundle2);
        fragmentList.add(dynamicFragment);

        MVListVisitorFragment mvListVisitorFragment = MVListVisitorFragment.newInstance(user.getId(),3);
        fragmentList.add(mvListVisitorFragment);

        Bundle bundle3 = new Bundle();
        bundle3.putSerializable("User", user);
        // currentComment from the base class is handed to the message board along with the user.
        bundle3.putSerializable("currentComment", currentComment);
        leaveMsgFragment = new LeaveMsgVisitorFragment();
        leaveMsgFragment.setArguments(bundle3);
        fragmentList.add(leaveMsgFragment);

        FragmentListPagerAdapter<SingBaseSupportFragment> adapter = new FragmentListPagerAdapter<>(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, 5, so no tab is destroyed while swiping and
        // the fragmentList entries stay live.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // Tab 0 drives header scrolling until onPageSelected switches providers.
        scrollableLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider) fragmentList.get(0));
    }

    /**
     * Handles follow changes from any screen. holder.message is the user id as text and
     * holder.code is the new state. A change for the visited user updates the button, followState
     * and the fan count, and matching recommendation entries take the new flag.
     */
    public void onEventMainThread(IntStringHolder holder) {
        if (holder != null && TextUtils.equals(holder.message, String.valueOf(visitorId))) {
            updateFollowButton(holder.code);
            followState = holder.code;
        }
        if (fcousRecUsers != null && fcousRecAdapter != null) {
            for (int i = 0; i < fcousRecUsers.size(); i++) {
                if (TextUtils.equals(String.valueOf(fcousRecUsers.get(i).getId()), holder.message)) {
                    fcousRecUsers.get(i).setIsFollow(holder.code);
                    fcousRecAdapter.setData(fcousRecUsers);
                    fcousRecAdapter.notifyDataSetChanged();
                }
            }
        }
        // only a follow change of the visited user alters its fan count
        if (visitorUser != null && holder != null && TextUtils.equals(holder.message, String.valueOf(visitorId))) {
            // The fan count moves by one toward the new state, from the local count rather than a
            // reload. Example: 99 fans becomes 100 on follow and 98 on unfollow.
            if (followState == 1) {
                visitorUser.setTotalFans(visitorUser.getTotalFans() + 1);
            } else {
                visitorUser.setTotalFans(visitorUser.getTotalFans() - 1);
            }
            fansCount.setText(ToolUtils.getVisitorFormatNumber(visitorUser.getTotalFans()));
        }
    }

    /**
     * Replaces the medal when it is visible and the upgrade has the same tag id as the medal
     * shown.
     */
    public void onEventMainThread(LevelUpEvent event) {
        if (event != null
                && event.getDokiSignStatus() != null
                && event.getDokiSignStatus().getUpgrade() != null
                && gradeIv.getVisibility() == View.VISIBLE) {

            if (visitorUser != null && visitorUser.getTag().getID() == event.getDokiSignStatus().getUpgrade().getID()) {
                gradeIv.setTag(visitorUser.getTag().getID());
                gradeIv.setMedal(event.getDokiSignStatus().getUpgrade().getLevelNumber(),
                        event.getDokiSignStatus().getUpgrade().getLevelImg(),
                        event.getDokiSignStatus().getUpgrade().getID());
            }
        }
    }

    /**
     * Grade info with level 1 redraws the medal from its grade; any other level hides the medal.
     */
    public void onEventMainThread(FanGradeInfo info) {
        if (null != info)
            if (info.getLevel() == 1) {
                gradeIv.setTag(info.getGrade().getID());
                gradeIv.setMedal(info.getGrade().getLevel(), info.getGrade().getLevelImg(), info.getGrade().getID());
            } else {
                gradeIv.setVisibility(View.GONE);
            }
    }


    public void onEventMainThread(BlackStatusEvent event) {
        if (event.Status == 2) {

        } else {

        }
    }

    /**
     * Slides the comment bar up into view over animDuration by moving translationY from the bar's
     * height to 0. Example: a 120 px bar at progress 0.5 sits 60 px down. It runs only when the
     * bar was out (animState 2).
     */
    @Override
    public void onFirstShow() {
        if (animState != 1) {
            commentsView.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
            animator.setDuration(animDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    commentsView.setTranslationY(commentsView.getHeight() * progress);
                }
            });
            animator.start();
            animState = 1;
        }
    }


    /**
     * Slides the bar down by its own height and sets it GONE after 300 ms. While sliding, the send
     * helper, if built, is reset on every frame so its input closes.
     */
    @Override
    public void onPageHidden() {
        if (animState != 2) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(animDuration);
            bottomLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentsView.setVisibility(View.GONE);
                }
            }, 300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    commentsView.setTranslationY(commentsView.getHeight() * progress);
                    if (commentSendHelper != null) {
                        commentSendHelper.resetLayout();
                        commentSendHelper.initCommentView();
                    }
                }
            });
            animator.start();
            animState = 2;
        }
    }

    /**
     * Builds the comment send helper on the bar and connects it to the message-board tab's
     * actions. It needs leaveMsgFragment from setupTabs; without it nothing is wired and
     * commentSendHelper stays null, so the next selection of tab 4 tries again.
     */
    public void setPlayerListeners() {
        if (leaveMsgFragment == null) {
            return;
        }
        commentSendHelper = new CommomSendHelper(commentsView, getActivity());
        commentSendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {

            // Receives the typed text and the item being answered: null means a new guest-book
            // comment, and a Comments or Replys means a reply.
            @Override
            public void sendMessage(String text, Sendable sendable) {
                KGLog.d("ksdf", "sendMessage");
                // Empty text only shows a toast; the input is not reset.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(getActivity(), "回复不能为空哦");
                    return;
                } else {

                    // A new comment is inserted at the top and shown before it is sent. The local
                    // entry has state 1 and a creation time computed from now to now.
                    if (sendable == null) {
                        MyHomeReport.reportGuestMessage(getActivity(), "客态-留言", "评论");
                        Comments comment = new Comments();
                        // The author comes from the locally saved sign-in record; when that is
                        // missing, the comment has no user set.
                        UserSign info = ToolUtils.loadObjectFromFile(getActivity(), "signsx.data");
                        if (null != info) {
                            comment.setUser(info.getUser());
                        }
                        comment.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
                        comment.setRootKind(publishComments.getRootKind());
                        comment.setContent(text);
                        comment.setState(1);
                        comment.setCreateTime(DateUtil.twoDateDistance(getActivity(), System.currentTimeMillis(), System.currentTimeMillis()));
                        leaveMsgFragment.comments.add(0, comment);
                        leaveMsgFragment.refreshComments();
                        leaveMsgFragment.sendComment(comment, text, comment);

                    } else {
                        MyHomeReport.reportGuestMessage(getActivity(), "客态-留言", "回复");
                        Replys replys = new Replys();
                        // Replies get a temporary negative id from a shared counter that is
                        // decremented first. Example: a counter at 0 gives -1, and the next reply
                        // gets -2.
                        replys.setId(String.valueOf(--MyApplication.getInstance().replyTid));
                        replys.setContent(text);
                        replys.setCreateTime(com.dalvotix.client.util.DateUtil.getStrTime(System.currentTimeMillis()));
                        replys.setState(1);
                        replys.setSendable(sendable);
                        UserSign user = ToolUtils.loadObjectFromFile(getActivity(), "signsx.data");
                        replys.setUser(user.getUser());
                        // A reply to a reply goes under replyTarget's comment; a reply to a
                        // comment uses the board's pending comment. In both cases the reply is
                        // appended to the first comment with a matching id.
                        if (sendable instanceof Replys) {
                            replys.setComments_id(replyTarget.getCommentId(), replyTarget.getCommentUserId());
                            replys.setReplyUser(replyTarget.getUser());
                            for (int i = 0; i < leaveMsgFragment.comments.size(); i++) {
                                if (!TextUtils.isEmpty(leaveMsgFragment.comments.get(i).getId()) && leaveMsgFragment.comments.get(i).getId().equals(replyTarget.getCommentId())) {
                                    leaveMsgFragment.comments.get(i).getReplys().add(replys);
                                    break;
                                }
                            }
                        } else {
                            replys.setComments_id(leaveMsgFragment.getPendingComment().getId(), leaveMsgFragment.getPendingComment().getCommentUserId());
                            replys.setReplyUser(leaveMsgFragment.getPendingComment().getUser());
                            for (int i = 0; i < leaveMsgFragment.comments.size(); i++) {
                                if (!TextUtils.isEmpty(leaveMsgFragment.comments.get(i).getId()) && leaveMsgFragment.comments.get(i).getId().equals(leaveMsgFragment.getPendingComment().getId())) {
                                    leaveMsgFragment.comments.get(i).getReplys().add(replys);
                                    break;
                                }
                            }
                        }
                        // The list refreshes before sending, so the reply appears immediately.
                        leaveMsgFragment.refreshComments();
                        leaveMsgFragment.sendComment(sendable, text, replys);
                    }
                }
                // After any non-empty send, the input is cleared and collapsed.
                commentSendHelper.resetLayout();
                commentSendHelper.initCommentView();
            }
        });
        commentSendHelper.setOnStartSendListener(new CommomSendHelper.OnStartSendListener() {

            @Override
            public void startSend() {
            }
        });

        // Board actions. Replying primes the send helper with the target and an @name hint, and
        // hiding sends the item again through sendComment.
        leaveMsgFragment.setActionListener(new LeaveMsgAdapter.CommentActionListener() {
            @Override
            public void onCommentReply(Comments comments) {
                // Makes sure the bar is slid in before the input opens.
                onFirstShow();
                comments.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
                comments.setRootKind(publishComments.getRootKind());
                // The pending comment is the parent that sendMessage uses for a reply whose target
                // is not a Replys.
                leaveMsgFragment.setPendingComment(comments);
                commentSendHelper.setCurrentSendable(comments);
                commentSendHelper.setinHintText("@" + comments.getUser().getName());
                commentSendHelper.show();
                commentSendHelper.showCommentView();
            }

            @Override
            public void onCommentReport(Comments comments) {

            }

            @Override
            public void onCommentHide(Comments comments) {
                // The comment is passed both as the target and as the item, with its current
                // content.
                leaveMsgFragment.sendComment(comments, comments.getContent(), comments);
            }

            @Override
            public void onReplyReport(Replys replys) {

            }

            @Override
            public void onReplyHide(Replys replys) {
                // A hidden reply is sent back through its own sendable with its current content.
                leaveMsgFragment.sendComment(replys.getSendable(), replys.getContent(), replys);
            }

            @Override
            public void onReplyReply(Replys replys) {
                onFirstShow();
                replys.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
                replys.setRootKind(publishComments.getRootKind());
                // Stored so sendMessage can find the parent comment id and user.
                replyTarget = replys;
                commentSendHelper.setCurrentSendable(replys);
                commentSendHelper.setinHintText("@" + replys.getUser().getName());
                commentSendHelper.show();
                commentSendHelper.showCommentView();
            }
        });
    }

    /**
     * Handles two results. 1001 with RESULT_OK passes the picked image paths into a forward flow.
     * 999, the settings page opened from the owner button, fetches the user again to refresh
     * decorations whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            KGLog.d("多选图集返回...");
            if (data == null) {
                return;
            }
            ArrayList<String> imgPaths = data.getStringArrayListExtra("RESULT_IMG_PATH");
            ActivityUtils.toDynamicForward(getActivity(), null, null, null, 11, visitorUser, imgPaths);
        }
        if (requestCode == 999) {
            if (MyApplication.getInstance().isLogin) {
                // Only the decorations are applied again from the fresh user; the rest of the
                // header keeps its values, and failures are ignored.
                CertStatusInfoLogic.getInstance().getUserInfo(visitorId, tag, new CertStatusInfoLogic.UserInfoCallback() {
                    @Override
                    public void onSuccess(User user) {
                        applyDiyInfo(user);
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        }
    }

    /**
     * Opens the fans list (listfanss) or the following list (listfriends). When the user's isSf
     * flag is false, a privacy toast naming the list is shown instead. Without a user, nothing
     * happens.
     */
    private void showFansList(String type) {
        if (visitorUser != null) {
            if (!visitorUser.isSf()) {
                ToolUtils.showToast(getActivity(), String.format("由于该用户隐私设置，%s列表无法查看", (type.equals("listfanss") ? "粉丝" : "关注")));
            } else {
                Intent intent = new Intent(getActivity(), FansListActivity.class);
                intent.putExtra("Type", type);
                intent.putExtra("ID", visitorId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("User", visitorUser);
                intent.putExtras(bundle);
                intent.putExtra("isHome", false);
                startActivity(intent);
            }
        }
    }

    /**
     * Logs the tap, marks the user with shareWebpageType 1, and shows a share dialog that is
     * cached across opens.
     */
    private void showShareDialog() {
        VisitorHomeStats.reportOpenHome();
        //点击分享上报
        if (visitorUser != null) {
            visitorUser.shareWebpageType = 1;
            if (shareDialog == null) {
                shareDialog = new HorizontalShareDialog(getActivity(), visitorUser);
            }
            // The listener is set on every open. onStart maps share item ids 102 to 107 to names
            // for the report, and any other id reports an empty string.
            shareDialog.setShareListener(new ShareListener() {
                @Override
                public void onStart(int shareItem) {
                    String shareItemStr = "";

                    switch (shareItem) {
                        case 102:
                            shareItemStr = "SHARE_ITEM_WINXIN";
                            break;
                        case 103:
                            shareItemStr = "SHARE_ITEM_WINXIN_FRIEND";
                            break;
                        case 104:
                            shareItemStr = "SHARE_ITEM_QQ";
                            break;
                        case 105:
                            shareItemStr = "SHARE_ITEM_QZONE";
                            break;
                        case 106:
                            shareItemStr = "SHARE_ITEM_SINA";
                            break;
                        case 107:
                            shareItemStr = "SHARE_ITEM_COPY";
                            break;
                    }
                    MyHomeReport.reportHomepageShare(shareItemStr);
                }

                @Override
                public void onCancel(int shareItem, ShareCancel info) {
                }

                @Override
                public void onError(int shareItem, ShareError info) {
                }

                @Override
                public void onComplete(int shareItem, ShareCompleteInfo info) {
                }
            });
            shareDialog.show();
        }
    }

    /**
     * 关注
     */
    private void onFollowClick() {
        // Guests go to login and the owner goes to profile editing. A followed user needs
        // confirmation before the deletefollow request, and an unfollowed user is followed at
        // once. The button stays disabled until onLogicCallback reports back.
        if (visitorUser == null) return;
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (isSelf()) {
            VisitorSongStats.reportSongCollect();
            startActivity(new Intent(getActivity(), AlterUserInfoActivity.class));
        } else {
            // On another user's page, careIv is visible exactly when updateFollowButton showed the
            // followed state, so it serves as the follow flag here.
            if (careIv.getVisibility() == View.VISIBLE) { // 点击关注-取消关注
                final LogoutDialog logoutDialog = new LogoutDialog(getActivity());
                logoutDialog.setTitle("确认取消关注吗?");
                logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        careLayout.setEnabled(false);
                        sendComment("deletefollow");
                    }
                });
                logoutDialog.show();
            } else {
                // Following also stops the hint animation and its timer.
                sendComment("follow");//执行关注
                careLayout.setEnabled(false);
                if (animationView.isAnimating()) {
                    animationView.cancelAnimation();
                    animationView.setVisibility(View.GONE);
                }
                LeadTipManager.getInstance().cancelTimer();
                UmengEventReporter.reportConcern("个人主页-头部");
                MyHomeReport.reportGuestFollow();
            }
        }
    }

    /**
     * Shows edit mode for the owner, the follow label for type 0, and the followed icon for any
     * other type. The icon's left margin is 0 dp in the first two cases and 8 dp for followed.
     */
    private void updateFollowButton(final int type) {
        if (isSelf()) {       //展示编辑
            careTv.setVisibility(View.GONE);
            animationView.setVisibility(View.GONE);
            careIv.setVisibility(View.VISIBLE);
            careIv.setImageResource(R.drawable.edit_6990);
            ViewGroup.MarginLayoutParams careIvLp = (ViewGroup.MarginLayoutParams) careIv.getLayoutParams();
            careIvLp.leftMargin = DisplayUtil.dip2px(MyApplication.getContext(), 0);
            careIv.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.transparent));
        } else {
            if (type == 0) {      //展示关注
                ViewGroup.MarginLayoutParams careIvLp = (ViewGroup.MarginLayoutParams) careIv.getLayoutParams();
                careIvLp.leftMargin = DisplayUtil.dip2px(MyApplication.getContext(), 0);
                careIv.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.transparent));
                careTv.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                careIv.setVisibility(View.GONE);
            } else {               //展示已关注
                ViewGroup.MarginLayoutParams careIvLp = (ViewGroup.MarginLayoutParams) careIv.getLayoutParams();
                careIvLp.leftMargin = DisplayUtil.dip2px(MyApplication.getContext(), 8);
                careIv.setBackgroundResource(R.drawable.shape_follow_bg);
                careIv.setImageResource(R.drawable.followed_6990);
                careTv.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                careIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The owner check requires a login, so a guest never counts as the owner.
     */
    private boolean isSelf() {
        return MyApplication.getInstance().isLogin && visitorId == UserApi.getUserId();
    }

    /**
     * Pauses the background song when leaving the page. bgmPausedByPage is set before
     * pausePlayback, so the override keeps the playing visuals. This also hides the bubble for
     * this visit and stops the hint timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isPlaying()) {
            bgmPausedByPage = true;
            pausePlayback();
        }
        // The bubble is hidden but its pref stays true, so bindUser can show it again.
        if (singerToastImg.getVisibility() == View.VISIBLE) {
            singerToastImg.clearAnimation();
            cancelSingerToastAnim();
            singerToastImg.setVisibility(View.GONE);
        }
        LeadTipManager.getInstance().cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a song that onPause paused; a song the user paused stays paused.
        if (bgmPausedByPage && isPausedByUser()) {
            bgmPausedByPage = false;
            resumePlayback();
        }
        // Mutes the video player on every resume.
        cn.jzvd.JZMediaSystemMute mediaInterface = cn.jzvd.JZMediaSystemMute.current();
        mediaInterface.setMute(true);
        // As in onVisitorUserSet, the follow hint runs until step 2 is done; after that the guide
        // continues.
        if (!LeaderManager.getInstance().hasLead("NAME_MUSICIAN", 2)) {
            checkFollowGuide();
        } else {
            checkLeaderGuide(false, 0);
        }
    }

    /**
     * 设置引导
     *
     * @param isNext  是否下一步
     * @param leadIdC 当前id
     */
    private void checkLeaderGuide(boolean isNext, int leadIdC) {
        // Needs a resumed fragment with a user. -1 from getNeedShowId means no step is due.
        // Otherwise isNext asks for the step after leadIdC, and a plain check shows the current
        // step.
        if (isResumed() && visitorUser != null && LeaderManager.getInstance().getNeedShowId("NAME_MUSICIAN") != -1) {
            if (isNext) {
                if (LeaderManager.getInstance().getNeedShowNext("NAME_MUSICIAN", leadIdC) != -1) {
                    handleLeaderStep(LeaderManager.getInstance().getNeedShowNext("NAME_MUSICIAN", leadIdC));
                }
            } else {
                handleLeaderStep(LeaderManager.getInstance().getNeedShowId("NAME_MUSICIAN"));
            }
        }
    }

    /**
     * Step 1 asks the song tab to refresh. Step 2 points at the follow button for an unfollowed
     * user who passes hasShownLead, or else posts a skip. Step 3 shows the song tab's load-more
     * hint to a follower, or else posts a skip.
     */
    private void handleLeaderStep(int leadId) {
        switch (leadId) {
            case 1:
                workSongDPending = true;
                if (workSongFragment != null) {
                    workSongFragment.refreshAdapterStart();
                }
                break;
            case 2:
                if (visitorUser != null && followState == 0 && LeaderManager.getInstance().hasShownLead(visitorUser.getId())) {
                    KGLog.d(tag, "提示关注");
                    // The stub is gone after its first inflate, so later visits reuse
                    // fcousPointView.
                    ViewStub viewStub = ((ViewStub) getView().findViewById(R.id.fcous_view_stub));
                    if (viewStub != null) {
                        fcousPointView = viewStub.inflate();
                    }
                    // When careLayout's x is past half the screen width, the pointer view gets a
                    // 110 dp right margin and its dot a 136 dp left margin.
                    if (careLayout.getX() > ToolUtils.getWidth(getContext()) / 2) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fcousPointView.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = DisplayUtil.dip2px(getContext(), 110);
                        fcousPointView.setLayoutParams(layoutParams);
                        View view = fcousPointView.findViewById(R.id.fcous_point);
                        ConstraintLayout.LayoutParams pointLp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                        pointLp.leftMargin = DisplayUtil.dip2px(getContext(), 136);
                        view.setLayoutParams(pointLp);
                    }
                    LeaderManager.getInstance().showLead(fcousPointView, new LeaderManager.DismissCallback() {
                        @Override
                        public void onDismiss() {
                            // Dismissing ends step 2 and posts action 1, which schedules the next
                            // check after 4 s.
                            LeaderManager.getInstance().endShow("NAME_MUSICIAN", 2);
                            EventBus.getDefault().post(new LeaderEntity("NAME_MUSICIAN", 2, 1));
                        }
                    });
                } else {
                    KGLog.d(tag, "跳过关注");
                    // Action 2 marks the step as skipped, and the LeaderEntity handler moves
                    // straight on to the next step.
                    EventBus.getDefault().post(new LeaderEntity("NAME_MUSICIAN", 2, 2));
                }
                break;
            case 3:
                workSongEPending = true;
                if (visitorUser != null && followState == 1) {
                    KGLog.d(tag, "提示逛圈");
                    if (workSongFragment != null) {
                        workSongFragment.showLoadMoreHint();
                    }
                } else {
                    KGLog.d(tag, "逛圈跳过");
                    EventBus.getDefault().post(new LeaderEntity("NAME_MUSICIAN", 3, 2));
                }
                break;
        }
    }

    /**
     * Reacts to guide progress. It clears the pending flag for steps 1 and 3, then on action 1
     * re-checks the current step after 4000 ms, and on action 2 asks for the step after the
     * reported one. Other guide names are ignored.
     */
    public void onEventMainThread(final LeaderEntity leaderEntity) {
        if (leaderEntity.getName().equals("NAME_MUSICIAN")) {
            switch (leaderEntity.getLeadId()) {
                case 1:
                    workSongDPending = false;
                    break;
                case 3:
                    workSongEPending = false;
                    break;
            }
            switch (leaderEntity.getAction()) {
                case 1:
                    // The delayed re-check is skipped when step 3 ended while the visited user is
                    // still unfollowed.
                    if (visitorUser == null || followState != 0 || leaderEntity.getLeadId() != 3) {
                        if (titleView != null) {
                            titleView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkLeaderGuide(false, leaderEntity.getLeadId());
                                }
                            }, 4000);
                        }

                    }
                    break;
                case 2:
                    checkLeaderGuide(true, leaderEntity.getLeadId());
                    break;
            }
        }
    }

    /**
     * For an unfollowed user, shows the follow hint now, or schedules it through LeadTipManager
     * when shouldShow says not yet.
     */
    private void checkFollowGuide() {
        if (visitorUser == null || followState != 0) {
            return;
        }
        if (LeadTipManager.getInstance().shouldShow(visitorUser.getId())) {
            showFollowGuide();
        } else {
            animationView.setVisibility(View.GONE);
            LeadTipManager.getInstance().scheduleCallback(new LeadTipManager.DismissCallback() {
                @Override
                public void onCountdownFinished() {
                    showFollowGuide();
                }
            });
        }
    }

    /**
     * After 1 s, plays the follow hint animation at one third scale, unless this is the viewer's
     * own page or the user was followed in the meantime. Playing marks the hint as shown.
     */
    private void showFollowGuide() {
        if (visitorUser != null && visitorUser.getId() == UserApi.getUserId()) {
            return;
        }
        if (animationView != null) {
            animationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setScale(0.33f);
                    if (followState == 0 && !animationView.isAnimating()) {
                        animationView.playAnimation();
                        LeadTipManager.getInstance().markShown();
                    }
                }
            }, 1000);
        }

    }

    /**
     * Applies decorations from diyInfo: a pendant (type 1 calendar, type 3 image, otherwise the
     * following count), a background song, the header background and a nickname adornment. A user
     * without diyInfo changes nothing.
     */
    private void applyDiyInfo(User user) {
        if (user.getDiyInfo() != null) {
            fcousLayout.setVisibility(View.GONE);
            if (user.getDiyInfo().getPendant_type() == 1) {
                addVisitImg.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so March reads as 2 and is shown as 3.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                visitorCalendarMonth.setText(String.format("%s月", month));
                visitorCalendarDay.setText(String.format("%s", day));
            } else if (user.getDiyInfo().getPendant_type() == 3) {
                addVisitImg.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.GONE);
                // The pendant image appears only after it loads; on failure it stays hidden.
                ImageLoaderManager.getInstance().getImageLoader().loadImage(user.getDiyInfo().getPendant_image(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        addVisitImg.setImageBitmap(bitmap);
                        addVisitImg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            } else {
                addVisitImg.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.GONE);
                fcousLayout.setVisibility(View.VISIBLE);
                fcousNumTv.setText(String.format("关注 %s", ToolUtils.getFormatNumber(user.getTotalFriend())));
            }
            // A missing song id or type hides the song controls, clears the tag and stops any
            // playback.
            if (TextUtils.isEmpty(user.getDiyInfo().getBgm_song_id()) || TextUtils.isEmpty(user.getDiyInfo().getBgm_song_type())) {
                bmdTv.setTag(null);
                bmdIv.setVisibility(View.GONE);
                bmdTv.setVisibility(View.GONE);
                stopPlayback();
            } else {

                try {
                    // A non-numeric id throws, and the catch hides the controls and stops
                    // playback.
                    int bgm_song_id = Integer.parseInt(user.getDiyInfo().getBgm_song_id());
                    // The int and the text are joined into one string; example: id 42 with type
                    // "2" gives "422".
                    String bgmKey = bgm_song_id + user.getDiyInfo().getBgm_song_type();
                    // The same key as last time skips the fetch, so applying decorations again
                    // after the settings page does not restart the song.
                    if (lastBgmKey == null || !lastBgmKey.equals(bgmKey)) {
                        lastBgmKey = bgmKey;
                        bmdIv.setVisibility(View.VISIBLE);
                        bmdTv.setVisibility(View.VISIBLE);
                        bmdTv.setText(user.getDiyInfo().getBgm_song_title());
                        // Playback starts only when the URL fetch succeeds; a failed fetch leaves
                        // the controls shown but silent.
                        SongUrlFetcher.fetchSongUrl(bgm_song_id,
                                user.getDiyInfo().getBgm_song_type(), new SongUrlFetcher.SongUrlCallback() {
                                    @Override
                                    public void onSuccess(String url) {
                                        playUrl(url);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                    }
                                });
                        // Built once on KITKAT and later, where Animator pause and resume exist;
                        // onPlayerPrepared starts it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                && bgmRotateAnimator == null) {
                            bgmRotateAnimator = ObjectAnimator.ofFloat(bmdIv, "rotation", 0f, 360f);
                            bgmRotateAnimator.setDuration(3000);
                            bgmRotateAnimator.setInterpolator(new LinearInterpolator());
                            bgmRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            bgmRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bmdIv.setVisibility(View.GONE);
                    bmdTv.setVisibility(View.GONE);
                    bmdTv.setTag(null);
                    stopPlayback();
                }
            }
            // Without a background image, the header gets a plain drawable tinted b_color_c4 and
            // the indicator tag is cleared. With one, the tag holds the loaded image URI once
            // loading succeeds.
            if (TextUtils.isEmpty(user.getDiyInfo().getBackground_image())) {
                magicIndicator.setTag(null);
                Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.white);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c4), PorterDuff.Mode.SRC_ATOP));
                diyImage.setImageDrawable(drawable);
                magicIndicator.setBackgroundColor(0);
            } else {
                ImageLoaderManager.getInstance().getImageLoader().loadImage(user.getDiyInfo().getBackground_image(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        diyImage.setImageBitmap(bitmap);
                        magicIndicator.setBackgroundColor(0);
                        magicIndicator.setTag(s);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            // Without an adornment, the nickname image is set to a transparent drawable; with one,
            // the bitmap replaces it once loaded.
            if (TextUtils.isEmpty(user.getDiyInfo().getNickname_adorn_image())) {
                diyNickImg.setImageResource(R.drawable.transparent);
            } else {
                ImageLoaderManager.getInstance().getImageLoader().loadImage(user.getDiyInfo().getNickname_adorn_image(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        diyNickImg.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }

    }

    /**
     * Pauses through the base player. When the user paused, the icon switches to the pause image,
     * the marquee stops and the spin pauses; a page pause leaves these visuals for onResume.
     */
    @Override
    public void pausePlayback() {
        super.pausePlayback();
        if (!bgmPausedByPage) {
            stopMarquee();
            bmdIv.setImageResource(R.drawable.bgm_pause_6990);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (bgmRotateAnimator != null) {
                    bgmRotateAnimator.pause();
                }
            }
        }
    }

    /**
     * Resuming restores the spin and the marquee.
     */
    @Override
    public void resumePlayback() {
        super.resumePlayback();
        resumeBgmAnimation();
    }

    /**
     * A new URL also restores the spin and the marquee.
     */
    @Override
    public void playUrl(String url) {
        super.playUrl(url);
        resumeBgmAnimation();
    }

    /**
     * resume has no effect on an animator that was never paused, so a fresh song still relies on
     * onPlayerPrepared to start the spin.
     */
    private void resumeBgmAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (bgmRotateAnimator != null) {
                bgmRotateAnimator.resume();
            }
        }
        startMarquee();
    }

    /**
     * A TextView marquee scrolls only when it is single-line, MARQUEE-ellipsized and focused.
     * These calls set that up and swap in the playing icon.
     */
    private void startMarquee() {
        bmdTv.requestFocus();
        bmdIv.setImageResource(R.drawable.bgm_6990);
        bmdTv.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        bmdTv.setFocusable(true);
        bmdTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        bmdTv.setSingleLine();
        bmdTv.setFocusableInTouchMode(true);
        bmdTv.setHorizontallyScrolling(true);
    }

    /**
     * Removing focus and horizontal scrolling stops the marquee while keeping the same ellipsis
     * settings.
     */
    private void stopMarquee() {
        bmdTv.clearFocus();
        bmdTv.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        bmdTv.setFocusable(false);
        bmdTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        bmdTv.setSingleLine();
        bmdTv.setFocusableInTouchMode(false);
        bmdTv.setHorizontallyScrolling(false);
    }

    /**
     * When the player is ready, the spin starts from 0 degrees and the marquee starts.
     */
    @Override
    protected void onPlayerPrepared() {
        super.onPlayerPrepared();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (bgmRotateAnimator != null) {
                bgmRotateAnimator.start();
            }
        }
        startMarquee();
    }

    /**
     * Completion cancels the spin; the marquee and icon stay as they are.
     */
    @Override
    protected void onCompleted() {
        super.onCompleted();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (bgmRotateAnimator != null) {
                bgmRotateAnimator.cancel();
            }
        }
    }

    /**
     * A playback error cancels the spin in the same way as completion.
     */
    @Override
    protected void onPlayError() {
        super.onPlayError();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (bgmRotateAnimator != null) {
                bgmRotateAnimator.cancel();
            }
        }
    }

    /**
     * Returns the bar's on-screen top y plus 32 dp. Example: 1800 plus 96 gives 1896 px at density
     * 3.
     */
    @Override
    public int getCommentsBottomY() {
        int[] location = new int[2];
        commentsView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return y + DisplayUtil.dip2px(getContext(), 32);
    }

    /**
     * When the keyboard closes, the input is reset and collapsed; when it opens, the input
     * expands. Nothing happens before the bar is built.
     */
    @Override
    public void onVisibilityChanged(boolean isOpenKeyboard) {
        KGLog.d(tag, "isOpenKeyboard:" + isOpenKeyboard);
        if (commentSendHelper == null) return;
        if (!isOpenKeyboard) {
            commentSendHelper.resetLayout();
            commentSendHelper.initCommentView();
        } else {
            commentSendHelper.showCommentView();
        }
    }

    /**
     * The source path is the parent fragment's path if it provides one, else the activity's, with
     * this fragment's tag appended. Without either, only the tag is returned.
     */
    @Override
    public String getSourcePath() {
        StringBuilder sb = new StringBuilder();
        if (getParentFragment() instanceof PathInfo) {
            sb.append(((PathInfo) getParentFragment()).getSourcePath());
        } else if (getActivity() instanceof PathInfo) {
            sb.append(((PathInfo) getActivity()).getSourcePath());
        }
        sb.append(tag);
        return sb.toString();
    }

    /**
     * Cancels outstanding song URL fetches started in applyDiyInfo.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SongUrlFetcher.cancelRequests();
    }

    /**
     * Owner-only hint bubble. While the singer_toast pref is true, it pulses scale and alpha
     * between 1 and 0.9, 1 s per half-cycle. After 10 s it disappears and clears the pref, so it
     * is not shown again.
     */
    private void showSingerToast() {
        if (PrefsHelper.getBoolean(getContext(), "singer_toast", true)) {
            singerToastImg.setVisibility(View.VISIBLE);
            singerToastImg.clearAnimation();
            final ObjectAnimator xAnimator = ObjectAnimator.ofFloat(singerToastImg, "scaleX", 1.f, .9f);
            // A pivot 120 dp from the left keeps that point fixed while the bubble scales.
            singerToastImg.setPivotX(DisplayUtil.dip2px(getContext(), 120));
            final ObjectAnimator yAnimator = ObjectAnimator.ofFloat(singerToastImg, "scaleY", 1.f, .9f);
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(singerToastImg, "alpha", 1.f, .9f);
            xAnimator.setRepeatMode(ValueAnimator.REVERSE);
            xAnimator.setRepeatCount(ValueAnimator.INFINITE);
            yAnimator.setRepeatMode(ValueAnimator.REVERSE);
            yAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // Any earlier pulse is stopped before the new set takes its place in
            // singerToastAnimator.
            cancelSingerToastAnim();
            AnimatorSet animatorSet = new AnimatorSet();
            singerToastAnimator = animatorSet;
            singerToastImg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the bubble was already dismissed by a tap or by onPause, the pref is left
                    // alone.
                    if (singerToastImg.getVisibility() == View.GONE) return;
                    PrefsHelper.putBoolean(getContext(), "singer_toast", false);
                    singerToastImg.clearAnimation();
                    cancelSingerToastAnim();
                    singerToastImg.setVisibility(View.GONE);
                }
            }, 10000);
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(xAnimator).with(yAnimator).with(alphaAnimator);
            animatorSet.start();
        } else {
            singerToastImg.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and forgets the running pulse; does nothing when none is running.
     */
    private void cancelSingerToastAnim() {
        if (singerToastAnimator != null) {
            singerToastAnimator.cancel();
            singerToastAnimator = null;
        }
    }

    /**
     * Shows the follow hint when LeadTipManager allows it for the visited user.
     */
    public void onPageFinished() {
        if (visitorUser != null && LeadTipManager.getInstance().shouldShow(visitorUser.getId())) {
            showFollowGuide();
        }
    }

}
