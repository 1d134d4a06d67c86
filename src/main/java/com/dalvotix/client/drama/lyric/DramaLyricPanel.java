/*
 * Runs the lyric page of the player, which has three content panels inside one root layout:
 * rolling timed lyrics (slideLyricView), a static text lyric (stlyricLayout) and an "inspiration"
 * panel of poster images and text. It also has a toggle button, a loading spinner and an error
 * view. Lyric load results arrive through the LyricLoadTask callbacks and a background lyric
 * event; they go to bindSongInfo, which fills the panels and calls updateTabs. updateTabs records
 * on each panel, as a view tag, whether it has content, and picks the visible panel. The click
 * handlers later read those tags to decide which switches are allowed, using crossFade between the
 * two lyric panels and switchPanels between lyrics and inspiration. resetLyricState runs on every
 * song change to put the tags back to the pending value and show the spinner before the next
 * result arrives.
 */
package com.dalvotix.client.drama.lyric;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.nineoldandroids.view.ViewHelper;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.loader.KrcLoader;
import com.zaltatro.framework.lyric.loader.LrcLoader;
import com.dalvotix.client.R;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.drama.DramaPlayerActivity;
import com.dalvotix.client.drama.comment.LyricSettingDialog;
import com.dalvotix.client.drama.widget.DramaLyricView;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.newplay.widget.LyricRootLayout;
import com.dalvotix.client.play.LyricStore;
import com.dalvotix.client.play.SongLyricPair;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.adapter.PosterAdapter;
import com.dalvotix.client.play.comment.SongInfoRequest;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.play.ui.CopyLyricActivity;
import com.dalvotix.client.play.ui.controls.PlayerNetworkDialog;
import com.dalvotix.client.play.widget.WordLyricLoader;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.KGLinkify;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CommentTextView;
import com.dalvotix.client.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DramaLyricPanel extends SongPlaybackDelegate implements ViewPager.OnPageChangeListener,LyricLoadTask.LyricCallback{

    //视图 tag 状态标记
    private static final int STLYRIC_STATE_LYRIC = 1;
    /**
     * The panel tags hold 1 while a result is pending (set by resetLyricState), 2 once updateTabs
     * finds content for that panel, and 3 when it finds none; the click handlers compare against
     * these values.
     */
    private static final int STLYRIC_STATE_LYRIC_LIST = 2;
    private static final int STLYRIC_STATE_NOT_LYRIC = 3;
    /**
     * These two values are tags on inspirationTv only: 5 means lyrics are showing and the button
     * offers inspiration, 4 means inspiration is showing and the button offers lyrics.
     */
    private static final int STLYRIC_TYPE_LYRIC = 4;
    private static final int STLYRIC_TYPE_INSPIRATION = 5;

    private HackyViewPager viewPager;

    private LyricRootLayout lyricRootLayout;
    private RelativeLayout allLyricLayout;
    private NestedScrollView stlyricLayout;
    private TextView stlyricTips;
    private CommentTextView stlyricView;
    private DramaLyricView slideLyricView;

    private NestedScrollView inspirationLayout;
    private TextView titleTv;

    private RecyclerView posterRecycler;
    private PosterAdapter posterAdapter;

    private CommentTextView inspirationView;
    private TextView inspirationTv;

    private TextView stateTv;
    private View loadingRoot;
    private TextView errorTv;
    /**
     * Set true when either crossFade animation starts and false when either one ends; crossFade
     * and the inspiration button ignore clicks while it is true.
     */
    private boolean animating = false;

    @Override
    protected BaseLogic createModel() {
        return createLyricPresenter();
    }

    @Override
    public void onResultLyricError(Object song, VolleyError type, int data) {
        onLyricError((Song) song,type,data);
    }

    @Override
    public void onResultLyricNotFount(Object song, String data) {
        onLyricNotFound((Song) song,data);
    }

    @Override
    public void onResultLyricSuccess(Object song, long delay, LyricInfo lyricInfo) {
        onLyricLoaded((Song) song, delay,lyricInfo);
    }

    private LyricSettingDialog dramaDialog;
    private View lyricSeekLayout;

    public DramaLyricPanel(SingBaseDelegateActivity activity) {
        super(activity);
    }

    @Override
    public void onSongSet(Song song) {
        updateDramaButton(song);

        //切换到剧集后，移除dialog
        if(song.isDrama()) {
            if (dramaDialog != null && dramaDialog.isShowing()) {
                dramaDialog.cancel();
            }
        }
    }

    @Override
    public void onEvent(LogicResult result) {
        // Falls back to a built-in "network is poor, tap to retry" text when the result has no
        // message; errorTv's click handler performs that retry.
        errorTv.setText(!TextUtils.isEmpty(result.getMessage()) ? result.getMessage() : "网络不好，点我重新查找");
        errorTv.setVisibility(View.VISIBLE);
        allLyricLayout.setVisibility(View.GONE);
        inspirationLayout.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSongChanged(Song song) {
        // Clears the tags and visibility left by the previous song before the new song's lyric
        // result can arrive.
        resetLyricState();
        updateDramaButton(song);
    }


    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void initView(View rootView) {
        viewPager = (HackyViewPager)rootView.findViewById(R.id.viewPager);
        lyricRootLayout = (LyricRootLayout) rootView.findViewById(R.id.lyricInspiration);

        allLyricLayout = (RelativeLayout) lyricRootLayout.findViewById(R.id.allLyricLayout);
        slideLyricView = (DramaLyricView) lyricRootLayout.findViewById(R.id.slideLyricView);
        stlyricLayout = (NestedScrollView) lyricRootLayout.findViewById(R.id.stlyricLayout);
        stlyricTips = (TextView) lyricRootLayout.findViewById(R.id.stlyricTips);
        stlyricView = (CommentTextView) lyricRootLayout.findViewById(R.id.stlyricView);
        inspirationLayout = (NestedScrollView) lyricRootLayout.findViewById(R.id.inspirationLayout);

        titleTv = (TextView) lyricRootLayout.findViewById(R.id.tvTitle);
        posterRecycler = (RecyclerView) lyricRootLayout.findViewById(R.id.posterRecycler);

        inspirationView = (CommentTextView) lyricRootLayout.findViewById(R.id.inspirationView);

        stateTv = (TextView) lyricRootLayout.findViewById(R.id.stateTv);
        errorTv = (TextView) lyricRootLayout.findViewById(R.id.errorTv);
        inspirationTv = (TextView)rootView.findViewById(R.id.inspirationTv);

        loadingRoot = lyricRootLayout.findViewById(R.id.loading_root);

        lyricSeekLayout = rootView.findViewById(R.id.lyricSeekLayout);
        // slideLyricView is given the seek bar layout to drive; resetLyricState and the panel
        // switches hide lyricSeekLayout.
        slideLyricView.bindSeekView(lyricSeekLayout);

    }

    @Override
    protected void initData() {
         // Registers the rolling lyric view with the lyric manager, which receives the updateLyric
         // and updateProgress calls made elsewhere in this class.
         getLyricManager2().addView(slideLyricView);
        posterAdapter = new PosterAdapter(getActivity(), activity);
        posterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        posterRecycler.setAdapter(posterAdapter);

        stlyricLayout.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) loadingRoot.findViewById(R.id.xlistview_footer_progressbar);
        if (progressBar.getIndeterminateDrawable() != null) {
            // mutate() gives this ProgressBar its own drawable copy, so the skin colour filter
            // does not tint other views that share the same drawable state.
            Drawable mIndeterminateDrawable = progressBar.getIndeterminateDrawable().mutate();
            mIndeterminateDrawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c37), PorterDuff.Mode.SRC_IN));
            progressBar.setIndeterminateDrawable(mIndeterminateDrawable);
        }


        // The lyric text size preference defaults to 16 dp. The static view gets 1.5 dp less,
        // converted to pixels and applied with COMPLEX_UNIT_PX; for example, 16 becomes 14.5 dp.
        // The rolling view gets the full 16 dp in pixels.
        int textSize = ToolUtils.getPrefValue("LoginPref", getActivity(),TextSizeDialog.lyricTextSizeKey, 16);
        stlyricView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(getActivity(), textSize - 1.5f));
        slideLyricView.setTextSize(DisplayUtil.dip2px(getActivity(), textSize));

    }

    /**
     * Returns the panel to the loading state: all three panel tags become 1 (pending), the content
     * and error views are hidden and the spinner is shown. The inspirationTv tag is left alone, so
     * a reader's choice of inspiration carries over to the next song in updateTabs.
     */
    public void resetLyricState() {
        getLyricManager2().releaseViews();
        allLyricLayout.setVisibility(View.GONE);
        inspirationLayout.setVisibility(View.GONE);
        slideLyricView.setTag(STLYRIC_STATE_LYRIC);
        stlyricLayout.setTag(STLYRIC_STATE_LYRIC);
        inspirationLayout.setTag(STLYRIC_STATE_LYRIC);
        errorTv.setVisibility(View.GONE);
        loadingRoot.setVisibility(View.VISIBLE);
        lyricSeekLayout.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingRoot.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        viewPager.addOnPageChangeListener(this);
        inspirationTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The click is reported before the animating check, so it is counted even when the
                // switch is ignored.
                SongUmsReporter.reportSongClick20222(song);
                if (animating) {
                    return;
                }
                // The lyrics/inspiration switch is only allowed when updateTabs marked inspiration
                // as available (tag 2).
                if (inspirationLayout.getTag() != null && ((int) inspirationLayout.getTag()) == STLYRIC_STATE_LYRIC_LIST) {
                    // When both the rolling and static panels are tagged 3 (no content), there is
                    // nothing to switch back to, so a "no lyrics yet" toast is shown instead.
                    if (slideLyricView.getTag() != null && ((int) slideLyricView.getTag()) == STLYRIC_STATE_NOT_LYRIC && stlyricLayout.getTag() != null && ((int) stlyricLayout.getTag()) == STLYRIC_STATE_NOT_LYRIC) {
                        showToast("该歌曲暂时没有歌词哦");
                    } else {
                        // A tag other than 5 (that is, 4) means inspiration is showing, so this
                        // branch brings the lyric layout back and relabels the button "view
                        // inspiration". A null tag falls to the else branch and shows inspiration.
                        if (inspirationTv.getTag() != null && ((int) inspirationTv.getTag()) != STLYRIC_TYPE_INSPIRATION) {
                            inspirationTv.setTag(STLYRIC_TYPE_INSPIRATION);
                            switchPanels(allLyricLayout, inspirationLayout);
                            inspirationTv.setText("看灵感");
                            lyricSeekLayout.setVisibility(View.GONE);
                        } else {
                            inspirationTv.setTag(STLYRIC_TYPE_LYRIC);
                            switchPanels(inspirationLayout, allLyricLayout);
                            inspirationTv.setText("看歌词");
                            lyricSeekLayout.setVisibility(View.GONE);
                        }
                    } 
                } else {
                    // A tag of 1 (still pending) falls through silently; only a confirmed 3 gives
                    // the "no inspiration yet" toast.
                    if (inspirationLayout.getTag() != null && ((int) inspirationLayout.getTag()) == STLYRIC_STATE_NOT_LYRIC) {
                        showToast("该歌曲暂时没有灵感哦");
                    }
                }

               
            }
        });
        lyricRootLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Taps do nothing while inspiration is visible; otherwise a tap flips between
                // rolling and static lyrics, but only when the panel being switched to is tagged
                // 2.
                if (inspirationLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                SongUmsReporter.reportSongClick20241(song);
                if (slideLyricView.getVisibility() == View.VISIBLE) {
                    if (stlyricLayout.getTag() != null && ((int) stlyricLayout.getTag()) == STLYRIC_STATE_LYRIC_LIST) {
                        // crossFade takes the view to show first, so this fades the static lyric
                        // in and the rolling lyric out.
                        crossFade(stlyricLayout, slideLyricView);
                        lyricSeekLayout.setVisibility(View.GONE);
                    }
                } else if (stlyricLayout.getVisibility() == View.VISIBLE) {
                    if (slideLyricView.getTag() != null && ((int) slideLyricView.getTag()) == STLYRIC_STATE_LYRIC_LIST) {
                        crossFade(slideLyricView, stlyricLayout);
                    }
                }
            }
        });
        errorTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The retry uses the song currently held by the player, not this panel's song
                // field, and is only possible from DramaPlayerActivity. It puts the panel back
                // into its loading state after asking for the song info again.
                Song song = PlayerController.fetchCurrentSong();
                if (song != null) {
                    if (!ToolUtils.checkNetwork(activity)) {
                        showToast(R.string.http_net_unavailable);
                        return;
                    }
                    if (activity instanceof DramaPlayerActivity) {
                        ((DramaPlayerActivity) activity).getSongInfo(song);
                        resetLyricState();
                    }
                }
            }
        });
        lyricRootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyLyric();
                return true;
            }
        });
        // While inspiration is visible, every touch reaching the root layout is forwarded to the
        // inspiration scroll view and consumed (true), so it scrolls even though the root layout
        // sits over it. Exceptions from that dispatch are printed and swallowed.
        lyricRootLayout.setDispatchTouchListener(new LyricRootLayout.DispatchTouchListener() {
            @Override
            public boolean onDispatchTouch(MotionEvent event) {
                if (inspirationLayout.getVisibility() == View.VISIBLE) {
                    try {
                        inspirationLayout.dispatchTouchEvent(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        
        slideLyricView.setChangeListener(new DramaLyricView.ChangeListener() {
            @Override
            public void onSeek(int time) {
                // The seek position chosen in the rolling lyric view goes out as arg1 of a result
                // posted with id 19.
                LogicResult result = new LogicResult();
                result.setArg1(time);
                postResult(result, 19);
            }
        });
    }

    /**
     * Opens CopyLyricActivity with mode 1 when the rolling lyric is visible and mode 2 when the
     * static lyric is visible. Nothing happens when inspiration is showing or no lyric panel is
     * visible.
     */
    private void copyLyric() {
        if (inspirationLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (allLyricLayout.getVisibility()==View.VISIBLE) {
            if (slideLyricView.getVisibility()==View.VISIBLE) {
                if(song!=null){
                    CopyLyricActivity.goTo(getActivity(), song, 1);
                }
            } else if (stlyricLayout.getVisibility() == View.VISIBLE) { 
                if(song!=null) {
                    CopyLyricActivity.goTo(getActivity(), song, 2);
                }
            }
        }
    }

    /**
     * onResultLyricSuccess passes its delay argument here as netKey. It goes into the same first
     * slot of updateLyric that onEventBackgroundThread fills with the lyric's delay.
     */
    public void onLyricLoaded(Song song, long netKey, LyricInfo result) {
        getLyricManager2().updateLyric(netKey,result.lyricData);

        LyricManager.getInstance().refreshAll();//滚动音频歌词
        bindSongInfo(song, result);
        hideLoading();

    }

    /**
     * A failed or missing lyric still binds posters, inspiration and static lyrics; the null
     * LyricInfo makes updateTabs tag the rolling panel 3.
     */
    public void onLyricError(Song song, VolleyError type, int errorCode) {
        bindSongInfo(song, null);
        hideLoading();
    }

    public void onLyricNotFound(Song song, String msg) {
        bindSongInfo(song, null);
        hideLoading();
    }




    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position plus offset is the pager's fractional page: 0.25 of the way from page 0 to page
        // 1 gives alpha 0.75, and page 1 or beyond keeps the content fully transparent.
        float act = position + positionOffset;
        if (act < 1) {
            setContentAlpha(1-act);
        } else {
            setContentAlpha(0f);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onLogicCallback(LogicResult result, int taskId) {

    }

    protected  SongInfoRequest createLyricPresenter(){
        return null;
    }

    @Override
    public void onResult(LogicResult result, int taskId) {
        super.onResult(result, taskId);
        switch (taskId) {
            // Task 2 passes arg1 to the lyric manager's updateProgress, which the lyric views
            // registered with that manager follow.
            case 2:
                if (result != null) {
                    int arg1 = result.getArg1();
                    int arg2 = result.getArg2();
                    getLyricManager2().updateProgress(arg1);
                }
                break;
            case 6://显示设置
                // Task 6 opens the lyric settings dialog, but never for a missing or drama song.
                // The dialog is created once with both lyric views and reused, with its song
                // refreshed on each show.
                if (song == null) {
                    return;
                }
                if(song.isDrama()){
                    return;
                }
                if (dramaDialog == null) {
                    dramaDialog = new LyricSettingDialog(activity, slideLyricView,stlyricView);
                }
                dramaDialog.setSong(song);
                dramaDialog.show();
                break;
            case 10:
                // Task 10 resets the panel like a song change but leaves the spinner hidden.
                resetLyricState();
                loadingRoot.setVisibility(View.GONE);
                break;
        }
    }

    public void setContentAlpha(float alpha) {
        // Fades the lyric root, the toggle button and the seek bar together; onPageScrolled is the
        // caller.
        ViewHelper.setAlpha(lyricRootLayout, alpha);
        ViewHelper.setAlpha(inspirationTv, alpha);
        ViewHelper.setAlpha(lyricSeekLayout,alpha);
    }

    private void bindSongInfo(Song song, LyricInfo lyricInfo) {
        // A poster string is only parsed when it is longer than 4 characters, so "[]" is skipped
        // while ["a"], 5 characters, is read as a JSON array of image URLs. Parse errors clear the
        // images and hide the list.
        if (song != null && song.getPoster() != null && song.getPoster().length() > 4) {
            try {
                JSONArray jsonArray = new JSONArray(song.getPoster());
                ArrayList<String> datas = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    datas.add(jsonArray.optString(i));
                }
                if (datas.size() > 0) {
                    posterAdapter.setImageUrls(datas);
                    posterRecycler.setVisibility(View.VISIBLE);
                    posterRecycler.stopNestedScroll();
                } else {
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

        //显示灵感
        if (!TextUtils.isEmpty(song.getWord())) {
            String words = song.getWord().trim();
            SpannableString spanableInfo = SpannableString
                    .valueOf(ToolUtils.formatHtmlUrl(ToolUtils.splitAndFilterString(words), getActivity()));
            if(!TextUtils.isEmpty(words)) {
                KGLinkify.addLinks(spanableInfo, Linkify.WEB_URLS);
                inspirationView.setText(spanableInfo);
                inspirationView.setVisibility(View.VISIBLE);
            }
        } else {
            inspirationView.setVisibility(View.GONE);
        }

        // Without static lyric text, the view shows a placeholder instead, and its long-click
        // listener is removed.
        if (!TextUtils.isEmpty(song.getLyrics())) {
            showLyricText(song);
        } else {
            stlyricView.setOnLongClickListener(null);
            stlyricView.setText("该歌手暂未上传静态歌词哦~");
        }

        // updateTabs runs last so that it decides visibility after every panel has its content.
        updateTabs(song, lyricInfo);
    }

    private void showLyricText(Song song) {

        if(!TextUtils.isEmpty(song.getLyrics())) {

            // The static lyric is first parsed as word-timed lyric data. Each line's word
            // fragments are joined and ended with a newline, so [["Hel","lo"],["wor","ld"]]
            // becomes "Hello\nworld\n".
            WordLyricLoader loader = new WordLyricLoader();
            LyricInfo info = loader.loadBytes(ToolUtils.StrReplace(song.getLyrics()).getBytes());
            if (info != null && info.lyricData != null && info.lyricData.getWords() != null && info.lyricData.getWords().length > 0) {
                StringBuilder completeStr = new StringBuilder();
                for (int i = 0; i < info.lyricData.getWords().length; i++) {
                    String[] array = info.lyricData.getWords()[i];
                    for (int j = 0; j < array.length; j++) {
                        completeStr.append(array[j]);
                    }
                    completeStr.append("\n");
                }
                stlyricView.setText(completeStr);
                KGLog.d(tag, "stlyricView.setText11" + completeStr);
                // Posted so that the scroll to the top runs after the new text has been laid out;
                // otherwise it would act on the old content height.
                stlyricLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stlyricLayout.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            } else {
                // If word parsing yields nothing, the raw text is formatted, filtered and
                // converted to a spannable at the view's line height. Only when that is empty too
                // does the placeholder appear.
                String lyricData = ToolUtils.formatHtmlUrl(song.getLyrics(), getActivity()).toString();
                lyricData = ToolUtils.StrReplace(ToolUtils.splitAndFilterString(lyricData));
                if (!TextUtils.isEmpty(lyricData)) {
                    CharSequence newContent = ToolUtils.convertNormalStringToSpannableString(getActivity(), lyricData.trim(), stlyricView.getLineHeight());
                    KGLog.d(tag, "stlyricView.setText2222" + newContent);
                    stlyricView.setText(newContent);
                    stlyricLayout.post(new Runnable() {//滚动到顶部
                        @Override
                        public void run() {
                            stlyricLayout.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });

                } else {
                    stlyricView.setOnLongClickListener(null);
                    stlyricView.setText("该歌手暂未上传静态歌词哦~");
                }
            }
        }
    }

    private void updateTabs(Song song, LyricInfo lyricInfo) {
        // When DramaPlayerActivity intercepts the song, nothing here changes, so the panel tags
        // keep the values resetLyricState gave them.
        if(activity instanceof DramaPlayerActivity && ((DramaPlayerActivity) activity).intercept(song)){
            return;
        }
        boolean siLyrics = lyricInfo != null && lyricInfo.lyricData != null;
        boolean isStaticLyric = !TextUtils.isEmpty(song.getLyrics());
        // Inspiration counts as available when the poster string passes the same length-over-4
        // test as bindSongInfo, or when the word text is non-empty.
        boolean isInspi = (song != null && song.getPoster() != null && song.getPoster().length() > 4)
                || !TextUtils.isEmpty(song.getWord());

        if (siLyrics) {
            slideLyricView.setTag(STLYRIC_STATE_LYRIC_LIST);
        } else {
            slideLyricView.setTag(STLYRIC_STATE_NOT_LYRIC);
        }

        if (isStaticLyric) {
            stlyricLayout.setTag(STLYRIC_STATE_LYRIC_LIST);
        } else {
            stlyricLayout.setTag(STLYRIC_STATE_NOT_LYRIC);
        }

        if (isInspi) {
            inspirationLayout.setTag(STLYRIC_STATE_LYRIC_LIST);
        } else {
            inspirationLayout.setTag(STLYRIC_STATE_NOT_LYRIC);
        }

        // When the auto-lyric setting is on, a static lyric takes priority over everything else
        // and is shown even if rolling lyrics also exist.
        if (isStaticLyric && PlayerNetworkDialog.isAutoLyricEnabled(getActivity())) {
            allLyricLayout.setVisibility(View.VISIBLE);
            inspirationTv.setTag(STLYRIC_TYPE_INSPIRATION);
            inspirationTv.setText("看灵感");
            slideLyricView.setVisibility(View.GONE);
            stlyricLayout.setVisibility(View.VISIBLE);
            inspirationLayout.setVisibility(View.GONE);
            stateTv.setVisibility(View.GONE);
        } else {
            // With no content of any kind, the lyric layout is shown with only stateTv visible.
            if (!siLyrics && !isStaticLyric && !isInspi) {

                inspirationTv.setText("看灵感");

                allLyricLayout.setVisibility(View.VISIBLE);
                stateTv.setVisibility(View.VISIBLE);
                stlyricLayout.setVisibility(View.GONE);
                slideLyricView.setVisibility(View.GONE);

            } else {
                stateTv.setVisibility(View.GONE);
                // A tag of 4 on inspirationTv means inspiration was last chosen. If inspiration
                // exists, it stays shown, while the hidden lyric layout is prepared with rolling
                // or static lyrics so that the toggle button can switch back to it.
                if (isInspi && inspirationTv.getTag() != null && ((int) inspirationTv.getTag()) == STLYRIC_TYPE_LYRIC) {
                    allLyricLayout.setVisibility(View.GONE);
                    inspirationLayout.setVisibility(View.VISIBLE);
                    inspirationTv.setText("看歌词");
                    if (siLyrics) {
                        slideLyricView.setVisibility(View.VISIBLE);
                        stlyricLayout.setVisibility(View.GONE);
                    } else if (isStaticLyric) {
                        slideLyricView.setVisibility(View.GONE);
                        stlyricLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Otherwise the order of preference is rolling lyrics, then static lyrics,
                    // then inspiration. The inspiration-only case sets tag 4 so the button offers
                    // lyrics.
                    if (siLyrics) {
                        allLyricLayout.setVisibility(View.VISIBLE);
                        inspirationTv.setText("看灵感");
                        slideLyricView.setVisibility(View.VISIBLE);
                        stlyricLayout.setVisibility(View.GONE);
                        inspirationLayout.setVisibility(View.GONE);
                    } else if (isStaticLyric) {
                        allLyricLayout.setVisibility(View.VISIBLE);
                        inspirationTv.setText("看灵感");
                        slideLyricView.setVisibility(View.GONE);
                        stlyricLayout.setVisibility(View.VISIBLE);
                        inspirationLayout.setVisibility(View.GONE);
                    } else if (isInspi) {
                        allLyricLayout.setVisibility(View.GONE);
                        inspirationLayout.setVisibility(View.VISIBLE);
                        inspirationTv.setTag(STLYRIC_TYPE_LYRIC);
                        inspirationTv.setText("看歌词");
                    }
                }
            }
        }
    }

    /**
     * Fades showView in and hideView out over 1000 ms each. showView becomes visible when its
     * animation starts and hideView is set GONE only when its animation ends, so both are on
     * screen during the fade.
     */
    private void crossFade(final View showView, final View hideView) {
        if (animating) {
            return;
        }
        showView.clearAnimation();
        hideView.clearAnimation();

        AlphaAnimation anim1 = new AlphaAnimation(0, 1);
        anim1.setDuration(1000);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                showView.setVisibility(View.VISIBLE);
                animating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        showView.startAnimation(anim1);
        AlphaAnimation anim2 = new AlphaAnimation(1, 0);
        anim2.setDuration(1000);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                hideView.setVisibility(View.GONE);
                animating = false;
            }
        });
        hideView.startAnimation(anim2);
    }

    /**
     * Built once by initAnimations and shared by every switchPanels call.
     */
    private AnimationSet fadeOutSet;
    private AnimationSet fadeInSet;
    private void initAnimations() {
        if (fadeOutSet == null) {
            fadeOutSet = new AnimationSet(false);
            // Scales the width from 1 to 0 around the horizontal centre while the height stays at
            // 1, and fades alpha from 1 to 0.3 over 500 ms; fadeInSet below is the exact reverse.
            ScaleAnimation scaleOut = new ScaleAnimation(1,0,1,1, Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);
            fadeOutSet.addAnimation(scaleOut);
            AlphaAnimation alphaOut = new AlphaAnimation(1,0.3f);
            fadeOutSet.addAnimation(alphaOut);
            fadeOutSet.setDuration(500);
        }
        if (fadeInSet == null) {
            fadeInSet = new AnimationSet(false);
            ScaleAnimation scaleIn = new ScaleAnimation(0,1,1,1,Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);
            fadeInSet.addAnimation(scaleIn);
            AlphaAnimation alphaIn = new AlphaAnimation(0.3f,1);
            fadeInSet.addAnimation(alphaIn);
            fadeInSet.setDuration(500);
        }
    }

    /**
     * Plays fadeOutSet on the whole root layout. When it ends, the visibilities are swapped and
     * only showView plays fadeInSet. The listener is replaced on every call because fadeOutSet is
     * shared, and this path does not set the animating flag.
     */
    private void switchPanels(final View showView, final View hideView) {
        lyricRootLayout.clearAnimation();
        showView.clearAnimation();
        initAnimations();
        fadeOutSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showView.setVisibility(View.VISIBLE);
                hideView.setVisibility(View.GONE);
                showView.startAnimation(fadeInSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lyricRootLayout.startAnimation(fadeOutSet);
    }

    /**
     * The method name follows EventBus's convention for background-thread delivery. That is why
     * the lyric file is parsed here and the view changes are sent through runOnUiThread.
     */
    public void onEventBackgroundThread(final SongLyricPair pair){
        if(pair==null){
            return;
        }

        // A downloaded lyric is only applied when it is for the current non-drama song and its
        // file exists; in every case, the lyric is still saved to LyricCache at the end.
        if(song!=null && !song.isDrama()//剧集不做处理，音频做歌词的处理
                && pair.song.getNetKey().equals(song.getNetKey())//是当前歌曲
                && new File(pair.lyric.getFilePath()).isFile()) {//文件存在
            File lyricFromSong=new File( LyricStore.lyricDir + File.separator + pair.song.getHash() + ".krc");//歌词缓存文件


            //文件重命名
            if(pair.lyric.getFilePath().endsWith("krc") && new File(pair.lyric.getFilePath()).renameTo(lyricFromSong)){
                pair.lyric.setFilePath(lyricFromSong.getAbsolutePath());
            }

            // The file extension decides the parser: paths ending in krc use KrcLoader and all
            // others use LrcLoader.
            final LyricInfo loaded  =  pair.lyric.getFilePath().endsWith("krc")?new KrcLoader().load(pair.lyric.getFilePath()):new LrcLoader().load(pair.lyric.getFilePath());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(loaded!=null && loaded.lyricData!=null){//更新歌词
                        getLyricManager2().updateLyric(pair.lyric.getDelay(),loaded.lyricData);
                        // Tag 2 marks the rolling panel as available, so taps on the root layout
                        // can now cross-fade to it.
                        slideLyricView.setTag(STLYRIC_STATE_LYRIC_LIST);
                    }
                    LyricManager.getInstance().refreshAll();//滚动音频歌词
                    showLyricPanel();
                }
            });
        }

        LyricCache.saveLyric(getActivity(),pair.lyric);

    }

    /**
     * Switches to the rolling lyric only if it is currently hidden; otherwise, a visible rolling
     * view is left as it is.
     */
    private void showLyricPanel() {
        if(slideLyricView.getVisibility()==View.GONE){
            slideLyricView.setVisibility(View.VISIBLE);
            stlyricLayout.setVisibility(View.GONE);
            stateTv.setVisibility(View.GONE);
        }
    }

    private void updateDramaButton(Song playerSong) {
        if(playerSong==null){
            return;
        }
        // INVISIBLE rather than GONE, so the toggle button keeps its space in the layout for
        // intercepted songs.
        if(playerSong.intercept()){
            inspirationTv.setVisibility(View.INVISIBLE);
        }else{
            inspirationTv.setVisibility(View.VISIBLE);
        }
    }
}
