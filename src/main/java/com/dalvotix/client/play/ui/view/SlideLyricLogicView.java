/*
 * Drives the lyric page of a paged player screen. Lyrics for the current song are fetched on an
 * executor through LyricFetcher, and results arrive through the fetch callbacks or EventBus
 * events. A small state machine (loading, error, no lyric, showing) then swaps the visible
 * layouts, mostly by posting to the logic handler. Progress messages either sync the scrolling and
 * single-line lyric views and their progress bars, or count down the trial time while the song is
 * locked. ViewPager scroll callbacks fade the lyric page and the follow button, while follow
 * requests loop their JSON replies back through logicCallback to onLogicCallback. initView must
 * run before setupViews and setupListeners, and the EventBus registration made in the constructor
 * is undone in onDestroy.
 */
package com.dalvotix.client.play.ui.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.NotFindError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.jalratia.wsing.base.listener.ActivityListener;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricView;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.LyricCacheTable;
import com.dalvotix.client.database.SongDao;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newplay.widget.LyricRootLayout;
import com.dalvotix.client.newplay.widget.SingleLyricView;
import com.dalvotix.client.play.LyricCache;
import com.dalvotix.client.play.LyricSearchActivity;
import com.dalvotix.client.play.SongLyricPair;
import com.dalvotix.client.play.adapter.PosterAdapter;
import com.dalvotix.client.play.api.PlayApi;
import com.dalvotix.client.play.event.LyricEvent;
import com.dalvotix.client.play.event.RefreshLyricEvent;
import com.dalvotix.client.play.lockscreen.lyric.LyricFetcher;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.play.ui.CopyLyricActivity;
import com.dalvotix.client.play.widget.DownImageView;
import com.dalvotix.client.play.widget.LrcParser;
import com.dalvotix.client.play.widget.SingSlideLyricView;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.KGLinkify;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CommentTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the page-change listener, long-click listener, JSON response listener,
 * logic callback, lyric fetch callback and slide-lyric change listener, so every result funnels
 * into the shared fields below.
 */
public class SlideLyricLogicView extends BasePlayerLogicView implements ViewPager.OnPageChangeListener, View.OnLongClickListener, JsonResponseListener,
        BaseLogic.LogicCallback, LyricFetcher.LyricCallback, SingSlideLyricView.ChangeListener {

    private ActivityListener posterCallback;
    private ObjectAnimator rotateAnimator;
    /**
     * Play time of rotateAnimator saved by stopRotation and restored by startRotation, so the
     * locked-song cover resumes at the angle it stopped at instead of jumping back to zero.
     */
    private long lastRotation;
    /**
     * Set on the first startRotation, after which that method calls animationView.b() instead of
     * animationView.a().
     */
    private boolean animationStarted;
    /**
     * 歌词静止状态下的重试按钮
     */
    private TextView stateText;
    /**
     * 歌词的加载提示
     */
    private ViewGroup loadingLayout;
    /**
     * 动态歌词的显示区域
     */
    private SingSlideLyricView slideLyricView;
    /**
     * 灵感和静态歌词显示区域
     */
    private NestedScrollView inspirationLayout, staticLyricLayout;
    /**
     * 灵感按钮
     */
    protected ImageView inspirationIcon;
    private RecyclerView posterRecycler;
    /**
     * 动态歌词需要注意的地方显示
     */
    private TextView dynamicStateText;
    /**
     * 动态歌词拖动条 时间 跟视图
     */
    private LinearLayout slideLyricLayout;
    /**
     * 静态歌词（歌手的灵感）
     */
    private CommentTextView staticLyricView, inspirationText;
    private PosterAdapter posterAdapter;
    private SingleLyricView singleLyricView;
    private RelativeLayout allLyricLayout, dynamicLyricLayout;
    private LyricRootLayout lyricRootLayout;
    /**
     * 开关歌词动画
     */
    private AnimationSet hideAnimation, showAnimation;
    /**
     * 粉丝
     */
    protected DownImageView followView;
    /**
     * 锁定歌曲
     */
    private ViewGroup unlockLayout;
    private LottieAnimationView animationView;
    private TextView unlockTimeText;
    private FrescoDraweeView unlockPhotoView;
    /**
     * Song the page currently reflects; async results are compared against it (by net key, key or
     * equals) and results for any other song are dropped.
     */
    private Song currentSong;
    /**
     * 该首歌曲歌词获取key
     */
    private String searchKey;
    /**
     * 歌词设置
     */
    private LyricSettingDialog lyricHelper;
    /**
     * Held weakly, so this object alone does not keep the handler callback reachable;
     * onPlayProgress forwards only while the referent is still present.
     */
    private WeakReference<Handler.Callback> callbackRef;
    private final String TAG = "SlideLyricLogicView";
    /**
     * state moves to LOADING in showLoading, then to SHOWING in showSlideLyric, NO_LYRIC in
     * showNoLyric or ERROR in showNetError; the retry text reacts only in ERROR, and clickListener
     * ignores taps in LOADING and ERROR.
     */
    private final int STATE_INIT = 1;
    private final int STATE_LOADING = 2;
    private final int STATE_ERROR = 3;
    private final int STATE_NO_LYRIC = 4;
    private final int STATE_SHOWING = 5;
    private int state = STATE_INIT;
    /**
     * Starts true and is cleared by showNoLyric, showNetError and onLyricLoaded, never set back to
     * true in this class, so showNoLyric can send message 6 at most once per instance.
     */
    private boolean retryEnabled = true;
    /**
     * Whether the current song has poster images or inspiration text, written by
     * updateInspirationState (or directly in showSong); the inspiration icon refuses taps while it
     * is false.
     */
    private boolean hasInspiration;
    /**
     * Remembers that the inspiration panel was open, so showSlideLyric and showNoLyric reopen that
     * panel instead of the lyric layout; bindSongDetails resets it when the song has nothing to
     * show there.
     */
    private boolean showInspiration = false;
    /**
     * Last page index from onPageSelected; the inspiration icon and the lyric tap toggle act only
     * on page 0, the follow request only on pages 1 and 2.
     */
    private int currentPage = 0;
    /**
     * Used only by the refetch in OnPlayStateStart; success is filtered by net key and handed to
     * onLyricLoaded, while errors and not-found are ignored, so a failed background refetch leaves
     * the current display as it is.
     */
    private LyricFetcher.LyricCallback<Song> lyricCallback = new LyricFetcher.LyricCallback<Song>() {
        @Override
        public void onResultLyricSuccess(Song song, long delay, LyricInfo data) {
            if (song != null && currentSong != null && song.getNetKey().equals(currentSong.getNetKey())) {
                onLyricLoaded(song, delay, data);
            }
        }

        @Override
        public void onResultLyricError(Song song, VolleyError error, int requestCode) {

        }

        @Override
        public void onResultLyricNotFount(Song song, String reason) {

        }
    };

    /**
     * The three raw-typed callbacks below cast the fetcher's item to Song, so every LyricFetcher
     * given this object as callback must carry a Song, as those in searchLyric and
     * onEventMainThread do; any other type would throw ClassCastException.
     */
    @Override
    public void onResultLyricError(Object song, VolleyError error, int requestCode) {
        onLyricError((Song) song, error, requestCode);
    }

    @Override
    public void onResultLyricNotFount(Object song, String message) {
        onLyricNotFound((Song) song, message);
    }

    @Override
    public void onResultLyricSuccess(Object song, long delay, LyricInfo data) {
        onLyricLoaded((Song) song, delay, data);
    }

    /**
     * setmCallback(this) makes this object the logic callback handled in onLogicCallback, and
     * registering with EventBus enables both onEventMainThread handlers until onDestroy
     * unregisters.
     */
    public SlideLyricLogicView(String aLogicTag, SingBaseCompatActivityWithLogicView mActivity, View rootView) {
        super(aLogicTag, mActivity, rootView);
        setmCallback(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Must be set before setupViews, because PosterAdapter is built there with whatever value this
     * field holds at that moment.
     */
    public void setPosterCallback(ActivityListener callback) {
        this.posterCallback = callback;
    }

    @Override
    protected void initView(View rootView) {
        // stateText, dynamicStateText and loadingLayout are looked up inside lyricRootLayout, so
        // this lookup has to come first; LyricSettingDialog is built only after the two lyric
        // views it receives are bound.
        lyricRootLayout = (LyricRootLayout) rootView.findViewById(R.id.lyricInspiration);
        unlockLayout = (ViewGroup) rootView.findViewById(R.id.unlock_player_layout);
        animationView = (LottieAnimationView) rootView.findViewById(R.id.animation_view);
        unlockTimeText = (TextView) rootView.findViewById(R.id.unlockTime);
        unlockPhotoView = (FrescoDraweeView) rootView.findViewById(R.id.unlockPhoto);
        stateText = (TextView) lyricRootLayout.findViewById(R.id.stateTv);
        dynamicStateText = (TextView) lyricRootLayout.findViewById(R.id.dyStateTv);
        slideLyricView = (SingSlideLyricView) rootView.findViewById(R.id.slideLyricView);
        slideLyricLayout = (LinearLayout) rootView.findViewById(R.id.playerSlideLyricLayout);
        loadingLayout = (ViewGroup) lyricRootLayout.findViewById(R.id.playerLoadingLayout);
        staticLyricLayout = (NestedScrollView) rootView.findViewById(R.id.stlyricLayout);
        dynamicLyricLayout = (RelativeLayout) rootView.findViewById(R.id.dylyricLayout);
        staticLyricView = (CommentTextView) rootView.findViewById(R.id.stlyricView);
        inspirationLayout = (NestedScrollView) rootView.findViewById(R.id.inspirationLayout);
        posterRecycler = (RecyclerView) rootView.findViewById(R.id.posterRecycler);
        inspirationText = (CommentTextView) rootView.findViewById(R.id.inspirationView);
        allLyricLayout = (RelativeLayout) rootView.findViewById(R.id.allLyricLayout);
        // 歌词设置
        lyricHelper = new LyricSettingDialog(getActivity(), slideLyricView, staticLyricView);
        inspirationIcon = (ImageView) rootView.findViewById(R.id.inspirationTv);
        followView = (DownImageView) rootView.findViewById(R.id.followTv);
    }

    @Override
    protected void setupViews() {
        // A transparent highlight stops the tapped span from showing a background color, and
        // LinkMovementMethod is what lets the ClickableSpan onClick handlers fire at all.
        dynamicStateText.setHighlightColor(Color.TRANSPARENT);
        dynamicStateText.setMovementMethod(LinkMovementMethod.getInstance());
        slideLyricView.bindSeekLayout(slideLyricLayout);
        // Progress and secondary progress are kept as percentages of this maximum; see the message
        // 2 branch of handleMessage.
        slideLyricView.setMax(100);
        slideLyricView.setChangeListener(this);
        loadingLayout.setVisibility(View.VISIBLE);
        allLyricLayout.setVisibility(View.GONE);
        inspirationLayout.setVisibility(View.GONE);

        posterAdapter = new PosterAdapter(getActivity(), posterCallback);
        posterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        posterRecycler.setAdapter(posterAdapter);

        staticLyricLayout.setVisibility(View.GONE);
        // 设置静态歌词字体大小
        int textSize = ToolUtils.getPrefValue("LoginPref", getActivity(), TextSizeDialog.LYRIC_TEXT_SIZE_KEY, 16);
        // Text size preference defaults to 16 and is shrunk by 1.5 before conversion, e.g. 16
        // becomes 14.5 dp converted to pixels; COMPLEX_UNIT_PX keeps the value from being scaled a
        // second time.
        staticLyricView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(getActivity(), (float) (textSize - 1.5)));
        // resetLyricViews hides loadingLayout again, so the page starts with the lyric and
        // inspiration areas hidden until showLoading or a result arrives.
        resetLyricViews();

        // Prompt shown in the no-lyric state, made of plain text plus two underlined white
        // clickable spans: one opens lyric search, the other switches to static lyrics.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("暂时没有动态歌词，");
        SpannableString spannableString = new SpannableString("去搜索");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(@NonNull View view) {
                // The song is passed to LyricSearchActivity as the Serializable extra "data", so
                // the cast needs Song to implement Serializable or it throws.
                if (currentSong != null) {
                    Intent intent = new Intent(getActivity(), LyricSearchActivity.class);
                    intent.putExtra("data", (Serializable) currentSong);
                    getActivity().startActivity(intent);
                }
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append("或");
        // 看静态歌词
        SpannableString clickSpan = new SpannableString("看静态歌词");
        clickSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(@NonNull View view) {
                // Switching only happens in the no-lyric state; the seek layout is hidden before
                // the static lyric fades in over the dynamic area.
                if (state == STATE_NO_LYRIC) {
                    lyricRootLayout.markDragged();
                    slideLyricLayout.setVisibility(View.GONE);
                    crossFadeIn(staticLyricLayout, dynamicLyricLayout);
                }
            }
        }, 0, clickSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(clickSpan);
        dynamicStateText.setText(spannableStringBuilder);
        unlockLayout.setVisibility(View.GONE);
    }


    @Override
    protected void setupListeners() {
        // Retry needs a current song, a network connection and the ERROR state; it shows loading
        // and posts RefreshLyricEvent, and the refetch itself is left to whoever handles that
        // event.
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSong != null) {
                    // 网络检查
                    if (!ToolUtils.checkNetwork(getActivity())) {
                        showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    } else {
                        switch (state) {
                            case STATE_ERROR:
                                showLoading();
                                EventBus.getDefault().post(new RefreshLyricEvent());
                                break;
                        }
                    }
                }
            }
        });
        slideLyricView.setLongClickable(true);
        slideLyricView.setShadowColor(Color.TRANSPARENT);
        slideLyricView.setLongClickCallBack(new LyricView.LongClickCallBack() {
            @Override
            public void longClickCallBack(int position) {
                // Long press on the scrolling lyric opens the copy screen with mode 1; the static
                // lyric long press in onLongClick uses mode 2.
                if (currentSong != null) {
                    lyricRootLayout.markDragged();
                    CopyLyricActivity.goTo(getActivity(), currentSong, 1);
                }
            }
        });
        // 给歌词区域添加点击事件
        lyricRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this area and dynamicStateText share clickListener, which decides between
                // static and dynamic lyrics.
                clickListener.onClick(view);
            }
        });
        // 给歌词区域添加(看静态歌词, 去搜索)点击事件
        dynamicStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
            }
        });
        dynamicStateText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Marks a drag on ACTION_DOWN and returns false, so the text view still gets the
                // event and its clickable spans and click listener keep working.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    lyricRootLayout.markDragged();
                }
                return false;
            }
        });
        // 灵感
        inspirationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 歌词页
                if (currentPage != 0 || loadingLayout.getVisibility() != View.GONE) {
                    return;
                }
                // 点击条件
                if (!hasInspiration) {
                    showToast("该歌曲暂时没有灵感哦");
                    return;
                }
                // switching is true while crossFadeIn animations run; taps during a cross-fade are
                // dropped so two fades never overlap on these layouts.
                if (switching) {
                    return;
                }
                // Toggles between lyric and inspiration panels; crossFadeOut hides the whole lyric
                // root first and makes the target panel visible only when that animation ends.
                if (inspirationLayout.getVisibility() == View.VISIBLE) {
                    //点击隐藏
                    inspirationIcon.setImageResource(R.drawable.play_lyric_looklinggan);
                    crossFadeOut(allLyricLayout, inspirationLayout);
                    PlayStats.onHideInspiration();
                    showInspiration = false;
                } else if (allLyricLayout.getVisibility() == View.VISIBLE) {
                    // 点击看灵感
                    slideLyricLayout.setVisibility(View.GONE);
                    inspirationIcon.setImageResource(R.drawable.play_lyric_look);
                    PlayStats.onShowInspiration();
                    crossFadeOut(inspirationLayout, allLyricLayout);
                    showInspiration = true;
                }
            }
        });
        // 关注
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 0 the follow button is faded to alpha 0 by onPageScrolled, and taps on
                // it are then forwarded to the inspiration icon; on pages 1 and 2 a visible button
                // sends the follow request for the song's user.
                if (currentPage == 0 && followView.getAlpha() <= 0) {
                    inspirationIcon.performClick();
                } else if (currentPage == 1 || currentPage == 2) {
                    if (followView.getVisibility() == View.VISIBLE && currentSong != null) {
                        requestLyric(currentSong.getUser().getId());
                        PlayStats.onFollowClick();
                        EventReporter.report("歌曲播放页");
                    }
                }
            }
        });
        // Mirrors the press state onto the inspiration icon under the same condition as the click
        // forwarding, so the icon shows press feedback for forwarded taps.
        followView.setCallBack(new DownImageView.TouchListener() {
            @Override
            public void onDown() {
                if (currentPage == 0 && followView.getAlpha() <= 0) {
                    inspirationIcon.setPressed(true);
                }
            }

            @Override
            public void onUp() {
                if (currentPage == 0 && followView.getAlpha() <= 0) {
                    inspirationIcon.setPressed(false);
                }
            }
        });
    }

    @Override
    protected void onInitView() {
        super.onInitView();
    }

    /**
     * The single-line lyric view is optional; every use in this class checks it for null, and it
     * stays hidden until showSlideLyric makes it visible.
     */
    public void setSingleLyricView(SingleLyricView lyricView) {
        this.singleLyricView = lyricView;
        if (lyricView != null)
            lyricView.setVisibility(View.GONE);
    }

    /**
     * Releases both lyric views and hides loading, lyric and inspiration areas without touching
     * the state field or the text views.
     */
    public void resetLyricViews() {
        loadingLayout.setVisibility(View.GONE);
        slideLyricView.release();
        if (singleLyricView != null) singleLyricView.release();
        allLyricLayout.setVisibility(View.GONE);
        inspirationLayout.setVisibility(View.GONE);
        if (singleLyricView != null) singleLyricView.setVisibility(View.GONE);
    }

    /**
     * 滑动过程动画
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // wheel<->lyric过度
        if (position + positionOffset < 1f) {
            // Fades by the fractional page p = position + positionOffset. Below 1, r = 1 - p goes
            // to the lyric page items and 1 - r to the follow button; e.g. position 0, offset 0.25
            // gives r 0.75 and follow alpha 0.25.
            float r = 1f - (position + positionOffset);
            com.nineoldandroids.view.ViewHelper.setAlpha(lyricRootLayout, r);
            com.nineoldandroids.view.ViewHelper.setAlpha(unlockLayout, r);
            com.nineoldandroids.view.ViewHelper.setAlpha(slideLyricLayout, r);
            com.nineoldandroids.view.ViewHelper.setAlpha(inspirationIcon, r);
            com.nineoldandroids.view.ViewHelper.setAlpha(followView, 1 - r);
        } else {
            com.nineoldandroids.view.ViewHelper.setAlpha(lyricRootLayout, 0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(unlockLayout, 0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(slideLyricLayout, 0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(inspirationIcon, 0f);
            // Past page 1 the lyric items stay at 0; the follow button is 0 on page 2, 1 - offset
            // while between 1 and 2 (p 1.4 gives 0.6) and 1 exactly on page 1.
            if (position == 2) {
                com.nineoldandroids.view.ViewHelper.setAlpha(followView, 0f);
            } else if (position + positionOffset > 1f) {
                com.nineoldandroids.view.ViewHelper.setAlpha(followView, 1 - positionOffset);
            } else {
                com.nineoldandroids.view.ViewHelper.setAlpha(followView, 1f);
            }

        }


        // The single-line view fades opposite to the lyric page: alpha p below 1 (p 0.25 gives
        // 0.25), 1 - offset between 1 and 2, full on page 1 and hidden on page 2.
        if (position + positionOffset < 1f) {
            com.nineoldandroids.view.ViewHelper.setAlpha(singleLyricView, position + positionOffset);
        } else if (position + positionOffset > 1f && position + positionOffset < 2) {
            com.nineoldandroids.view.ViewHelper.setAlpha(singleLyricView, 1 - positionOffset);
        } else {
            if (position == 1) {
                com.nineoldandroids.view.ViewHelper.setAlpha(singleLyricView, 1f);
            } else {
                com.nineoldandroids.view.ViewHelper.setAlpha(singleLyricView, 0f);
            }
        }
    }

    /**
     * 切换完成
     */
    @Override
    public void onPageSelected(int position) {
        // Only records the page; all visibility work happens continuously in onPageScrolled.
        currentPage = position;
        switch (position) {
            case 0:

                break;
            case 1:

                break;
            case 2:

                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Replaces the reference only, with no view refresh and no lyric search, unlike showSong.
     */
    public void setCurrentSong(Song song) {
        this.currentSong = song;
    }

    /**
     * Null is ignored. A locked song shows the unlock layout with a spinning cover (song photo, or
     * the user's photo when the song has none) and the trial time. Any other song shows the lyric
     * root, searches lyrics, sets the follow button and requests follow state where it applies.
     */
    public void showSong(Song song) {
        Song localSong = song;
        if (localSong != null) {
            currentSong = localSong;
            if (currentSong.unlock) { //的解锁歌曲，显示正在解锁效果,隐藏相关控件，旋转封面
                KGLog.d("dfdfsfe", "currentSong.unlock: 正在解锁");
                followView.setVisibility(View.GONE);
                lyricRootLayout.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.VISIBLE);
                unlockPhotoView.setImageURI(TextUtils.isEmpty(currentSong.getPhoto()) ? currentSong.getUser().getPhoto() : currentSong.getPhoto());
                //试听时间设置
                int duration = (int) ConfigManager.tryduration / 1000;
                int second = duration % 60;
                int minute = duration / 60 % 60;
                int hour = duration / 3600;
                unlockTimeText.setText(String.format("%02d:%02d", minute, second));
                // Rotation starts only when the player is ready and its play state is not 3;
                // otherwise it waits for OnPlayStateStart or OnPlayStateInit.
                if (PlayerController.isPlayerReady() && PlayerController.getPlayState() != 3) {
                    startRotation();
                }
            } else { //正常显示
                KGLog.d("dfdfsfe", "已解锁:正常显示");
                lyricRootLayout.setVisibility(View.VISIBLE);
                hideUnlockLayout();
                if (localSong != null) {
                    searchLyric(localSong);
                    //粉丝
                    updateFollowButton(localSong, localSong.isLocal() || localSong.isUGC() || localSong.isPostUGC());
                    // These songs have no inspiration here: the icon is dimmed, the lyric panel is
                    // forced visible and hasInspiration is cleared directly.
                    if (localSong.isLocal() || localSong.isUGC() || localSong.isPostUGC()) {
                        inspirationIcon.setImageResource(R.drawable.play_lyric_looklinggan_mohu_h);
                        allLyricLayout.setVisibility(View.VISIBLE);
                        inspirationLayout.setVisibility(View.GONE);
                        hasInspiration = false;
                    }
                    // Follow state is asked for only on other songs; requestFollow does nothing
                    // while logged out.
                    if (currentSong != null && (!currentSong.isLocal() && !currentSong.isUGC() && !currentSong.isPostUGC())) {
                        //刷新关注用户
                        requestFollow(localSong.getUser().getId());
                    }
                }
            }
        }
    }

    /**
     * Skips the fetch only when both searchKey and the song key are non-empty and equal, so a song
     * with an empty key is always fetched again. Clearing searchKey re-arms showNetError, which
     * acts only on an empty key. Results come back through the onResultLyric methods above.
     */
    public void searchLyric(Song song) {
        if (TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(song.getKey()) || !searchKey.equals(song.getKey())) {
            // 需要加载, 显示加载布局
            searchKey = null;
            showLoading();
            // 初始化搜索器
            LyricFetcher fetcher = new LyricFetcher(song, false, BaseApplication.getBaseContext(), this, "searchLyric");
            // 搜索歌词
            ExecutorService executorService = getExecutorService();
            executorService.execute(fetcher.setRefresh(true));
        } else {
            KGLog.d(TAG, "searchLyric 歌词已经设置了");
        }
    }

    /**
     * Taps toggle static and dynamic lyrics only on page 0, outside LOADING and ERROR, and while
     * the inspiration panel is closed; taps on the prompt text first mark a drag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dyStateTv:
                    lyricRootLayout.markDragged();
                    break;
            }
            if (currentPage != 0 || state == STATE_LOADING || state == STATE_ERROR || inspirationLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (staticLyricLayout.getVisibility() == View.VISIBLE) {
                // 静态歌词
                crossFadeIn(dynamicLyricLayout, staticLyricLayout);
            } else if (dynamicLyricLayout.getVisibility() == View.VISIBLE) {
                // 动态歌词
                slideLyricLayout.setVisibility(View.GONE);
                crossFadeIn(staticLyricLayout, dynamicLyricLayout);
            }
        }
    };

    /**
     * Request 4104 (follow) reports success through callback 8209 and a toast via 196609 with a
     * default text, and failure through the toast only. Request 4105 reads "data" as a nested JSON
     * string and passes its int "follow" on through 8208.
     */
    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        switch (requestCode) {
            case 4104:
                //关注和取消关注
                LogicResult result1 = ResponseParser.getInstance().parse(json);
                if (result1.isSuccess()) {
                    logicCallback(result1, 8209);
                    logicCallback(!TextUtils.isEmpty(result1.getMessage()) ? result1.getMessage() : "关注成功", 196609);
                } else {
                    logicCallback(result1.getMessage(), 196609);
                }
                break;
            case 4105:
                //获取用户关注状态
                LogicResult result2 = ResponseParser.getInstance().parse(json);
                if (result2.isSuccess()) {
                    final String message = json.optString("data");
                    // Values of two characters or fewer, such as "{}" or "[]", are skipped, and a
                    // JSONException is only printed, so the follow button keeps its previous
                    // state.
                    if (!TextUtils.isEmpty(message) && message.length() > 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            result2.setReturnObject(jsonObject.getInt("follow"));
                            logicCallback(result2, 8208);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Request 1009 hides the loading view through the handler and shows the NotFindError tips when
     * present, otherwise the default retry text. Request 4104 turns each error type into a toast
     * message; only NETWORK uses a different string.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 1009:
                setLoadingVisible(true);
                if (error instanceof NotFindError) {
                    NotFindError dmNetError = (NotFindError) error;
                    showNetError(dmNetError.getTips());
                } else {
                    showDefaultNetError();
                }
                break;
            case 4104:
                //关注和取消关注
                switch (error.getType()) {
                    case LOCAL:
                        logicCallback("" + MyApplication.getContext().getString(R.string.server_err), 196609);
                        break;
                    case NETWORK:
                        logicCallback(MyApplication.getContext().getString(R.string.other_net_err), 196609);
                        break;
                    case SERVER:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err), 196609);
                        break;
                    case UNKNOW:
                        logicCallback("" + MyApplication.getContext().getString(R.string.server_err), 196609);
                        break;
                }
                break;
            default:
                break;

        }
    }

    /**
     * 8208 hides the button when the follow value is above 0 and shows it at 0; 8209 hides it
     * after a successful follow; 196609 shows any non-empty message as a toast. The return object
     * for 8208 must be an Integer, or the cast and unboxing throw.
     */
    @Override
    public void onLogicCallback(LogicResult result, int callBackCode) {
        switch (callBackCode) {
            case 8208:

                //关注
                int follow = (Integer) result.getReturnObject();
                updateFollowButton(currentSong, follow > 0);

                break;
            case 8209:
                updateFollowButton(currentSong, true);
                break;
            case 196609:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(getActivity(), result.getMessage());
                }
                break;
        }
    }

    public void setHandlerCallback(Handler.Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * When the playback state is 3 or 0 the lyric is synced to time 0. Otherwise a message 2
     * carrying PlayerController.getDuration() goes straight through handleMessage on the current
     * thread, not through a queue.
     */
    private void syncProgress() {
        int icurrentTime = 0;
        int status = PlaybackServiceUtil.getState();
        if (status == 3 || status == 0) {
            if (this.slideLyricView != null)
                this.slideLyricView.syncLyricWithDelay(0L);
        } else {
            icurrentTime = PlayerController.getDuration();
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = icurrentTime;
            handleMessage(msg);
        }
    }

    /**
     * 589830 opens the lyric settings dialog for the current song. 3 clears searchKey and shows
     * loading, so the next search refetches. 12 hides the unlock layout and retry text. 2 applies
     * a playback position. Every case except two early returns in branch 2 ends in
     * super.handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 589830:
                lyricHelper.setSong(currentSong);
                // 显示歌词帮助
                lyricHelper.show();
                break;
            case 3:
                searchKey = null;
                showLoading();
                break;
            case 12:
                hideUnlockLayout();
                hideStateText();
                break;
            case 2:
                // arg1 is the position in ms. While locked, the remaining trial time is shown;
                // e.g. tryduration 60000 and position 15000 give 45 s, "00:45", and a negative
                // remainder falls back to the full trial length.
                int position = msg.arg1;
                if (unlockLayout.getVisibility() == View.VISIBLE) {
                    int remain = (int) ConfigManager.tryduration - position;
                    remain = remain / 1000;
                    if (remain < 0) {
                        remain = (int) ConfigManager.tryduration / 1000;
                    }
                    int second = remain % 60;
                    int minute = remain / 60 % 60;
                    int hour = remain / 3600;
                    unlockTimeText.setText(String.format("%02d:%02d", minute, second));
                    return false;
                }
                // No lyric sync while the scrolling view is hidden, such as during loading, error
                // or no lyric; like the locked case this returns false without calling super.
                if (this.slideLyricView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                this.slideLyricView.syncLyricWithDelay(position);
                if (singleLyricView != null)
                    singleLyricView.syncLyricWithDelay(position);

                long buffer = PlayerController.getBufferedPosition();
                long total = PlayerController.getPosition();
                long duration = PlayerController.getPosition();

                // Percent values: buffer 30000 of total 120000 gives 30000 * 100 / 120000 = 25.
                // The zero checks avoid dividing by zero before playback reports a position.
                slideLyricView.setMax(100);
                if (total == 0) {
                    slideLyricView.setSecondaryProgress(0);
                } else {
                    slideLyricView.setSecondaryProgress((int) (buffer * slideLyricView.getMax() / total));
                }
                if (duration == 0) {
                    this.slideLyricView.setProgress(0);
                } else {
                    this.slideLyricView.setProgress((int) (this.slideLyricView.getMax() * position / duration));
                }

                this.slideLyricView.refresh();
                if (singleLyricView != null)
                    singleLyricView.refresh();
                // Position -999 releases both lyric views after the refresh above.
                if (position == -999) {
                    this.slideLyricView.release();
                    if (singleLyricView != null)
                        singleLyricView.release();
                }

                break;
        }
        return super.handleMessage(msg);
    }

    private void hideUnlockLayout() {
        unlockLayout.setVisibility(View.GONE);
        stopRotation();
    }

    /**
     * Only forwards current and total time to the external callback as message 4; lyric sync
     * itself is done by the message 2 branch of handleMessage.
     */
    @Override
    public void onPlayProgress(int currentTime, int totalTime) {
        if (callbackRef != null && callbackRef.get() != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = currentTime;
            msg.arg2 = totalTime;
            callbackRef.get().handleMessage(msg);
        }
    }

    /**
     * Registered on the static lyric view only while it holds real lyrics; opens the copy screen
     * in mode 2 and returns true to consume the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        lyricRootLayout.markDragged();
        CopyLyricActivity.goTo(getActivity(), currentSong, 2);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Follow state is refreshed only for songs that are not local or UGC and whose user exists
        // with a positive id.
        if (currentSong != null && (!currentSong.isLocal() && !currentSong.isUGC() && !currentSong.isPostUGC())) {
            if (currentSong.getUser() != null) {
                // 刷新用户关注关系
                if (currentSong.getUser().getId() > 0) {
                    requestFollow(currentSong.getUser().getId());
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null check keeps this from failing if onStart arrives before initView has bound the
        // views.
        if (lyricRootLayout != null)
            lyricRootLayout.markDragged();
    }

    @Override
    public void onDestroy() {
        // Releases the lyric view, saves and cancels the rotation, then unregisters from EventBus
        // to match the constructor.
        slideLyricView.release();
        stopRotation();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Whatever the flag, this only hides the loading view: true posts the change to the handler,
     * false applies it at once.
     */
    private void setLoadingVisible(boolean runOnUI) {
        if (runOnUI) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The change is posted, so state becomes LOADING only when the handler runs it. It clears
     * static lyric text, inspiration text and posters and releases the scrolling lyric, so content
     * from the previous song is not left showing.
     */
    private void showLoading() {
        KGLog.d(TAG, "showLoading:" + (currentSong != null ? currentSong.getName() : "null"));
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                state = STATE_LOADING;
                allLyricLayout.setVisibility(View.GONE);
                inspirationLayout.setVisibility(View.GONE);
                dynamicStateText.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.GONE);
                slideLyricView.release();
                staticLyricView.setText("");
                inspirationText.setText("");
                posterAdapter.clear();
                if (singleLyricView != null) singleLyricView.setVisibility(View.GONE);
                slideLyricView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Not posted itself: onLyricLoaded posts it and the SongLyricPair handler calls it from the
     * main-thread event. syncProgress at the end moves the newly shown lyric to the current
     * playback position.
     */
    private void showSlideLyric() {
        KGLog.d(TAG, "showSlideLyric:" + (currentSong != null ? currentSong.getName() : "null"));
        setLoadingVisible(false);
        this.state = STATE_SHOWING;
        if (showInspiration) {
            inspirationLayout.setVisibility(View.VISIBLE);
        } else {
            allLyricLayout.setVisibility(View.VISIBLE);
        }
        dynamicStateText.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        slideLyricView.setVisibility(View.VISIBLE);
        if (singleLyricView != null)
            singleLyricView.setVisibility(View.VISIBLE);
        syncProgress();
    }

    private void showDefaultNetError() {
        showNetError("网络不好，点我重新查找");
    }

    public void showNetError(final String errorText) {
        KGLog.d(TAG, "showNetError ： " + (currentSong != null ? currentSong.getName() : "null"));
        // Acts only while searchKey is empty; once a lyric has loaded for the current key, a later
        // error leaves the shown lyric in place.
        if (TextUtils.isEmpty(this.searchKey)) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    retryEnabled = false;
                    state = STATE_ERROR;
                    allLyricLayout.setVisibility(View.GONE);
                    inspirationLayout.setVisibility(View.GONE);
                    slideLyricView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    dynamicStateText.setVisibility(View.GONE);
                    if (singleLyricView != null) singleLyricView.setVisibility(View.GONE);
                    stateText.setVisibility(View.VISIBLE);
                    // An empty or null message falls back to the default retry text.
                    stateText.setText(TextUtils.isEmpty(errorText) ? "网络不好，点我重新查找" : errorText);
                }
            });
        }
    }

    private void showNoLyric(String message) {
        KGLog.d(TAG, "showNotLyric");
        KGLog.d(TAG, message);
        getHandler().post(new Runnable() {
            public void run() {
                // Message 6 goes to the handler only on the first not-found while retryEnabled is
                // still true, and only when the song is null or is not local or UGC.
                if (retryEnabled && (currentSong == null || !currentSong.isLocal() && !currentSong.isUGC() && !currentSong.isPostUGC())) {
                    getHandler().sendEmptyMessage(6);
                }
                retryEnabled = false;
                state = STATE_NO_LYRIC;
                if (showInspiration) {
                    inspirationLayout.setVisibility(View.VISIBLE);
                } else {
                    allLyricLayout.setVisibility(View.VISIBLE);
                }
                // The no-lyric prompt with its search and static-lyric links replaces the
                // scrolling lyric; the lyric or inspiration panel stays open according to
                // showInspiration.
                dynamicStateText.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                slideLyricView.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                if (singleLyricView != null) singleLyricView.setVisibility(View.GONE);
                slideLyricView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The song details are rebound for the current song before any lyric check, so posters and
     * texts refresh even when no refetch follows. A refetch is skipped when the key already has
     * lyrics, while loading, or when the event is for another song; lyricEvent.song must be
     * non-null because equals is called on it.
     */
    public void onEventMainThread(LyricEvent lyricEvent) {
        // 更新当前歌曲
        if (lyricEvent.song.equals(currentSong)) {
            bindSongDetails(lyricEvent.song);
        }
        KGLog.d(TAG, "onEventMainThread:" + lyricEvent.source);
        if (!TextUtils.isEmpty(searchKey) && !TextUtils.isEmpty(lyricEvent.song.getKey()) && searchKey.equals(lyricEvent.song.getKey())) {
            KGLog.d(TAG, "歌词已经设置了");
        } else if (state == STATE_LOADING) {
            KGLog.d(TAG, "歌词正在请求");
        } else {
            if (currentSong == null) {
                KGLog.d(TAG, "Lric 当前歌曲为空，不作处理");
            } else {
                //刷新歌词需要对比歌曲是否一致
                if (currentSong.equals(lyricEvent.song)) {
                    LyricFetcher fetcher = new LyricFetcher(lyricEvent.song, false, BaseApplication.getBaseContext(), this, "onEventMainThread");
                    ExecutorService executorService = getExecutorService();
                    executorService.execute(fetcher.setRefresh(true));
                } else {
                    KGLog.d(TAG, "Lric 当前歌曲为不等于响应歌曲");
                }
            }
        }
    }

    /**
     * Only for the current song's key, and only when the downloaded file exists, is it moved to
     * LyricCache.LYRIC_DIR as hash + ".krc". If renameTo fails the original path is kept. Both
     * views then load the file and static lyrics switch back to dynamic.
     */
    public void onEventMainThread(SongLyricPair songLyricPair) {
        if (songLyricPair != null) {
            if (currentSong != null && songLyricPair.song.getKey().equals(currentSong.getKey()) && new File(songLyricPair.lyric.getFilePath()).isFile()) {
                File lyricFile = new File(LyricCache.LYRIC_DIR + File.separator + songLyricPair.song.getHash() + ".krc");
                boolean succ = new File(songLyricPair.lyric.getFilePath()).renameTo(lyricFile);
                if (succ) {
                    songLyricPair.lyric.setFilePath(lyricFile.getAbsolutePath());
                }
                slideLyricView.setLyricDataPath(songLyricPair.lyric.getFilePath());
                slideLyricView.setDelay(songLyricPair.lyric.getDelay());
                if (singleLyricView != null) {
                    singleLyricView.setLyricDataPath(songLyricPair.lyric.getFilePath());
                    singleLyricView.setDelay(songLyricPair.lyric.getDelay());
                }
                showSlideLyric();
                if (staticLyricLayout.getVisibility() == View.VISIBLE) {
                    staticLyricLayout.setVisibility(View.GONE);
                    dynamicLyricLayout.setVisibility(View.VISIBLE);
                }
            }
            // The lyric record is saved to the cache table for every non-null pair, including
            // pairs for another song.
            LyricCacheTable.save(getActivity(), songLyricPair.lyric);
        }
    }


    /**
     * 显示海报和灵感
     */
    private void bindSongDetails(Song song) {
        String wordStr;
        boolean hasPoster = false;
        boolean hasIns = false;
        // 更新海报
        if (song != null && song.getPoster() != null && song.getPoster().length() > 4) {
            try {
                JSONArray jsonArray = new JSONArray(song.getPoster());
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.optString(i);
                    urls.add(url);
                }
                if (urls.size() > 0) {
                    posterAdapter.setImageUrls(urls);
                    posterRecycler.setVisibility(View.VISIBLE);
                    posterRecycler.stopNestedScroll();
                    hasPoster = true;
                } else {
                    posterRecycler.setVisibility(View.GONE);
                    hasPoster = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                posterAdapter.clear();
                posterRecycler.setVisibility(View.GONE);
                hasPoster = false;
            }
        } else {
            posterAdapter.clear();
            posterRecycler.setVisibility(View.GONE);
            hasPoster = false;
        }

        // 显示歌手的灵感
        if (!TextUtils.isEmpty(song.getWord())) {
            wordStr = song.getWord().trim();
            SpannableString wordSpan = SpannableString.valueOf(ToolUtils.formatHtmlUrl(ToolUtils.splitAndFilterString(wordStr), getActivity()));
            if (!TextUtils.isEmpty(wordStr)) {
                KGLinkify.addLinks(wordSpan, Linkify.WEB_URLS);
                inspirationText.setText(wordSpan);
                inspirationText.setVisibility(View.VISIBLE);
                hasIns = true;
            } else {
                hasIns = hasPoster;
            }
        } else {
            inspirationText.setVisibility(View.GONE);
            hasIns = hasPoster;
        }
        // 刷新歌手灵感显示按钮
        updateInspirationState(song, hasIns);
        // 重置是否有灵感
        if (!hasIns) showInspiration = false;

        // 显示静态歌词
        if (!TextUtils.isEmpty(song.getLyrics())) {
            // Lyrics are first parsed as LRC; when that yields words, each line's words are joined
            // and ended with a newline, e.g. two lines of words give "ab\ncd\n". Otherwise the raw
            // text is filtered as plain text, with a fixed notice when nothing remains.
            LrcParser lrcParser = new LrcParser();
            String lyricStr = ToolUtils.StrReplace(song.getLyrics());
            LyricInfo lyricInfo = lrcParser.parse(lyricStr.getBytes());
            if (lyricInfo != null && lyricInfo.lyricData != null && lyricInfo.lyricData.getWords() != null && lyricInfo.lyricData.getWords().length > 0) {
                // 内部自带当成静态歌词文本处理
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < lyricInfo.lyricData.getWords().length; i++) {
                    String[] ws = lyricInfo.lyricData.getWords()[i];
                    for (String w : ws) {
                        strBuilder.append(w);
                    }
                    strBuilder.append("\n");
                }
                staticLyricView.setText(strBuilder);
                staticLyricView.setOnLongClickListener(this);
            } else {
                // 对普通的文本过滤和部分支持
                wordStr = ToolUtils.StrReplace(
                        ToolUtils.splitAndFilterString(
                                ToolUtils.formatHtmlUrl(song.getLyrics(), getActivity()).toString()));
                if (!TextUtils.isEmpty(wordStr)) {
                    staticLyricView.setOnLongClickListener(this);
                    staticLyricView.setText(ToolUtils.convertNormalStringToSpannableString(getActivity(), wordStr.trim(), staticLyricView.getLineHeight()));
                } else {
                    staticLyricView.setOnLongClickListener(null);
                    staticLyricView.setText("该歌手暂未上传静态歌词哦~");
                }
            }
        } else {
            staticLyricView.setOnLongClickListener(null);
            staticLyricView.setText("该歌手暂未上传静态歌词哦~");
        }
    }

    /**
     * Early returns run in order: null song shows the button, then the source checks, locked songs
     * and the user's own songs hide it. Only after those, and only for the current song, does the
     * flag decide: true hides, false shows. Callers pass the followed state, the source check or
     * true after following.
     */
    public void updateFollowButton(Song song, boolean hasIns) {
        if (song == null) {
            followView.setVisibility(View.VISIBLE);
            return;
        }
        if (song.isKugou() || song.isLocal()) {
            followView.setVisibility(View.GONE);
            return;
        }
        if (song.unlock) {
            followView.setVisibility(View.GONE);
            return;
        }
        if (MyApplication.getMyApplication().isLogin) {
            // 自己的歌曲不显示关注
            if (song.getUser() != null && song.getUser().getId() == UserApi.getUserId()) {
                followView.setVisibility(View.GONE);
                return;
            }
        }
        if (song.equals(currentSong)) {
            if (hasIns) {
                // 隐藏
                followView.setVisibility(View.GONE);
            } else {
                // 显示
                followView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only applied to the current song. When inspiration first becomes available the plain icon is
     * set. If it remains available the icon matches the open panel. When none exists, the dimmed
     * icon is shown and the lyric panel forced open. The new value is then stored.
     */
    public void updateInspirationState(Song song, boolean hasIns) {
        if (song.equals(currentSong)) {
            if (!hasInspiration && hasIns) {
                inspirationIcon.setImageResource(R.drawable.play_lyric_looklinggan);
            } else {
                if (hasIns) {
                    if (allLyricLayout.getVisibility() == View.VISIBLE) {
                        inspirationIcon.setImageResource(R.drawable.play_lyric_looklinggan);
                    } else if (inspirationLayout.getVisibility() == View.VISIBLE) {
                        inspirationIcon.setImageResource(R.drawable.play_lyric_look);
                    }
                } else {
                    inspirationIcon.setImageResource(R.drawable.play_lyric_looklinggan_mohu_h);
                    allLyricLayout.setVisibility(View.VISIBLE);
                    inspirationLayout.setVisibility(View.GONE);
                }
            }
            hasInspiration = hasIns;
        }
    }


    /**
     * Set and cleared by the crossFadeIn listeners and read by crossFadeIn and the inspiration
     * tap; crossFadeOut neither sets nor checks it.
     */
    private boolean switching = false;

    /**
     * 初始化显示、隐藏动画
     */
    private void initAnimations() {
        if (hideAnimation == null) {
            hideAnimation = new AnimationSet(false);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
            hideAnimation.addAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
            hideAnimation.addAnimation(alphaAnimation);
            hideAnimation.setDuration(500);
        }
        if (showAnimation == null) {
            showAnimation = new AnimationSet(false);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
            showAnimation.addAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
            showAnimation.addAnimation(alphaAnimation);
            showAnimation.setDuration(500);
        }
    }

    /**
     * 渐变
     */
    private void crossFadeOut(final View showView, final View hideView) {
        // Animates the whole lyric root out, and only when it ends swaps visibility and plays the
        // show animation on showView. The listener is replaced on the shared hideAnimation on
        // every call, so only the latest pair of views is swapped.
        lyricRootLayout.clearAnimation();
        showView.clearAnimation();
        initAnimations();
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showView.setVisibility(View.VISIBLE);
                hideView.setVisibility(View.GONE);
                showView.startAnimation(showAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lyricRootLayout.startAnimation(hideAnimation);
    }

    /**
     * Runs two 1000 ms alpha fades at once: showView becomes visible when its fade starts and
     * hideView goes GONE when its fade ends. Each fade sets switching at start and clears it at
     * end.
     */
    private void crossFadeIn(final View showView, final View hideView) {
        if (switching) {
            return;
        }
        showView.clearAnimation();
        hideView.clearAnimation();
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showView.setVisibility(View.VISIBLE);
                switching = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switching = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        showView.startAnimation(showAnimation);
        AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(1000);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                switching = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideView.setVisibility(View.GONE);
                switching = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideView.startAnimation(hideAnimation);
    }

    /**
     * 更新静态歌词
     */
    public void updateStaticLyricVisibility() {
        KGLog.d("setCurrentStLyric", (allLyricLayout.getVisibility() == View.VISIBLE) + "");
        KGLog.d("setCurrentStLyric", (staticLyricLayout.getVisibility() != View.VISIBLE) + "");
        // Forces the static lyric visible without animation and hides the dynamic area; calling it
        // while static is already showing changes nothing.
        if (staticLyricLayout.getVisibility() != View.VISIBLE) {
            dynamicLyricLayout.setVisibility(View.GONE);
            staticLyricLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideStateText() {
        if (stateText != null) stateText.setVisibility(View.GONE);
    }

    public void requestLyric(int lyricId) {
        // The parameter is sent to followUser as the user to follow under request code 4104;
        // logged-out users are sent to login instead.
        if (!MyApplication.getMyApplication().isLogin) {
            ((SingBaseCompatActivity) getActivity()).toLogin();
        } else {
            PlayApi.getInstance().followUser(this, 4104, UserApi.getLoginSign(getActivity()), lyricId, tag);
        }
    }

    public void requestFollow(int userId) {
        // Reply arrives in onResponseJson as request 4105; nothing is sent while logged out.
        if (MyApplication.getMyApplication().isLogin) {
            PlayApi.getInstance().requestFollowState(this, 4105, UserApi.getLoginSign(getActivity()), String.valueOf(userId), tag);
        }
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        // startRotation does nothing unless the unlock layout is visible, so for unlocked songs
        // this only matters for the refetch below.
        startRotation();
        try {
            // A background refetch runs when the song is still loading with no key, or has no
            // lyric, and the database holds a positive duration for it. That duration is stored on
            // the song before fetching, and results go to lyricCallback, so a failed fetch changes
            // nothing on screen.
            if (currentSong != null && ((state == STATE_LOADING && TextUtils.isEmpty(searchKey)) || state == STATE_NO_LYRIC)) {
                long size = SongDao.queryDuration(MyApplication.getContext(), currentSong.getId(), currentSong.getType());
                if (size > 0) {
                    currentSong.setDuration(size);
                    KGLog.d("ggefaef", "lyricCallBack:" + lyricCallback.hashCode());
                    LyricFetcher fetcher = new LyricFetcher(currentSong, false, BaseApplication.getBaseContext(), lyricCallback, "SlideLyric");
                    fetcher.setRefresh(true);
                    ExecutorService executorService = getExecutorService();
                    executorService.execute(fetcher);
                }
            }
        } catch (Throwable e) {
            // Any Throwable from the query or fetch is printed and swallowed, so play-state
            // handling and the rotation started above continue.
            e.printStackTrace();
        }
    }

    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        // Every stop, end, pause, error and buffering state calls stopRotation, which keeps the
        // angle for the next start.
        stopRotation();
    }

    @Override
    public void OnPlayStateEnd() {
        super.OnPlayStateEnd();
        stopRotation();
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        stopRotation();
    }

    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        stopRotation();
    }

    @Override
    public void OnPlayStateOnBuff() {
        super.OnPlayStateOnBuff();
        stopRotation();
    }

    @Override
    public void OnPlayStateInit() {
        super.OnPlayStateInit();
        // Rotation starts on init only when the player is ready; startRotation still requires the
        // unlock layout to be visible.
        if (PlayerController.isPlayerReady()) {
            startRotation();
        }
    }


    public void onLyricLoaded(Song song, long delay, LyricInfo data) {
        // searchKey is set to the song key, which makes later searches and LyricEvents for that
        // key skip fetching and keeps showNetError from replacing the lyric. Data is set on the
        // views at once, while showing them is posted to the handler. data must be non-null.
        if (song != null && currentSong != null && song.getNetKey().equals(currentSong.getNetKey())) {
            retryEnabled = false;
            // 设置搜索关键词
            searchKey = song.getKey();
            // 设置歌词数据
            if (singleLyricView != null) {
                singleLyricView.setDelay(delay);
                singleLyricView.setLyricData(data.lyricData);
            }
            slideLyricView.setDelay(delay);
            slideLyricView.setLyricData(data.lyricData);
            getHandler().post(new Runnable() {
                public void run() {
                    showSlideLyric();
                }
            });
        }
    }

    public void onLyricError(Song song, VolleyError error, int requestCode) {
        if (song != null && currentSong != null && song.getNetKey().equals(currentSong.getNetKey())) {
            // Errors for the current song reuse the network error path with the fetcher's request
            // code; others are only logged.
            onErrorResponse(error, requestCode);
        } else if (song != null) {
            KGLog.d(TAG, "onResultLyricError 不是自己:" + song.getName());
        } else {
            KGLog.d(TAG, "onResultLyricError is null");
        }
    }

    public void onLyricNotFound(Song song, String message) {
        if (song != null && currentSong != null && song.getNetKey().equals(currentSong.getNetKey())) {
            // Not-found for the current song shows the no-lyric prompt; results for other songs or
            // a null song are only logged.
            showNoLyric(message);
        } else if (song != null) {
            KGLog.d(TAG, "onResultLyricNotFount 不是自己:" + song.getName());
        } else {
            KGLog.d(TAG, "onResultLyricNotFount is null");
        }
    }

    private void startRotation() {
        if (unlockLayout.getVisibility() == View.VISIBLE) {
            // The animator is created once: 0 to 360 degrees in 5000 ms, linear, repeating without
            // end (-1). Restoring lastRotation after start resumes the angle, e.g. 2500 ms resumes
            // at 180 degrees.
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofFloat(unlockPhotoView, "rotation", new float[]{0, 360});
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setDuration(5000L);
                rotateAnimator.setRepeatCount(-1);
            }
            rotateAnimator.start();
            rotateAnimator.setCurrentPlayTime(lastRotation);
            if (animationStarted) {
                animationView.b();
            } else {
                animationView.a();
                animationStarted = true;
            }
        }
    }

    private void stopRotation() {
        if (rotateAnimator != null) {
            // The play time is read before cancel, so the next startRotation continues from this
            // point.
            lastRotation = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();
        }
        animationView.d();
    }
}
