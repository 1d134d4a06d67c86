/*
 * Drives the play page's lyric pane. It loads timed lyrics for the current song and switches
 * between a scrolling timed-lyric view, plain static lyric text and a poster/inspiration panel.
 * For songs still marked unlock it shows a trial layout with a rotating photo instead. showSong is
 * the entry point: it calls searchLyric, which schedules message 15 on the handler to run a
 * LyricLoadTask, whose callbacks and the EventBus onEventMainThread handlers move the pane into
 * the showing, net-error or no-lyric state. lyricState, lyricLoadState, lastState and
 * currentNetKey are shared by all these paths and decide what a later click or callback may
 * change, while playback progress arrives as message 2 and follow requests return through
 * onResponseJson and onLogicCallback.
 */
package com.dalvotix.client.play.ui.controls;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.NotFindError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricView;
import com.dalvotix.client.FollowSource;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newplay.widget.LyricRootLayout;
import com.dalvotix.client.newplay.widget.SingleLyricView;
import com.dalvotix.client.play.LyricSearchActivity;
import com.dalvotix.client.play.LyricStore;
import com.dalvotix.client.play.SongLyricPair;
import com.dalvotix.client.play.adapter.PosterAdapter;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.model.PlayConstants;
import com.dalvotix.client.play.model.SongTextPair;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.CopyLyricActivity;
import com.dalvotix.client.play.widget.DownImageView;
import com.dalvotix.client.play.widget.SingSlideLyricView;
import com.dalvotix.client.play.widget.WordLyricLoader;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideLyricLogicView extends PlayBaseLogic implements
        ViewPager.OnPageChangeListener, View.OnLongClickListener,
        JsonResponseListener2,  BaseLogic.LogicCallback, LyricLoadTask.LyricCallback,
        SingSlideLyricView.SeekListener {
    private final String logTag = "SlideLyricLogicView";
    private CommentTextView stLyricView;
    private NestedScrollView stLyricLayout;

    private SingSlideLyricView slideLyricView;
    private CommentTextView inspirationView;
    private LyricRootLayout lyricRootLayout;
    private WeakReference<Handler.Callback> callbackRef;
    private ViewGroup loadingLayout;
    private ViewGroup unlockPlayerLayout;
    private TextView unlockTimeTv;
    private FrescoDraweeView unlockPhoto;
    private TextView dyStateText;
    private Song currentSong;
    private TextView stateTv;
    private RelativeLayout allLyricLayout;
    private RelativeLayout dyLyricLayout;
    private NestedScrollView inspirationLayout;
    /**
     * Net key of the song whose timed lyrics are loaded. It is set only in onLyricLoaded and
     * cleared when a new search or message 3 starts, so a non-empty value makes searchLyric skip a
     * repeat load and makes showNetError leave the loaded lyrics on screen.
     */
    private String currentNetKey;

    /**
     * State codes shared by three fields: lyricState is what the pane currently shows and is
     * checked by the tap handlers, lyricLoadState guards searchLyric against overlapping loads,
     * and lastState records whether static text exists (stateShowing after real lyric text was
     * set, stateNoLyric after a placeholder).
     */
    private final int stateIdle = 0x01;
    private final int stateLoading = 0x02;
    private final int stateNetError = 0x03;
    private final int stateNoLyric = 0x04;
    private final int stateShowing = 0x05;
    private int lyricState = stateIdle;
    private int lyricLoadState = stateIdle;
    private int lastState = stateIdle;
    /**
     * Cleared by the first load, net-error or no-lyric outcome for the pane.
     */
    private boolean firstLoad = true;
    private LinearLayout playerSlideLyricLayout;
    private SingleLyricView singleLyricView;
    private TextView stLyricTips;
    private boolean inspirationShown = false;
    /**
     * Index of the selected pager page, set in onPageSelected; the lyric toggle and the
     * inspiration button act only on page 0, follow clicks only on pages 1 and 2.
     */
    private int pageIndex = 0;
    private com.nineoldandroids.animation.ObjectAnimator rotateAnimator;
    /**
     * Play time of rotateAnimator captured in stopRotate and restored in startRotate, so the photo
     * resumes at the angle it stopped at instead of snapping back to 0.
     */
    private long savedRotation;
    /**
     * True once the Lottie animation has been started, so later startRotate calls resume it
     * instead of restarting it from its first frame.
     */
    private boolean isRotating = false;
    private LottieAnimationView animationView;
    private PathInfo pathInfo;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    /**
     * Settings dialog bound to both lyric views; it is shown for currentSong when message 589830
     * arrives.
     */
    private LyricSettingDialog slideLyricHelper;
    private PosterAdapter posterAdapter;
    private RecyclerView posterRecycler;
    /**
     * Whether the current song has inspiration text; set through updateInspiration from showLyrics
     * and reset to false for local, UGC and post-UGC songs in showSong.
     */
    private boolean isInspiration;
    /**
     * Set while a crossFade runs; crossFade and the inspiration button refuse to start another
     * transition until both fade animations have ended.
     */
    private boolean isAnimating = false;
    /**
     * LyricLoadTask hands the song back as Object; these three callbacks cast it and pass on to
     * the public onLyric* methods, which drop any result for a song other than currentSong.
     */
    @Override
    public void onResultLyricError(Object obj, VolleyError error, int requestCode) {
        onLyricError((Song) obj, error, requestCode);
    }

    @Override
    public void onResultLyricNotFount(Object obj, String message) {
        onLyricNotFound((Song) obj, message);
    }

    @Override
    public void onResultLyricSuccess(Object obj, long delay, LyricInfo info) {
        onLyricLoaded((Song) obj, delay, info);
    }
    public void setPathInfo(PathInfo info){
        this.pathInfo=info;
    }

    /**
     * Registers with EventBus at construction so both onEventMainThread handlers receive
     * SongTextPair and SongLyricPair events; onDestroy unregisters, and without that call the bus
     * keeps this instance registered.
     */
    public SlideLyricLogicView(String tag, SingBaseCompatActivityWithLogicView host, View root) {
        super(tag, host, root);
        setLogicCallback(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View root) {
        lyricRootLayout = (LyricRootLayout) root.findViewById(R.id.lyricInspiration);
        unlockPlayerLayout = (ViewGroup) root.findViewById(R.id.unlock_player_layout);
        animationView = (LottieAnimationView) root.findViewById(R.id.animation_view);
        unlockTimeTv = (TextView) root.findViewById(R.id.unlockTime);
        unlockPhoto = (FrescoDraweeView) root.findViewById(R.id.unlockPhoto);
        stateTv = (TextView) lyricRootLayout.findViewById(R.id.stateTv);
        dyStateText = (TextView) lyricRootLayout.findViewById(R.id.dyStateTv);
        slideLyricView = (SingSlideLyricView) root.findViewById(R.id.slideLyricView);
        playerSlideLyricLayout = (LinearLayout) root.findViewById(R.id.playerSlideLyricLayout);
        loadingLayout = (ViewGroup) lyricRootLayout.findViewById(R.id.playerLoadingLayout);
        stLyricLayout = (NestedScrollView) root.findViewById(R.id.stlyricLayout);
        dyLyricLayout = (RelativeLayout) root.findViewById(R.id.dylyricLayout);
        stLyricView = (CommentTextView) root.findViewById(R.id.stlyricView);
        stLyricTips = (TextView) root.findViewById(R.id.stlyricTips);
        inspirationLayout = (NestedScrollView) root.findViewById(R.id.inspirationLayout);
        posterRecycler = (RecyclerView) root.findViewById(R.id.posterRecycler);
        inspirationView = (CommentTextView) root.findViewById(R.id.inspirationView);
        allLyricLayout = (RelativeLayout) root.findViewById(R.id.allLyricLayout);
        slideLyricHelper = new LyricSettingDialog(getActivity(), slideLyricView, stLyricView);
        inspirationButton = (ImageView) root.findViewById(R.id.inspirationTv);
        followButton = (DownImageView) root.findViewById(R.id.followTv);
    }

    protected ImageView inspirationButton;
    protected DownImageView followButton;
    @Override
    protected void setupLogic() {
        // Highlight colour 0 stops tapped spans from flashing a background, and LinkMovementMethod
        // is what makes the ClickableSpans set further down respond to taps at all.
        dyStateText.setHighlightColor(0);
        dyStateText.setMovementMethod(LinkMovementMethod.getInstance());

        slideLyricView.bindSlidingView(playerSlideLyricLayout);
        slideLyricView.setMax(100);
        slideLyricView.setChangeListener(this);
        loadingLayout.setVisibility(View.VISIBLE);
        allLyricLayout.setVisibility(View.GONE);
        inspirationLayout.setVisibility(View.GONE);


        posterAdapter = new PosterAdapter(getActivity(), pathInfo);
        posterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        posterRecycler.setAdapter(posterAdapter);

        stLyricLayout.setVisibility(View.GONE);
        // The stored lyric size defaults to 16; static text is drawn 1.5 smaller and converted
        // from dip to pixels, so the default gives 14.5 dip.
        int fontSize = ToolUtils.getPrefValue("LoginPref", getActivity(), TextSizeDialog.lyricTextSizeKey, 16);
        stLyricView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(getActivity(), (float) (fontSize - 1.5)));
        // setupLogic made the loading layout visible a few lines earlier; resetViews hides it
        // again and releases both lyric views, so the pane stays empty until showSong runs.
        resetViews();

        // Builds the no-timed-lyric prompt: a plain lead-in followed by two white underlined
        // links, the first opening LyricSearchActivity for currentSong and the second fading over
        // to the static lyrics.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("暂时没有动态歌词，");
        SpannableString spannableString = new SpannableString("去搜索");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // Does nothing until a song has been set, because the search screen receives the
                // song itself as its "data" extra.
                if (currentSong != null) {
                    Intent it = new Intent(getActivity(), LyricSearchActivity.class);
                    it.putExtra("data", (Serializable) currentSong);
                    getActivity().startActivity(it);
                }
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append("或");
        spannableString = new SpannableString("看静态歌词");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // The second link switches only in the no-lyric state; cancelPress runs first, as
                // in the other tap handlers on this layout, and the timed-lyric strip is hidden
                // before the fade.
                if (lyricState == stateNoLyric) {
                    lyricRootLayout.cancelPress();
                    playerSlideLyricLayout.setVisibility(View.GONE);
                    crossFade(stLyricLayout, dyLyricLayout);
                    lyricRootLayout.clearAnimation();
                }
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        dyStateText.setText(spannableStringBuilder);

        unlockPlayerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners() {
        stateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSong == null) {
                    return;
                }
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                // Retry only applies in the net-error state. showLoading posts a runnable that
                // sets lyricState to stateLoading, and the runnable posted right after it runs
                // later on the same handler and sets stateIdle, so the spinner shows while the
                // loading check in onEventMainThread still lets a reload through.
                if (lyricState == stateNetError) {
                    showLoading();
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            lyricState = stateIdle;
                        }
                    });
                    // The reload is requested by posting a PlayConstants event; no search is
                    // started directly from this tap.
                    EventBus.getDefault().post(new PlayConstants());
                }
            }
        });
        slideLyricView.setLongClickable(true);
        slideLyricView.setShadowColor(Color.TRANSPARENT);
        // A long press on a timed lyric line opens the copy screen in mode 1; the static text's
        // long press in onLongClick uses mode 2.
        slideLyricView.setLongClickCallBack(new LyricView.LongClickCallBack() {
            @Override
            public void longClickCallBack(int lineNum) {
                if (currentSong ==null){
                    return;
                }
                lyricRootLayout.cancelPress();
                CopyLyricActivity.goTo(getActivity(),currentSong,1);

            }
        });
        // Taps on the root layout and on the prompt text go to clickListener, but only while the
        // tapped view is visible.
        lyricRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getVisibility()==View.VISIBLE){
                    clickListener.onClick(v);
                }
            }
        });
        dyStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getVisibility()==View.VISIBLE){
                    clickListener.onClick(v);
                }
            }
        });
        // On ACTION_DOWN the root layout's press is cancelled; returning false leaves the event to
        // LinkMovementMethod and the click listener.
        dyStateText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== event.ACTION_DOWN){
                    lyricRootLayout.cancelPress();
                }
                return false;
            }
        });
        inspirationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inspiration toggle works only on page 0 after loading has finished, only for
                // songs with inspiration text, and not while a crossFade is running.
                if (pageIndex!=0||loadingLayout.getVisibility()!=View.GONE){
                    return;
                }
                if (!isInspiration){
                    showToast("该歌曲暂时没有灵感哦");
                    return;
                }
                if (isAnimating){
                    return;
                }
                // switchViews collapses the root layout, then swaps the panels and grows the new
                // one back. inspirationShown is kept so that showSlideLyric, showNetError and
                // showNotLyric later reopen the same panel, and the timed-lyric strip is hidden
                // when leaving the lyrics.
                if (inspirationLayout.getVisibility() == View.VISIBLE) {
                    inspirationButton.setImageResource(R.drawable.play_lyric_looklinggan);
                    switchViews(allLyricLayout, inspirationLayout);
                    PlayPageStatistics.reportSetInspireClick(false);
                    inspirationShown = false;
                } else {
                    if (allLyricLayout.getVisibility() == View.VISIBLE) {
                        playerSlideLyricLayout.setVisibility(View.GONE);
                        inspirationButton.setImageResource(R.drawable.play_lyric_look);
                        PlayPageStatistics.reportSetInspireClick(true);
                        switchViews(inspirationLayout, allLyricLayout);
                        inspirationShown = true;
                    }
                }
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当灵感按钮消失的时候，点击跳到灵感页面
                if (pageIndex==0&&followButton.getAlpha()<=0){
                    inspirationButton.performClick();
                }
                else if (pageIndex==1||pageIndex==2){
                    if (followButton.getVisibility() == View.VISIBLE) {
                        if (currentSong == null) {//一般不为空,空的不处理
                            return;
                        }
                        followUser(currentSong.getUser().getId());
                        PlayPageStatistics.reportFollow();
                        FollowSource.setSource("歌曲播放页");
                    }
                }
            }
        });
        followButton.setCallBack(new DownImageView.TouchCallback() {
            @Override
            public void onPress() {
                if (pageIndex==0&&followButton.getAlpha()<=0){
                    inspirationButton.setPressed(true);
                }
            }

            @Override
            public void onRelease() {
                if (pageIndex==0&&followButton.getAlpha()<=0){
                    inspirationButton.setPressed(false);
                }
            }
        });
    }
    @Override
    protected void resetState() {
        super.resetState();
    }

    public void setSingleLyricView(SingleLyricView singleLyricView) {
        this.singleLyricView = singleLyricView;
        if (singleLyricView != null) {
            singleLyricView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases both lyric views and hides the loading, lyric and inspiration panels and the
     * single-line view; no state field is touched, so the next callback decides what appears.
     */
    public void resetViews() {
        loadingLayout.setVisibility(View.GONE);
        slideLyricView.release();
        if (singleLyricView != null) {
            singleLyricView.release();
        }
        allLyricLayout.setVisibility(View.GONE);
        inspirationLayout.setVisibility(View.GONE);
        if (singleLyricView != null) {
            singleLyricView.setVisibility(View.GONE);
        }
    }
    /**
     * Toggles static and dynamic lyrics with a cross-fade. Taps are ignored off page 0, while
     * loading, in the net-error state and while the inspiration panel is up; going from static to
     * dynamic is also refused in the no-lyric state, since there are no timed lyrics to show.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.dyStateTv){
                //当由于长按中断点击事件的时候，手动关闭长按状态
                lyricRootLayout.cancelPress();
            }
            if (pageIndex != 0 ||lyricState ==stateLoading)
                return;
            if (lyricState==stateNetError){
                return;
            }

            if (inspirationLayout.getVisibility() != View.VISIBLE) {
                if (stLyricLayout.getVisibility() == View.VISIBLE) {
                    if (lyricState == stateNoLyric) {
                        return;
                    }
                    crossFade(dyLyricLayout,stLyricLayout);
                } else if (dyLyricLayout.getVisibility() == View.VISIBLE) {
                    playerSlideLyricLayout.setVisibility(View.GONE);
                    crossFade(stLyricLayout,dyLyricLayout);
                }

            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the left page and arg1 the offset, so position runs from 0 to 2 across three
        // pages. Below 1 the lyric page fades with 1 - position while the follow button fades in:
        // at position 0.25 the lyric views get 0.75 and the follow button 0.25.
        float position = arg0 + arg1;
        if (position<1){
            applyAlpha(1-position);
        }else {
            com.nineoldandroids.view.ViewHelper.setAlpha(lyricRootLayout,0.f);
            com.nineoldandroids.view.ViewHelper.setAlpha(unlockPlayerLayout,0.f);
            com.nineoldandroids.view.ViewHelper.setAlpha(playerSlideLyricLayout,0.f);
            com.nineoldandroids.view.ViewHelper.setAlpha(inspirationButton,0.f);
            // From position 1 on, the lyric page stays transparent. The follow button is 1 at
            // exactly 1 and fades as 1 - offset between 1 and 2 (0.5 at position 1.5). It is 0
            // once page 2 is the left page.
            if (arg0==2){
                com.nineoldandroids.view.ViewHelper.setAlpha(followButton,0.f);
            }else if (position>1){
                com.nineoldandroids.view.ViewHelper.setAlpha(followButton,1-arg1);
            }else {
                com.nineoldandroids.view.ViewHelper.setAlpha(followButton, 1.f);
            }
        }
        // singleLyricView peaks at page 1. It rises with position below 1 (0.25 at 0.25) and falls
        // as 1 - offset between 1 and 2. It is fully shown when settled on page 1 and hidden when
        // settled on page 0 or 2.
        if (position<1){
            com.nineoldandroids.view.ViewHelper.setAlpha(singleLyricView,position);
        }else if (position>1&&position<2){
            com.nineoldandroids.view.ViewHelper.setAlpha(singleLyricView,1-arg1);
        }else if(arg0==1){
            com.nineoldandroids.view.ViewHelper.setAlpha(singleLyricView,1.f);
        }else {
            com.nineoldandroids.view.ViewHelper.setAlpha(singleLyricView,0.f);
        }
    }
    /**
     * The follow button always gets the complement of the alpha given to the lyric views, so it is
     * invisible whenever the lyric page is fully shown.
     */
    public void applyAlpha(float alpha){
        com.nineoldandroids.view.ViewHelper.setAlpha(lyricRootLayout,alpha);
        com.nineoldandroids.view.ViewHelper.setAlpha(unlockPlayerLayout,alpha);
        com.nineoldandroids.view.ViewHelper.setAlpha(playerSlideLyricLayout,alpha);
        com.nineoldandroids.view.ViewHelper.setAlpha(inspirationButton,alpha);
        com.nineoldandroids.view.ViewHelper.setAlpha(followButton,1-alpha);
    }

    @Override
    public void onPageSelected(int i) {
        pageIndex = i;
    }

    /**
     * Sets currentSong without loading lyrics or changing any view; showSong does both.
     */
    public void setSong(Song song) {
        currentSong = song;
    }

    /**
     * Unlocking songs show the trial layout and return before any lyric search. Example:
     * tryduration 45000 gives "00:45". Rotation starts only when PlayerController.isPlaying() is
     * true and the player state is not 3.
     */
    public void showSong(Song song) {
        if (song == null) {
            return;
        }
        currentSong = song;
        if (currentSong.unlock) {
            KGLog.d("dfdfsfe", "currentSong.unlock: 正在解锁");
            followButton.setVisibility(View.GONE);
            lyricRootLayout.setVisibility(View.GONE);
            allLyricLayout.setVisibility(View.GONE);
            unlockPlayerLayout.setVisibility(View.VISIBLE);
            String photo = TextUtils.isEmpty(currentSong.getPhoto()) ? currentSong.getUser().getPhoto() : currentSong.getPhoto();
            unlockPhoto.setImageURI(photo);
            int progress = (int) ConfigManager.tryduration / 1000;
            int sec = progress % 60;
            int min = progress / 60 % 60;
            int hour = progress / (60 * 60);
            unlockTimeTv.setText(String.format("%02d:%02d", min, sec));
            if (PlayerController.isPlaying()&&PlayerController.getPlayerState() != 3) {
                startRotate();
            }
            return;
        } else {

            // For unlocked songs the swap back to the lyric layout is posted, so it runs after
            // showSong returns and is queued ahead of the loading runnable that searchLyric posts
            // next.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    KGLog.d("dfdfsfe", "已解锁:正常显示");
                    lyricRootLayout.setVisibility(View.VISIBLE);
                    hideUnlockLayout();
                }
            });
        }
        if (song != null) {
            searchLyric(song);
            // Local, UGC and post-UGC songs are passed as already followed, which hides the follow
            // button, and get the greyed inspiration icon with the lyric panel forced on; all
            // other songs ask the server for their follow status.
            updateFollowButton(song, ((song.isLocal() || song.isUGC() || song.isPostUGC())));
            if (song.isLocal() || song.isUGC() || song.isPostUGC()) {
                inspirationButton.setImageResource(R.drawable.play_lyric_looklinggan_mohu_h);
                allLyricLayout.setVisibility(View.VISIBLE);
                inspirationLayout.setVisibility(View.GONE);
                isInspiration = false;
            }
            if(currentSong != null && !currentSong.isLocal() && !currentSong.isUGC()
                    && !currentSong.isPostUGC() ){
                checkFollowStatus(song.getUser().getId());
            }
        }
    }

    /**
     * Skips a song whose timed lyrics are already loaded (same net key as currentNetKey) and any
     * call while a load is pending. Otherwise it marks loading, clears currentNetKey, shows the
     * spinner and schedules message 15 after 500 ms, first dropping any message 15 still pending
     * from onEventMainThread so only one load is queued; arg1 3 tags this origin in the log.
     */
    public void searchLyric(Song song) {
        if (!TextUtils.isEmpty(currentNetKey) &&
                !TextUtils.isEmpty(song.getNetKey())&&currentNetKey.equals(song.getNetKey())) {
            KGLog.d(logTag, "searchLyric 歌词已经设置了");
            return;
        }
        if (lyricLoadState == stateLoading) {
            KGLog.d(logTag, "searchLyric 歌词正在加载");
            return;
        } else {
            KGLog.d(logTag, "searchLyric 歌词加载:" + lyricLoadState);
        }
        lyricLoadState = stateLoading;
        currentNetKey = null;
        showLoading();
        getHandler().removeMessages(15);
        Message msg = getHandler().obtainMessage(15);
        msg.obj = song;
        msg.arg1 = 3;
        getHandler().sendMessageDelayed(msg, 500);
    }

    /**
     * Task 4104 is the follow request: on success, callback 8209 marks the user followed and
     * 196609 toasts the server message or a default text; on failure, only the message is toasted.
     * Task 4105 is the follow-status check: its data string must be longer than 2 characters, so
     * "{}" is skipped, and its int follow field is sent as callback 8208, while a JSON error there
     * sends nothing.
     */
    @Override
    public void onResponseJson(JSONObject obj, int taskId) {
        LogicResult result;
        switch (taskId) {
            case 4104:
                result = ResponseParser.getInstance().parseStandard(obj);
                if (result.isSuccess()){
                    logicCallback(result, 8209);
                    if(TextUtils.isEmpty(result.getMessage())){
                        logicCallback("关注成功", 196609);
                    }else{
                        logicCallback(result.getMessage(), 196609);
                    }
                }else{
                    logicCallback(result.getMessage(), 196609);
                }
                break;
            case 4105:
                result = ResponseParser.getInstance().parseStandard(obj);
                if (result.isSuccess()) {
                    String data = obj.optString("data");
                    if(!TextUtils.isEmpty(data) && data.length()>2) {
                        try {
                            JSONObject objData = new JSONObject(data);
                            result.setReturnObject(objData.getInt("follow"));
                            logicCallback(result,
                                    8208);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Follow failures map each VolleyError type to a toast text. Task 1009 hides the lyric spinner
     * through a posted runnable and shows the retry text, using a NotFindError's own tip when it
     * has one; onLyricError routes load failures for the current song here.
     */
    @Override
    public void onErrorResponse(VolleyError error, int taskId) {
        switch (taskId) {
            case 4104:
                switch (error.getType()) {
                    case LOCAL:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err) + "", 196609);
                        break;
                    case NETWORK:
                        logicCallback(MyApplication.getContext().getString(R.string.other_net_err), 196609);
                        break;
                    case SERVER:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err), 196609);
                        break;
                    case UNKNOW:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err) + "", 196609);
                        break;
                }
                break;
            case 1009:
                hideLoading(true);
                if (error instanceof NotFindError) {
                    String tip = ((NotFindError) error).getTips();
                    showNetError(tip);
                } else {
                    showNetErrorTip();
                }
                break;
        }
    }

    /**
     * 196609 toasts any non-empty message and 8209 hides the follow button. 8208 turns the follow
     * field into a flag, so any positive value counts as followed and hides the button, while 0 or
     * less shows it.
     */
    @Override
    public void onLogicCallback(LogicResult result, int callbackID) {
        switch (callbackID) {
            case 196609:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(getActivity(),result.getMessage());
                }
                break;
            case 8209:
                updateFollowButton(currentSong,true);
                break;
            case 8208:
                int isRs = (((int) result.getReturnObject()) > 0) ? 1 : 0;
                updateFollowButton(currentSong, (isRs > 0));
                break;
        }
    }

    /**
     * Held weakly, so this view does not keep the host's callback alive; onSeek checks for null
     * before each use.
     */
    public void setCallback(Handler.Callback callback) {
        callbackRef = new WeakReference<>(callback);

    }

    /**
     * In play modes 3 and 0 the lyric is synced at position 0. In every other mode the current
     * player position is pushed through handleMessage as a message 2.
     */
    private void updateProgress() {
        int mode = PlayerFacade.getPlayMode();
        if (mode == 3 || mode == 0) {
            if (slideLyricView != null) {
                slideLyricView.syncLyricWithDelay(0);
            }
        } else {
            int progress = PlayerController.getCurrentPosition();
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = progress;
            handleMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                int progress = msg.arg1;
                // While the trial layout is up, message 2 only updates the countdown: remaining
                // seconds = (trial length - position) / 1000, shown as mm:ss. A 45000 ms trial at
                // position 15000 shows 00:30, and a position past the trial end shows the full
                // length again. Returning false here skips super.handleMessage.
                if (unlockPlayerLayout.getVisibility() == View.VISIBLE) {
                    int curProgress = ((int) ConfigManager.tryduration - progress) / 1000;
                    if(curProgress < 0){
                        curProgress = (int) ConfigManager.tryduration / 1000;
                    }
                    int sec = curProgress % 60;
                    int min = curProgress / 60 % 60;

                    unlockTimeTv.setText(String.format("%02d:%02d", min, sec));
                    return false;
                }

                // Timed lyrics are synced only while slideLyricView is visible; both lyric views
                // receive the same position before being refreshed.
                if (slideLyricView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                slideLyricView.syncLyricWithDelay(progress);
                if (singleLyricView != null) {
                    singleLyricView.syncLyricWithDelay(progress);
                }
                long currentPostion = PlayerController.getDuration();
                long total = PlayerController.getCurrentPosition();
                long Second = PlayerController.getCurrentPosition();
                slideLyricView.setMax(100);
                if (total == 0)
                    slideLyricView.setSecondaryProgress(0);
                else
                    slideLyricView.setSecondaryProgress((int) (currentPostion * slideLyricView.getMax() / total));

                if (Second == 0)
                    slideLyricView.setProgress(0);
                else
                    slideLyricView.setProgress((int) (slideLyricView.getMax() * progress / Second));

                slideLyricView.refresh();
                if (singleLyricView != null) {
                    singleLyricView.refresh();
                }
                // A position of -999 releases both lyric views after the refresh.
                if (progress == -999) {
                    slideLyricView.release();
                    if (singleLyricView != null) {
                        singleLyricView.release();
                    }
                }
                break;
            // Message 12 clears the load guard so the next searchLyric runs, and hides the trial
            // layout and the retry text.
            case 12:
                lyricLoadState = stateIdle;
                hideUnlockLayout();
                hideStateText();
                break;
            // Message 15, queued by searchLyric or onEventMainThread, runs a LyricLoadTask for the
            // Song in msg.obj on the executor, preferring local lyrics and reporting back to this
            // class through the onResultLyric* methods.
            case 15:
                KGLog.d(logTag, msg.arg1 + "发送请求：" + System.currentTimeMillis());
                Object object = msg.obj;
                if (object != null && object instanceof Song) {
                    Song song = (Song) object;
                    LyricLoadTask lyricLoadTask =new LyricLoadTask(song, false, BaseApplication.getBaseContext(), this,"onEventMainThread").setPreferLocal(true);
                    getExecutor().execute(lyricLoadTask);
                }
                break;

            // Message 3 resets for a new song. It clears the loaded key and the load guard so
            // searchLyric will run again, shows the spinner, stops running view animations and
            // sets lastState to idle so a net error shows the retry text.
            case 3:
                currentNetKey = null;
                showLoading();
                lyricLoadState = stateIdle;
                lyricRootLayout.clearAnimation();
                stLyricLayout.clearAnimation();
                dyLyricLayout.clearAnimation();
                lastState = stateIdle;
                break;
            case 589830:
                slideLyricHelper.setSong(currentSong);
                slideLyricHelper.show();
                break;
        }
        // Every message not returned early in case 2 also reaches super.handleMessage, whose
        // result is returned.
        return super.handleMessage(msg);
    }

    /**
     * Stopping rotation along with the hide captures savedRotation for the next time the trial
     * layout appears.
     */
    private void hideUnlockLayout() {
        unlockPlayerLayout.setVisibility(View.GONE);
        stopRotate();
    }

    /**
     * Forwards a seek on the timed lyric as message 4 (arg1 the line, arg2 the progress) to the
     * host's callback if it is still reachable; otherwise the seek is dropped.
     */
    @Override
    public void onSeek(int lineNum, int progress) {
        if (callbackRef != null && callbackRef.get() != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = lineNum;
            msg.arg2 = progress;
            callbackRef.get().handleMessage(msg);
        }
    }

    /**
     * The static text gets this listener only when real lyric text is shown; the long press opens
     * the copy screen in mode 2 and returning true consumes it.
     */
    @Override
    public boolean onLongClick(View v) {
        lyricRootLayout.cancelPress();
        CopyLyricActivity.goTo(getActivity(),currentSong,2);
        return true;
    }
    /**
     * On becoming inactive, the follow status is checked again for network songs whose uploader id
     * is positive; checkFollowStatus itself does nothing when logged out.
     */
    @Override
    public void onInactive() {
        super.onInactive();
        if (currentSong !=null && !currentSong.isLocal() && !currentSong.isUGC()
                && !currentSong.isPostUGC() && currentSong.getUser()!=null && currentSong.getUser().getId()>0 ){
            checkFollowStatus(currentSong.getUser().getId());
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (lyricRootLayout!=null){
            lyricRootLayout.cancelPress();
        }
    }
    @Override
    public void onDestroy() {
        slideLyricView.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With true, the hide is posted to the handler, as onErrorResponse does; with false it happens
     * at once, as in showSlideLyric.
     */
    private void hideLoading(boolean bOnThread) {
        if (bOnThread) {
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
     * Everything runs in a posted runnable, so lyricState becomes stateLoading only when the
     * handler reaches it. It clears both lyric views and the poster images and hides every lyric
     * panel, leaving only the spinner.
     */
    private void showLoading() {
        KGLog.d(logTag, "showLoading:" + (currentSong != null ? currentSong.getName() : "null"));
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                lyricState = stateLoading;
                allLyricLayout.setVisibility(View.GONE);
                inspirationLayout.setVisibility(View.GONE);
                dyStateText.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                stateTv.setVisibility(View.GONE);
                if (singleLyricView != null) {
                    singleLyricView.release();
                }
                slideLyricView.release();
                stLyricTips.setVisibility(View.GONE);
                dyLyricLayout.setVisibility(View.GONE);
                posterAdapter.clearImages();
                if (singleLyricView != null) {
                    singleLyricView.setVisibility(View.GONE);
                }
                slideLyricView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Final step of a successful load. It marks both states as showing and reopens whichever of
     * the inspiration or lyric panel was last chosen. It then picks static text when
     * PlayerNetworkDialog.isAutoLyricEnabled returns true and timed lyrics otherwise. Finally,
     * setNoLyricText(true) may put in placeholder text, and updateProgress moves the lyric to the
     * player position.
     */
    private void showSlideLyric() {
        KGLog.d(logTag, "showSlideLyric:" + (currentSong != null ? currentSong.getName() : "null"));
        hideLoading(false);
        lyricState = stateShowing;
        lyricLoadState = stateShowing;
        if (inspirationShown) {
            inspirationLayout.setVisibility(View.VISIBLE);
        } else {
            allLyricLayout.setVisibility(View.VISIBLE);
        }
        dyStateText.setVisibility(View.GONE);
        stateTv.setVisibility(View.GONE);
        slideLyricView.setVisibility(View.VISIBLE);
        dyLyricLayout.setVisibility(View.VISIBLE);
        stLyricLayout.setVisibility(View.GONE);
        if (singleLyricView != null) {
            singleLyricView.setVisibility(View.VISIBLE);
        }
        stLyricTips.setVisibility(View.VISIBLE);
        if (PlayerNetworkDialog.isAutoLyricEnabled(getActivity())) {
            dyLyricLayout.setVisibility(View.GONE);
            stLyricLayout.setVisibility(View.VISIBLE);
        } else {
            dyLyricLayout.setVisibility(View.VISIBLE);
            stLyricLayout.setVisibility(View.GONE);
        }
        setNoLyricText(true);
        updateProgress();
    }

    private void showNetErrorTip() {
        showNetError("网络不好，点我重新查找");
    }

    /**
     * Does nothing once timed lyrics are loaded. When no static text exists (lastState idle or
     * no-lyric), the panels hide and stateTv offers a retry with the given tip or a default.
     * Otherwise the static lyrics stay readable and no retry text appears. The timed views, prompt
     * and spinner are hidden in both cases.
     */
    public void showNetError(final String tip) {
        KGLog.d(logTag, "showNetError ： " + (currentSong != null ? currentSong.getName() : "null"));
        if (!TextUtils.isEmpty(currentNetKey))
            return;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                firstLoad = false;
                lyricState = stateNetError;
                lyricLoadState = stateNetError;
                if (lastState == stateNoLyric || lastState == stateIdle) {
                    allLyricLayout.setVisibility(View.GONE);
                    inspirationLayout.setVisibility(View.GONE);
                    stateTv.setVisibility(View.VISIBLE);
                    stateTv.setText(TextUtils.isEmpty(tip) ? "网络不好，点我重新查找" : tip);
                } else {
                    if (inspirationShown) {
                        inspirationLayout.setVisibility(View.VISIBLE);
                    } else {
                        allLyricLayout.setVisibility(View.VISIBLE);
                    }
                    stateTv.setVisibility(View.GONE);
                    stLyricLayout.setVisibility(View.VISIBLE);
                }
                if (singleLyricView != null) {
                    singleLyricView.setVisibility(View.GONE);
                }
                slideLyricView.setVisibility(View.GONE);
                dyStateText.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                stLyricTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * No timed lyrics were found, so the pane falls back to the static layout. The scroll to the
     * top is posted to the layout's own queue, so it runs after this visibility change.
     */
    private void showNotLyric(String tips) {
        KGLog.d(logTag, "showNotLyric");
        KGLog.d(logTag, tips);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean show= firstLoad;
                firstLoad = false;
                lyricState = stateNoLyric;
                lyricLoadState = stateNoLyric;
                if (inspirationShown) {
                    inspirationLayout.setVisibility(View.VISIBLE);
                } else {
                    allLyricLayout.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                stateTv.setVisibility(View.GONE);
                if (singleLyricView != null) {
                    singleLyricView.setVisibility(View.GONE);
                }
                slideLyricView.setVisibility(View.GONE);
                stLyricLayout.setVisibility(View.VISIBLE);
                stLyricLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stLyricLayout.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                dyLyricLayout.setVisibility(View.GONE);
                dyStateText.setVisibility(View.GONE);
                stLyricTips.setVisibility(View.GONE);
                // A placeholder left by showLyrics is swapped for the shorter no-lyric text;
                // setNoLyricText(false) then sets that same text for system songs.
                if(stLyricView.getText().toString().equals("该歌手暂未上传静态歌词哦~")){
                    stLyricView.setText("暂无歌词");
                    lastState = stateNoLyric;
                }
                setNoLyricText(false);
                KGLog.d(logTag, "isShowInspiration:" + inspirationShown);
                KGLog.d(logTag, "lyricInspiration:" + (lyricRootLayout.getVisibility() == View.VISIBLE ? "VISIBLE" : lyricRootLayout.getVisibility() + ""));
                KGLog.d(logTag, "stlyricLayout:" + (stLyricLayout.getVisibility() == View.VISIBLE ? "VISIBLE" : stLyricLayout.getVisibility() + ""));
                KGLog.d(logTag, "stlyricView:" + (stLyricView.getVisibility() == View.VISIBLE ? "VISIBLE" : stLyricView.getVisibility() + ""));

            }
        });
    }

    /**
     * For system songs, the static text is replaced by a placeholder, one wording when timed
     * lyrics exist and another when they do not. lastState becomes stateNoLyric, so a later net
     * error shows the retry text.
     */
    private void setNoLyricText(boolean dyLyric) {
        if (currentSong!=null&&currentSong.isKugou()) {
            stLyricView.setText(dyLyric ? "该歌手暂未上传静态歌词哦~" : "暂无歌词");
            lastState = stateNoLyric;
        }
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. A SongTextPair for the
     * current song refreshes posters, inspiration and static text at once. A timed-lyric load is
     * queued only if the song is current, its lyrics are not loaded and the pane is not loading;
     * it reuses message 15 with the 500 ms delay, and arg1 2 tags this origin.
     */
    public void onEventMainThread(SongTextPair st) {
        if (st.song.equalsKey(currentSong)) {
            showLyrics(st.song);
        } else {
            KGLog.d(logTag, "onEventMainThread initSongToView");
        }
        KGLog.d(logTag, "onEventMainThread:" + st.text);
        if (!TextUtils.isEmpty(currentNetKey) &&
                !TextUtils.isEmpty(st.song.getNetKey())
                && currentNetKey.equals(st.song.getNetKey())) {
            KGLog.d(logTag, "歌词已经设置了");
            return;
        }
        if (lyricState == stateLoading) {
            KGLog.d(logTag, "歌词正在请求");
            return;
        }
        if (currentSong == null) {
            KGLog.d(logTag, "Lric 当前歌曲为空，不作处理");
            return;
        }
        //防止当前正在播放的歌跟网络返回的歌曲歌词有差异
        if (!currentSong.equalsKey(st.song)) {
            KGLog.d(logTag, "Lric 当前歌曲为不等于响应歌曲");
            return;
        }
        getHandler().removeMessages(15);
        Message msg = getHandler().obtainMessage(15);
        msg.obj = st.song;
        msg.arg1 = 2;
        getHandler().sendMessageDelayed(msg, 500);

    }

    /**
     * Handles a downloaded lyric file for the current song. The file is moved into lyricDir as
     * <hash>.krc, keeping the old path if renameTo fails. It is handed to both views with its
     * delay, and timed lyrics are then forced over static ones. The lyric is saved to LyricCache
     * for every non-null pair, whether current or not.
     */
    public void onEventMainThread(SongLyricPair songLyricPair) {
        if (songLyricPair != null) {

            if (currentSong != null) {
                if (songLyricPair.song.getNetKey().equals(currentSong.getNetKey())) {
                    if (new File(songLyricPair.lyric.getFilePath()).isFile()) {

                        String path = LyricStore.lyricDir + File.separator + songLyricPair.song.getHash() + ".krc";
                        File file = new File(path);

                        if (new File(songLyricPair.lyric.getFilePath()).renameTo(file)) {
                            songLyricPair.lyric.setFilePath(file.getAbsolutePath());
                        }
                        //动态歌词的底层,控制歌词的进度
                        slideLyricView.setLyricDataPath(songLyricPair.lyric.getFilePath());
                        slideLyricView.setDelay(songLyricPair.lyric.getDelay());
                        if (singleLyricView != null) {
                            singleLyricView.setLyricDataPath(songLyricPair.lyric.getFilePath());
                            singleLyricView.setDelay(songLyricPair.lyric.getDelay());
                        }
                        showSlideLyric();
                        if(stLyricLayout.getVisibility()==View.VISIBLE){
                            stLyricLayout.setVisibility(View.GONE);
                            dyLyricLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            LyricCache.saveLyric(getActivity(), songLyricPair.lyric);
        }
    }

    private void showLyrics(Song song) {
        // Posters come as a JSON array string; strings of 4 characters or fewer count as none.
        // Each entry becomes an image URL, and an empty array or bad JSON hides the list and
        // clears the images.
        if (song!=null&&song.getPoster()!=null&&song.getPoster().length()>4){
            try {
                JSONArray array = new JSONArray(song.getPoster());
                ArrayList<String> arrays = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    arrays.add(array.optString(i));
                }
                if (arrays.size()>0){
                    posterAdapter.setImageUrls(arrays);
                    posterRecycler.setVisibility(View.VISIBLE);
                    posterRecycler.stopNestedScroll();
                }else {
                    posterRecycler.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                posterAdapter.clearImages();
                posterRecycler.setVisibility(View.GONE);
            }
        } else {
            posterAdapter.clearImages();
            posterRecycler.setVisibility(View.GONE);
        }
        // Inspiration counts only when the trimmed word text is non-empty; updateInspiration then
        // sets the icon, and a song without it also clears inspirationShown so the lyric panel
        // reopens next time.
        boolean inspiration=false;
        if (!TextUtils.isEmpty(song.getWord())) {
            String word = song.getWord().trim();
            SpannableString source = SpannableString.valueOf(ToolUtils.formatHtmlUrl(ToolUtils.splitAndFilterString(word), getActivity()));
                if (!TextUtils.isEmpty(word)) {
                    inspiration = true;
                    KGLinkify.addLinks(source, Linkify.WEB_URLS);
                    inspirationView.setText(source);
                    inspirationView.setVisibility(View.VISIBLE);
            }
        } else {
            inspirationView.setVisibility(View.GONE);
        }
        updateInspiration(song, inspiration);
        if (!inspiration) {
            inspirationShown = false;
        }
        // Static text first parses the lyric as timed word data and joins each line's word pieces,
        // one line per row: pieces {"Hel","lo"} and {"World"} give "Hello\nWorld\n". If no words
        // result, the raw text is formatted instead. An empty result, or no lyrics at all, leaves
        // a placeholder, removes long-press copy and sets lastState to stateNoLyric.
        if (!TextUtils.isEmpty(song.getLyrics())) {
            LyricInfo lyricInfo = new WordLyricLoader().loadBytes(ToolUtils.StrReplace(song.getLyrics()).getBytes());
            if (lyricInfo != null && lyricInfo.lyricData != null && lyricInfo.lyricData.getWords() != null && lyricInfo.lyricData.getWords().length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < lyricInfo.lyricData.getWords().length; i++) {
                    String[] s = lyricInfo.lyricData.getWords()[i];
                    for (int j = 0; j < s.length; j++) {
                        stringBuilder.append(s[j]);
                    }
                    stringBuilder.append("\n");
                }
                stLyricView.setText(stringBuilder);
                // stateShowing here tells showNetError that readable static text exists.
                lastState = stateShowing;
                KGLog.d(logTag, "stlyricView.setText11" + stringBuilder);


                stLyricView.setOnLongClickListener(this);
                stLyricLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stLyricLayout.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            } else {
                String lyrics = ToolUtils.StrReplace(ToolUtils.splitAndFilterString(ToolUtils.formatHtmlUrl(song.getLyrics(), getActivity()).toString()));
                if (!TextUtils.isEmpty(lyrics)) {
                    stLyricView.setOnLongClickListener(this);
                    CharSequence text = ToolUtils.convertNormalStringToSpannableString(getActivity(), lyrics.trim(), stLyricView.getLineHeight());
                    KGLog.d(logTag, "stlyricView.setText2222" + text);
                    stLyricView.setText(text);
                    lastState = stateShowing;
                    stLyricLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            stLyricLayout.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                } else {
                    stLyricView.setOnLongClickListener(null);
                    lastState = stateNoLyric;
                    stLyricView.setText("该歌手暂未上传静态歌词哦~");
                }
            }
        } else {
            stLyricView.setOnLongClickListener(null);
            stLyricView.setText("该歌手暂未上传静态歌词哦~");
            lastState = stateNoLyric;

        }


    }

    /**
     * With no song, the button is shown. System songs, local songs, unlock songs and the logged-in
     * user's own songs always hide it. Otherwise only the current song changes it, hidden when
     * followed and shown when not, so a late reply for an earlier song is ignored.
     */
    public void updateFollowButton(Song song, boolean isFollow) {
        //隐藏 关注 功能的情况OR
        if (song==null) {
            followButton.setVisibility(View.VISIBLE);
            return;
        }
        if (song.isKugou()||song.isLocal()) { //系统歌曲和本地歌曲都 不显示
            followButton.setVisibility(View.GONE);
            return;
        } else if (song.unlock) {
            followButton.setVisibility(View.GONE);
            return;
        } else if (MyApplication.getMyApplication().isLogin && song.getUser() != null
                && song.getUser().getId() == UserApi.getUserId()) {
            followButton.setVisibility(View.GONE);
            return;
        }
        //更新 关注 UI
        if (song.equalsKey(currentSong)) {
            if (isFollow){
                followButton.setVisibility(View.GONE);
            }else {
                followButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the current song changes anything. Gaining inspiration while isInspiration was false
     * sets the plain icon; keeping it makes the icon follow the visible panel. Without inspiration
     * the greyed icon is set and the lyric panel forced back, except while loading, when only the
     * flag is stored so the spinner stays.
     */
    public void updateInspiration(Song song, boolean Ins) {
        if (song.equalsKey(currentSong)) {
            if (!isInspiration && Ins) {
                inspirationButton.setImageResource(R.drawable.play_lyric_looklinggan);
            } else {
                if (Ins) {
                    if (allLyricLayout.getVisibility() == View.VISIBLE) {
                        inspirationButton.setImageResource(R.drawable.play_lyric_looklinggan);
                    } else if (inspirationLayout.getVisibility() == View.VISIBLE) {
                        inspirationButton.setImageResource(R.drawable.play_lyric_look);
                    }
                } else {
                    inspirationButton.setImageResource(R.drawable.play_lyric_looklinggan_mohu_h);
                    if (lyricState == stateLoading) {
                        isInspiration = Ins;
                        return;
                    } else {
                        allLyricLayout.setVisibility(View.VISIBLE);
                        inspirationLayout.setVisibility(View.GONE);
                    }

                }
            }
            isInspiration = Ins;
            KGLog.d(logTag, "isInspiration:" + isInspiration + "    Ins:" + Ins);
        }
    }

    /**
     * Built once and reused. The show set squeezes the view horizontally from full width to 0
     * about its centre while fading to 0.3, and the hide set grows it back from 0 to full width
     * while fading in, each over 500 ms.
     */
    private void initAnimations(){
        if (showAnimation ==null){
            showAnimation =new AnimationSet(false);
            ScaleAnimation show=new ScaleAnimation(1.f,0.0f,1.f,1.f,
                    Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);
            showAnimation.addAnimation(show);
            AlphaAnimation alpha =new AlphaAnimation(1.0f,0.3f);
            showAnimation.addAnimation(alpha);
            showAnimation.setDuration(500);
        }
        if (hideAnimation ==null){
            hideAnimation=new AnimationSet(false);
            ScaleAnimation hide=new ScaleAnimation(0f,1.f,1.f,1.f,
                    Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);
            hideAnimation.addAnimation(hide);
            AlphaAnimation alpha =new AlphaAnimation(0.3f,1.0f);
            hideAnimation.addAnimation(alpha);
            hideAnimation.setDuration(500);
        }

    }
    /**
     * The root layout collapses first; when that ends, the panels swap visibility and showView
     * grows back. The listener is replaced on every call because showAnimation is shared, so only
     * the latest pair gets swapped.
     */
    private void switchViews(final View showView,final  View hideView){
        lyricRootLayout.clearAnimation();
        showView.clearAnimation();
        initAnimations();
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showView.setVisibility(View.VISIBLE);
                hideView.setVisibility(View.GONE);
                showView.startAnimation(hideAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lyricRootLayout.startAnimation(showAnimation);
    }
    /**
     * Fades showView in and hideView out over 1000 ms. showView is made visible when its fade
     * starts and hideView gone when its fade ends; isAnimating is set by both starts and cleared
     * by both ends, blocking new toggles in between.
     */
    private void crossFade(final View showView,final View hideView){
        if (isAnimating){
            return;
        }
        showView.clearAnimation();
        hideView.clearAnimation();
        AlphaAnimation show=new AlphaAnimation(0.0f,1.f);
        show.setDuration(1000);
        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showView.setVisibility(View.VISIBLE);
                isAnimating=true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showView.startAnimation(show);
        AlphaAnimation hide=new AlphaAnimation(1.0f,0.f);
        hide.setDuration(1000);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating=true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideView.setVisibility(View.GONE);
                isAnimating=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideView.startAnimation(hide);
    }

    /**
     * Switches to static lyrics without animation and without checking lyricState.
     */
    public void setCurrentStLyric() {
        KGLog.d("setCurrentStLyric", (allLyricLayout.getVisibility() == View.VISIBLE) + "");
        KGLog.d("setCurrentStLyric", (stLyricLayout.getVisibility() != View.VISIBLE) + "");
        if (stLyricLayout.getVisibility() != View.VISIBLE) {
            dyLyricLayout.setVisibility(View.GONE);
            stLyricLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logged-out users are sent to login instead; the reply to the request arrives in
     * onResponseJson as task 4104.
     */
    public void followUser(int id) {
        if (!MyApplication.getMyApplication().isLogin) {
            ((SingBaseCompatActivity) getActivity()).toLogin();
            return;
        }
        MusicPlayer.getInstance().followUser(this, 4104, UserApi.getLoginSign(getActivity()), id, tag);
    }

    /**
     * Skipped when logged out; the reply arrives as task 4105 and ends in callback 8208.
     */
    public void checkFollowStatus(int id) {
        if (MyApplication.getMyApplication().isLogin) {
            MusicPlayer.getInstance().checkFollow(this, 4105, UserApi.getLoginSign(getActivity()), String.valueOf(id), tag);
        }
    }
    /**
     * Player hooks drive the trial rotation. Showing, and progress while playing, start it, though
     * it only runs while the trial layout is visible. Error, hide, release, song change and
     * completion stop it and save its position.
     */
    @Override
    public void onShow() {
        super.onShow();
        startRotate();
    }

    @Override
    public void onError() {
        super.onError();
        stopRotate();
    }

    @Override
    public void onHide() {
        super.onHide();
        stopRotate();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        stopRotate();
    }

    @Override
    public void onSongChanged() {
        super.onSongChanged();
        stopRotate();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        stopRotate();
    }

    @Override
    public void onProgress() {
        super.onProgress();
        if (PlayerController.isPlaying()) {
            startRotate();
        }
    }

    /**
     * Ignores results for any song other than currentSong by net key. It records the key so
     * searchLyric and showNetError treat lyrics as loaded, gives both views the data and delay,
     * and posts showSlideLyric to the handler.
     */
    public void onLyricLoaded(Song song, long delay, LyricInfo info) {
        if (song == null||currentSong ==null||!song.getNetKey().equals(currentSong.getNetKey()))
            return;

        firstLoad = false;
        currentNetKey = song.getNetKey();
        if (singleLyricView != null) {
            singleLyricView.setDelay(delay);
            singleLyricView.setLyricData(info.lyricData);
        }
        slideLyricView.setDelay(delay);
        slideLyricView.setLyricData(info.lyricData);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                showSlideLyric();
            }
        });
    }

    /**
     * Only a failure for the current song reaches onErrorResponse, with the task id it came with;
     * any other is just logged.
     */
    public void onLyricError(Song song, VolleyError error, int taskId) {
        if (song !=null&&currentSong !=null&&song.getNetKey().equals(currentSong.getNetKey())){
            onErrorResponse(error, taskId);
        }else if(song !=null){
            KGLog.d(logTag, "onResultLyricError 不是自己:" + song.getName());
        }else {
            KGLog.d(logTag, "onResultLyricError is null");
        }
    }
    /**
     * Only a not-found result for the current song switches the pane to the no-lyric layout.
     */
    public void onLyricNotFound(Song song, String msg) {
        if (song !=null&&currentSong !=null&&song.getNetKey().equals(currentSong.getNetKey())){
            showNotLyric(msg);
        }else if (song !=null){
            KGLog.d(logTag, "onResultLyricNotFount 不是自己:" + song.getName());
        }else {
            KGLog.d(logTag, "onResultLyricNotFount is null");
        }    }


    private void hideStateText() {
        if (stateTv != null) {
            stateTv.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the trial layout is visible. The animator, created once, turns the photo
     * from 0 to 360 degrees every 5000 ms, linearly and endlessly (repeat count -1). After start,
     * setCurrentPlayTime jumps to the saved time, so a saved 1250 ms resumes at 90 degrees.
     */
    private void startRotate() {
        if (unlockPlayerLayout.getVisibility() == View.VISIBLE) {
            if (rotateAnimator==null){
                rotateAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(unlockPhoto, "rotation", new float[]{0.0F, 360.0F});
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setDuration(5000L);
                rotateAnimator.setRepeatCount(-1);
            }
            rotateAnimator.start();
            rotateAnimator.setCurrentPlayTime(savedRotation);
            if (isRotating){
                animationView.resumeAnimation();
            }else {
                animationView.playAnimation();
                isRotating=true;
            }
        }
    }

    /**
     * The play time is read before cancel so the next start can continue from it; the Lottie
     * animation is paused rather than stopped, so startRotate can resume it.
     */
    private void stopRotate() {
        if (rotateAnimator != null) {
            savedRotation = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();
        }
        animationView.pauseAnimation();
    }
}
