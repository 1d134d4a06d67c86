/*
 * Runs the three-page swipe area of a playback screen: a lyric page, then two inflated pages each
 * driven by its own delegate that is registered with the activity. attachView builds the pages,
 * hands them to a pager adapter and selects the first page. Page changes update the circle
 * indicator, send usage statistics when the user dragged to the page, and post a result carrying
 * the page index. Lyric load callbacks are cast to Song and passed on to the second page's
 * delegate.
 */
package com.dalvotix.client.drama.lyric;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.newplay.widget.LyricRootLayout;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.comment.SongInfoRequest;
import com.dalvotix.client.play.lockscreen.LockScreenPagerAdapter;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.widget.SlideLyricLayout;
import com.dalvotix.client.widget.HackyViewPager;

import java.util.ArrayList;

public class LyricPagerPage extends SongPlaybackDelegate implements ViewPager.OnPageChangeListener, LyricLoadTask.LyricCallback{

    private HackyViewPager viewPager;
    private CircleIndicator indicator;

    /**
     * Page order is fixed at index 0 lyric, 1 danmu, 2 recommended songs, and both initPages and
     * the switch in onPageSelected rely on these indices.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private SongSupportDelegate danmuPage;
    private DjRecommendSection recSongsPage;
    private LockScreenPagerAdapter lockScreenAdapter;
    // Set when the pager was actually dragged, so only user swipes are reported
    private boolean scrolled;

    public LyricPagerPage(SingBaseDelegateActivity activity) {
        super(activity);
    }

    @Override
    protected BaseLogic createModel() {
        // Returns whatever createLyricDelegate gives, which is null here unless a subclass
        // overrides it.
        return createLyricDelegate();
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // The pages must be built before the adapter is created, so that setViews receives all
        // three views.
        initPages(rootView);
        lockScreenAdapter = new LockScreenPagerAdapter(activity);
        lockScreenAdapter.setViews(pageViews);
        viewPager.setAdapter(lockScreenAdapter);
        // With three pages, a limit of 3 keeps every page attached, so the delegates' views stay
        // alive when the user swipes to the far page.
        viewPager.setOffscreenPageLimit(pageViews.size());
        // Selects the first page at start-up: scrolled is still false, so no statistics are sent,
        // but the indicator marks circle 0 and result 17 is posted with arg1 set to 0.
        onPageSelected(0);
    }

    private void initPages(View rootView) {
        SlideLyricLayout lyricPage = new SlideLyricLayout(activity);
        // Gives the lyric page at least the full screen size.
        lyricPage.setMinimumHeight(ScreenMetrics.screenHeight);
        lyricPage.setMinimumWidth(ScreenMetrics.screenWidth);
        final LyricRootLayout lyricRootLayout = (LyricRootLayout) rootView.findViewById(R.id.lyricInspiration);
        lyricPage.setTouchView(lyricRootLayout);
        pageViews.add(lyricPage);
        pageViews.add(View.inflate(activity, R.layout.player_page_2_danmu, null));
        pageViews.add(View.inflate(activity, R.layout.player_page_3_rec_songs, null));

        // Each delegate attaches to its own inflated page and is added to the activity.
        danmuPage = new SongSupportDelegate(activity);
        danmuPage.attachView(pageViews.get(1));
        activity.addDelegate(danmuPage);
        recSongsPage = new DjRecommendSection(activity);
        recSongsPage.attachView(pageViews.get(2));
        activity.addDelegate(recSongsPage);
    }

    @Override
    protected void initView(View rootView) {
        viewPager = (HackyViewPager) rootView.findViewById(R.id.viewPager);
        indicator = (CircleIndicator) rootView.findViewById(R.id.circleIndicator);
    }

    @Override
    protected void initData() {
        indicator.setFillColor(SkinManager.getInstance().getInteger(R.color.transparent_30));
        indicator.setStrokeColor(SkinManager.getInstance().getInteger(R.color.b_color_b2));
    }

    @Override
    protected void initEvent() {
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pixel offset is above 0 only while the pager sits between two pages, so a selection
        // made with no drag leaves the flag false.
        if(positionOffsetPixels>0){
            scrolled = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        indicator.selectCircle(pageViews.size(), position);
        // For example, a drag from page 0 to page 1 sets scrolled, so this reports a recommend
        // click and song click 20233 for the current song.
        if(scrolled){
            switch (position) {
                case 0:
                    PlayPageStatistics.reportMove();
                    break;
                case 1:
                    PlayPageStatistics.reportRecommendClick();
                    SongUmsReporter.reportSongClick20233(song);
                    break;
                case 2:
                    PlayPageStatistics.reportInspire();
                    SongUmsReporter.reportSongClick20238(song);
                    break;
            }
        }
        // The flag is reset on every selection, so a later selection made without a drag is not
        // reported.
        scrolled = false;
        LogicResult logicResult = new LogicResult();
        logicResult.setArg1(position);
        // Listeners get result code 17 with the new page index in arg1.
        postResult(logicResult, 17);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResultLyricError(Object song, VolleyError error, int requestCode) {
        // The untyped song argument is cast, so any value that is not a Song throws
        // ClassCastException.
        onLyricError((Song) song, error, requestCode);
    }

    @Override
    public void onResultLyricNotFount(Object song, String result) {
        onLyricNotFound((Song) song, result);
    }

    @Override
    public void onResultLyricSuccess(Object song, long startReportTime, LyricInfo lyricInfo) {
        onLyricLoaded((Song) song, startReportTime, lyricInfo);
    }

    public void onLyricLoaded(Song song, long startReportTime, LyricInfo lyricInfo) {
        // danmuPage is null until attachView runs, so results that arrive before then are dropped.
        if (danmuPage != null) {
            danmuPage.onLyricLoaded(song, startReportTime, lyricInfo);
        }
    }

    public void onLyricError(Song song, VolleyError error, int requestCode) {
        if (danmuPage != null) {
            danmuPage.onLyricError(song, error, requestCode);
        }
    }

    public void onLyricNotFound(Song song, String result) {
        if (danmuPage != null) {
            danmuPage.onLyricNotFound(song, result);
        }
    }

    @Override
    public void onSongSet(Song song) {

    }

    @Override
    public void onSongChanged(Song song) {

    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int actCode) {

    }

    protected SongInfoRequest createLyricDelegate() {
        return null;
    }

}
