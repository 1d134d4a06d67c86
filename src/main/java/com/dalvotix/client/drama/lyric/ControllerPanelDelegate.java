/*
 * Runs the drama player's lyric panel, which can show a timed animated lyric view, a scrollable
 * static lyric text, or an inspiration section of poem text and poster images, plus a loading
 * spinner and a state message. Lyric-load callbacks and background lyric-file events feed
 * bindSongInfo or the animated view, and these choose one of three exclusive layouts from what the
 * current song carries. Integer view tags record for each song whether each kind of content
 * exists: resetToLoading sets them to 1, applyLyricTags sets 2 or 3, and the debounced tap handler
 * reads them to cross-fade between animated and static lyrics. initView fills the view fields that
 * initData, initEvent and every other method use, so it has to run first.
 */
package com.dalvotix.client.drama.lyric;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.loader.KrcLoader;
import com.zaltatro.framework.lyric.loader.LrcLoader;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.drama.DramaPlayerActivity;
import com.dalvotix.client.drama.comment.LyricSettingDialog;
import com.dalvotix.client.drama.widget.DramaLyricView;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.newplay.widget.LyricRootLayout;
import com.dalvotix.client.play.LyricStore;
import com.dalvotix.client.play.SongLyricPair;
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ControllerPanelDelegate extends SongPlaybackDelegate implements LyricLoadTask.LyricCallback {

    private DramaLyricView lyricView;
    private LyricRootLayout lyricLayout;
    private View loadingView;
    private TextView stateText;
    private NestedScrollView stlyricLayout;
    private CommentTextView stlyricView;
    private CommentTextView inspirationView;
    private TextView inspirationTitle;
    private RecyclerView posterRecycler;
    private PosterAdapter posterAdapter;
    /**
     * Panel height in pixels, computed once in initData and also passed to a DramaPlayerActivity
     * host.
     */
    private int lyricHeight;
    /**
     * Created lazily on the first settings request and reused afterwards; only its song is
     * replaced each time it opens.
     */
    private LyricSettingDialog settingDialog;

    /**
     * A tap switches between the animated and static lyric layouts, but only when the target
     * content was marked available with tag 2; a tap during a running cross-fade is dropped.
     */
    private DebouncedClickListener lyricClickListener = new DebouncedClickListener(800) {
        @Override
        public void onDebouncedClick(View v) {
            if(animating){
                return;
            }
            boolean islrcshow = lyricView.getTag() != null && (Integer) lyricView.getTag() == 2;
            boolean issticshow = stlyricView.getTag() != null && (Integer) stlyricView.getTag() == 2;
            if (inspirationView.getTag() != null)
                ((Integer) inspirationView.getTag()).intValue();
            // Animated lyrics are showing alone, so the static text may fade in; its scroll
            // container is made visible first so the fading view can be seen.
            if (stateText.getVisibility() == View.GONE && lyricView.getVisibility() == View.VISIBLE && stlyricLayout.getVisibility() == View.GONE && stlyricView.getVisibility() == View.GONE && inspirationView.getVisibility() == View.GONE) {
                if (issticshow) {
                    stlyricLayout.setVisibility(View.VISIBLE);
                    crossFade(stlyricView, lyricView);
                }
            } else if (stateText.getVisibility() == View.GONE && lyricView.getVisibility() == View.GONE && stlyricLayout.getVisibility() == View.VISIBLE && stlyricView.getVisibility() == View.VISIBLE && inspirationView.getVisibility() == View.GONE) {
                // Static lyrics are showing, so fade back to the animated view; crossFade hides
                // the scroll container once the fade-out ends.
                if (islrcshow) {
                    crossFade(lyricView, stlyricView);
                }
            } else if (stateText.getVisibility() == View.GONE && lyricView.getVisibility() == View.GONE && stlyricLayout.getVisibility() == View.VISIBLE && stlyricView.getVisibility() == View.GONE) {
                if ( inspirationView.getVisibility() == View.VISIBLE) {

                }
            }
        }
    };

    /**
     * Shared by the tap handler and crossFade, and set only from the animation callbacks, so it is
     * true from the first animation frame until a fade ends.
     */
    private boolean animating = false;

    public ControllerPanelDelegate(SingBaseDelegateActivity activity) {
        super(activity);
    }

    @Override
    protected BaseLogic createModel() {
        return createSongInfoRequest();
    }

    protected SongInfoRequest createSongInfoRequest() {
        return null;
    }

    /**
     * The tag is cast to Song, so each load task must be started with the Song it loads as its
     * tag.
     */
    @Override
    public void onResultLyricError(Object tag, VolleyError error, int requestCode) {
        onLyricError((Song) tag, error, requestCode);
    }

    @Override
    public void onResultLyricNotFount(Object tag, String result) {
        onLyricNotFound((Song) tag, result);
    }

    @Override
    public void onResultLyricSuccess(Object tag, long time, LyricInfo lyricInfo) {
        onLyricLoaded((Song) tag, time, lyricInfo);
    }

    /**
     * The settings dialog only applies to drama songs (see onResult case 6), so it is closed when
     * a non-drama song is set.
     */
    @Override
    public void onSongSet(Song song) {
        if (!song.isDrama()) {
            if (settingDialog != null && settingDialog.isShowing())
                settingDialog.cancel();
        }
    }

    @Override
    public void onSongChanged(Song song) {
        resetToLoading();
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {

    }

    /**
     * An empty error message is replaced by the retry text, and only that exact text makes a tap
     * on stateText retry (see initEvent).
     */
    public void onLogicError(LogicResult result) {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(TextUtils.isEmpty(result.getMessage()) ? "网络不好，点我重新查找" : result.getMessage());
        lyricView.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    protected void initView(View contentView) {
        lyricView = (DramaLyricView) contentView.findViewById(R.id.slideLyricView);
        loadingView = contentView.findViewById(R.id.loading_root);
        stateText = (TextView) contentView.findViewById(R.id.stateTv);
        lyricLayout = (LyricRootLayout) contentView.findViewById(R.id.lyricLayout);
        stlyricLayout = (NestedScrollView) contentView.findViewById(R.id.stlyricLayout);
        stlyricView = (CommentTextView) contentView.findViewById(R.id.stlyricView);
        inspirationView = (CommentTextView) contentView.findViewById(R.id.inspirationView);
        posterRecycler = (RecyclerView) contentView.findViewById(R.id.posterRecycler);
        inspirationTitle = (TextView) contentView.findViewById(R.id.inspirationViewTitle);
    }

    @Override
    protected void initData() {
        // Registering the view lets updateLyric calls in the event handler below drive it.
        getLyricManager2().addView(lyricView);
        posterAdapter = new PosterAdapter(getActivity(), activity);
        posterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        posterRecycler.setAdapter(posterAdapter);
        this.stlyricLayout.setVisibility(View.GONE);
        lyricView.setCellMargin(50);
        // The stored size (default 13) is run through both dip2px helpers; the static text gets
        // 1.5 less and is set with unit 0, which is raw pixels, so 13 gives the pixel value of
        // 11.5 dp.
        int pxSize = ToolUtils.getPrefValue("LoginPref", getActivity(), TextSizeDialog.lyricTextSizeKey + "lyric", 13);
        this.stlyricView.setTextSize(0, ToolUtils.dip2px(getActivity(), (float) (pxSize - 1.5)));
        lyricView.setTextSize(DisplayUtil.dip2px(getActivity(), pxSize));
        lyricView.setDefaultMsg("");
        // mutate() gives this bar its own drawable state, so the tint does not spread to other
        // views that share the same drawable.
        ProgressBar progress = (ProgressBar) loadingView.findViewById(R.id.xlistview_footer_progressbar);
        if (progress.getIndeterminateDrawable() != null) {
            Drawable drawable = progress.getIndeterminateDrawable().mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c37), PorterDuff.Mode.SRC_IN));
            progress.setIndeterminateDrawable(drawable);
        }

        // With a height of 1920 and a dp scale of 3: 1920 * 0.55 = 1056, minus 263 * 3 = 789,
        // gives 267; this beats the 264 minimum, so the layout gets 267.
        lyricHeight = (int) (ToolUtils.getHeight(MyApplication.getContext()) * 0.55f) - DisplayUtil.dip2px(activity, 88 + 175);
        int minHeight = DisplayUtil.dip2px(activity, 88);
        // When the computed height is too small, the layout keeps its own height and the host is
        // told the minimum instead.
        if (this.lyricHeight > 0 && this.lyricHeight > minHeight) {
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) this.lyricLayout.getLayoutParams();
            lps.height = this.lyricHeight;
            lyricLayout.setLayoutParams(lps);

            if (activity instanceof DramaPlayerActivity) {
                ((DramaPlayerActivity) activity).setLrcOriHieght(lyricHeight);
            }

        } else if (activity instanceof DramaPlayerActivity) {
            ((DramaPlayerActivity) activity).setLrcOriHieght(minHeight);
        }
        stlyricLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        // Retries the song-info request, but only from the retry message and only with a network
        // and a DramaPlayerActivity host; "no lyrics" or a server message leaves taps ignored.
        stateText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!stateText.getText().equals("网络不好，点我重新查找")) {
                    return;
                }
                Song song = PlayerController.fetchCurrentSong();
                if (song != null) {
                    if (!ToolUtils.checkNetwork(activity)) {
                        showToast(R.string.http_net_unavailable);
                    } else if(activity instanceof DramaPlayerActivity){
                        ((DramaPlayerActivity) activity).getSongInfo(song);
                        // The spinner is shown after the request starts, and the lyric callbacks
                        // hide it again.
                        resetToLoading();
                    }
                }
            }
        });
        lyricLayout.setOnClickListener(lyricClickListener);

        // Returning true consumes the long press, so the tap toggle does not also fire.
        lyricLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyLyric();
                return true;
            }
        });

        // While the inspiration section shows, touches on the root are forwarded to the scroll
        // container so the poem and posters scroll; true is returned only in that case.
        lyricLayout.setDispatchTouchListener(new LyricRootLayout.DispatchTouchListener() {
            @Override
            public boolean onDispatchTouch(MotionEvent event) {
                if (inspirationView.getVisibility() == View.VISIBLE) {
                    try {
                        stlyricLayout.dispatchTouchEvent(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Mode 1 copies the animated lyrics and mode 2 the static text; nothing opens while the
     * inspiration section or a state message is showing.
     */
    private void copyLyric() {
        if (lyricView.getVisibility() == View.VISIBLE) {
            if (song != null)
                CopyLyricActivity.goTo(getActivity(), song, 1);
        } else if (stlyricLayout.getVisibility() == View.VISIBLE && stlyricView.getVisibility() == View.VISIBLE) {
            if (song != null)
                CopyLyricActivity.goTo(getActivity(), song, 2);
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Each load callback hides the spinner, then bindSongInfo picks the layout; the error and
     * not-found callbacks pass null, which sends bindSongInfo to the static-text and poster
     * fallbacks.
     */
    public void onLyricLoaded(Song song, long time, LyricInfo lyricInfo) {
        hideLoading();
        bindSongInfo(song, lyricInfo);
    }

    public void onLyricError(Song song, VolleyError error, int requestCode) {
        hideLoading();
        bindSongInfo(song, null);
    }

    public void onLyricNotFound(Song song, String result) {
        hideLoading();
        bindSongInfo(song, null);
    }

    /**
     * Tag 1 marks content as not yet known, and poster images are cleared so a new song never
     * shows the old posters.
     */
    public void resetToLoading() {
        stateText.setVisibility(View.GONE);
        lyricView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        stlyricLayout.setVisibility(View.GONE);
        lyricView.setTag(1);
        stlyricView.setTag(1);
        inspirationView.setTag(1);
        posterAdapter.clearImages();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Code 6 opens the lyric settings for drama songs; code 10 hides every part of the panel,
     * including the spinner, and resets the tags without clearing the posters.
     */
    @Override
    public void onResult(LogicResult result, int requestCode) {
        super.onResult(result, requestCode);
        switch (requestCode) {
            case 6:
                if (song == null)
                    return;
                if (!song.isDrama())
                    return;
                if (settingDialog == null) {
                    settingDialog = new LyricSettingDialog(activity, lyricView, stlyricView);
                    settingDialog.setLyricConfig("lyric", 13);
                }
                settingDialog.setSong(song);
                settingDialog.show();
                break;
            case 10:
                lyricView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                stlyricLayout.setVisibility(View.GONE);
                lyricView.setTag(1);
                stlyricView.setTag(1);
                inspirationView.setTag(1);
                break;
        }
    }

    /**
     * Fallbacks run in this order: animated lyrics, then static text, then posters and poem, and
     * finally the "no lyrics" message.
     */
    private void bindSongInfo(Song song, LyricInfo lyricInfo) {
        if (!applyLyricTags(song, lyricInfo)) {
            return;
        }
        // Static text is filled in as well when it exists, so a later tap has something to fade
        // to.
        if (lyricInfo != null) {
            showLyricOnly();
            if (!TextUtils.isEmpty(song.getLyrics())) {
                showLyricText(song);
            }
            return;
        }
        if (!TextUtils.isEmpty(song.getLyrics())) {
            boolean showLyricText = showLyricText(song);
            if (showLyricText) {
                showLyricsAndComment();
                return;
            }
        }

        boolean hasPoster = false;
        // Strings of 4 characters or fewer are skipped without parsing, so "[]" or an empty string
        // counts as no posters; any longer string must parse as a JSON array.
        if (song != null && song.getPoster() != null && song.getPoster().length() > 4) {
            try {
                JSONArray ar = new JSONArray(song.getPoster());
                ArrayList<String> images = new ArrayList<>();
                for (int i = 0; i < ar.length(); i++) {
                    images.add(ar.optString(i));
                }
                // Every array item becomes a URL, including empty strings that optString returns
                // for null entries.
                if (images.size() > 0) {
                    posterAdapter.setImageUrls(images);
                    posterRecycler.setVisibility(View.VISIBLE);
                    posterRecycler.stopNestedScroll();
                    hasPoster = true;
                } else {
                    posterRecycler.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                posterAdapter.clearImages();
                posterRecycler.setVisibility(View.GONE);
                hasPoster = false;
            }
        } else {
            posterAdapter.clearImages();
            posterRecycler.setVisibility(View.GONE);
            hasPoster = false;
        }
        // Cleared first so poem text from an earlier song never stays behind.
        inspirationView.setText("");
        if (!TextUtils.isEmpty(song.getWord())) {
            // Line breaks are removed after trimming, so a multi-line poem becomes one paragraph
            // before filtering and link formatting.
            String poem = song.getWord().trim().replaceAll("\n", "");
            SpannableString spanna = SpannableString.valueOf(ToolUtils.formatHtmlUrl(ToolUtils.splitAndFilterString(poem), getActivity()));
            // A poem that is only whitespace still leaves the section hidden, since poem is
            // checked after trimming.
            if (!TextUtils.isEmpty(poem)) {
                hasPoster = true;
                KGLinkify.addLinks(spanna, Linkify.WEB_URLS);
                inspirationView.setText(spanna);
            }
        }
        if (hasPoster) {
            // Posting the scroll delays it until the view has laid out the new content, so the
            // section opens at its top.
            stlyricLayout.post(new Runnable() {
                @Override
                public void run() {
                    stlyricLayout.fullScroll(NestedScrollView.FOCUS_UP);
                }
            });
            showInspiration();
        } else {
            stateText.setText("暂无歌词");
            stateText.setVisibility(View.VISIBLE);
            lyricView.setVisibility(View.GONE);
            stlyricLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only if it put some text into stlyricView; the caller then shows it with
     * showLyricsAndComment.
     */
    private boolean showLyricText(Song song) {
        if (!TextUtils.isEmpty(song.getLyrics())) {
            WordLyricLoader loader = new WordLyricLoader();
            // First tries to read the text as word-timed lyrics, which uses the platform default
            // charset for the bytes.
            LyricInfo lyricSource = loader.loadBytes(ToolUtils.StrReplace(song.getLyrics()).getBytes());
            if (lyricSource != null && lyricSource.lyricData != null && lyricSource.lyricData.getWords() != null && lyricSource.lyricData.getWords().length > 0) {
                // Each line's word pieces are joined with no separator and end with a newline, so
                // [["Hel","lo"],["world"]] becomes "Hello\nworld\n".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < lyricSource.lyricData.getWords().length; i++) {
                    String[] words = lyricSource.lyricData.getWords()[i];
                    for (int j = 0; j < words.length; j++) {
                        sb.append(words[j]);
                    }
                    sb.append("\n");
                }
                stlyricView.setText("静态歌词\n" + sb);
                stlyricLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stlyricLayout.fullScroll(NestedScrollView.FOCUS_UP);
                    }
                });
                return true;
            } else {
                // If the text is not word-timed, it is shown as formatted, filtered plain text,
                // but only when something is left after trimming.
                String singStr = ToolUtils.formatHtmlUrl(song.getLyrics(), getActivity()).toString();
                String reg = ToolUtils.splitAndFilterString(singStr);//过滤歌词字符
                String replaceStr = ToolUtils.StrReplace(reg);
                if (!TextUtils.isEmpty(replaceStr)) {
                    CharSequence str = ToolUtils.convertNormalStringToSpannableString(getActivity(), replaceStr.trim(), stlyricView.getLineHeight());
                    stlyricView.setText("静态歌词\n" + str);
                    stlyricLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            stlyricLayout.fullScroll(NestedScrollView.FOCUS_UP);
                        }
                    });
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Tags are set before the possible early return, so the tap handler always sees the current
     * song's availability; returning false tells bindSongInfo the layout is already chosen.
     */
    private boolean applyLyricTags(Song song, LyricInfo lyricInfo) {
        boolean hasAnim = lyricInfo != null && lyricInfo.lyricData != null;
        boolean hasLyric = !TextUtils.isEmpty(song.getLyrics());
        // Poem content counts if the poster string passes the same length test as bindSongInfo or
        // the word text is not empty.
        boolean hasPoem = (song != null && song.getPoster() != null && song.getPoster().length() > 4) || !TextUtils.isEmpty(song.getWord());
        // Tag 2 marks content that is available, 3 marks content that is missing
        if (hasAnim) {
            lyricView.setTag(2);
        } else {
            lyricView.setTag(3);
        }
        if (hasLyric) {
            stlyricView.setTag(2);
        } else {
            stlyricView.setTag(3);
        }
        if (hasPoem) {
            inspirationView.setTag(2);
        } else {
            inspirationView.setTag(3);
        }
        // When the auto-lyric preference is on and static text renders, static lyrics win even
        // over animated lyrics.
        if (hasLyric && PlayerNetworkDialog.isAutoLyricEnabled(getActivity()) && showLyricText(song)) {
            showLyricsAndComment();
            return false;
        }
        return true;
    }

    /**
     * Each of the three layout methods sets every panel view, so whichever runs last decides the
     * whole panel; the tap handler compares against these exact visibility sets.
     */
    private void showLyricOnly() {
        stateText.setVisibility(View.GONE);
        lyricView.setVisibility(View.VISIBLE);
        stlyricLayout.setVisibility(View.GONE);

        stlyricView.setVisibility(View.GONE);
        inspirationView.setVisibility(View.GONE);
        inspirationTitle.setVisibility(View.GONE);
        posterRecycler.setVisibility(View.GONE);
    }

    private void showLyricsAndComment() {
        stateText.setVisibility(View.GONE);
        lyricView.setVisibility(View.GONE);
        stlyricLayout.setVisibility(View.VISIBLE);
        stlyricView.setVisibility(View.VISIBLE);
        inspirationView.setVisibility(View.GONE);
        inspirationTitle.setVisibility(View.GONE);
        posterRecycler.setVisibility(View.GONE);
    }

    private void showInspiration() {
        stateText.setVisibility(View.GONE);
        lyricView.setVisibility(View.GONE);
        stlyricView.setVisibility(View.GONE);
        stlyricLayout.setVisibility(View.VISIBLE);
        inspirationView.setVisibility(View.VISIBLE);
        inspirationTitle.setVisibility(View.VISIBLE);
        posterRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Both fades last 1000 ms; a call during a running fade is ignored, and clearAnimation stops
     * any leftover animation first.
     */
    private void crossFade(final View showView, final View hideView){
        if(animating){
            return;
        }
        showView.clearAnimation();
        hideView.clearAnimation();
        final AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);//设置动画持续时间
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showView.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The view is made visible before the fade-in starts, because a view that is gone is not
        // drawn and the fade would not show.
        showView.setVisibility(View.VISIBLE);
        showView.startAnimation(showAnimation);
        final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);//设置动画持续时间
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the static text fades out, its container is hidden too, matching the
                // animated-only state that the tap handler checks for.
                hideView.setVisibility(View.GONE);
                if (hideView == stlyricView) {
                    stlyricLayout.setVisibility(View.GONE);
                }
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideView.startAnimation(animation);

    }

    /**
     * File work and lyric parsing run off the UI thread, and only the view updates are posted back
     * through runOnUiThread.
     */
    public void onEventBackgroundThread(final SongLyricPair pair) {
        if (pair != null && song != null) {
            if (!song.isDrama())
                return;
            // Lyrics for any song other than the current drama song are dropped, so a late
            // download cannot replace the new song's lyrics.
            if (!pair.song.getNetKey().equals(song.getNetKey())) {
                return;
            }
            // No loading or refresh happens when the path is not an existing regular file.
            File tmpLyric = new File(pair.lyric.getFilePath());
            if (tmpLyric.isFile()) {
                // A downloaded krc file is moved to lyricDir/<hash>.krc. Any other file, or a failed
                // rename, keeps its path and the loader is chosen by its ending.
                File lyricFile = new File(LyricStore.lyricDir + File.separator + pair.song.getHash() + ".krc");
                if (pair.lyric.getFilePath().endsWith("krc") && tmpLyric.renameTo(lyricFile)) {
                    pair.lyric.setFilePath(lyricFile.getAbsolutePath());

                }
                final LyricInfo lyricInfo;
                if (pair.lyric.getFilePath().endsWith("krc")) {
                    KrcLoader loader = new KrcLoader();
                    lyricInfo = loader.load(pair.lyric.getFilePath());
                } else {
                    LrcLoader loader = new LrcLoader();
                    lyricInfo = loader.load(pair.lyric.getFilePath());
                }
                // The delay from the pair is passed together with the lyric data, and tag 2 lets a
                // tap switch back to this view later.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lyricInfo != null && lyricInfo.lyricData != null) {
                            getLyricManager2().updateLyric(pair.lyric.getDelay(), lyricInfo.lyricData);
                            lyricView.setTag(2);
                            showLyricOnly();
                        }
                        // Runs even when parsing failed, so every registered lyric view redraws
                        // anyway.
                        LyricManager.getInstance().refreshAll();
                    }
                });


            }
        }
    }
}
