/*
 * Hosts the search screen: a ViewPager of result fragments under a MagicIndicator tab strip,
 * forwarding the current keyword to whichever page is visible. Pages are built in initListeners in
 * the same order as tabTitles, or as a single SearchSongFragment with the strip hidden when
 * searchUserOnly is set, so setSearchUserOnly must be called before that. search checks the
 * keyword, retries every 200 ms until the needed page has run loadData, then searches only the
 * current page; onPageSelected passes the keyword on as the user changes tabs. Tab switches,
 * hot-key jumps and song clicks are recorded through SearchSessionManager and SearchLogHistory.
 */
package com.dalvotix.client.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.search.entity.ChangeTabEvent;
import com.dalvotix.client.search.entity.ToSearchEvent;
import com.dalvotix.client.search.request.SearchLogHistory;
import com.dalvotix.client.search.session.SearchSessionManager;
import com.dalvotix.client.search.session.item.SongClickEvent;
import com.dalvotix.client.search.session.item.TabSwitchItem;
import com.dalvotix.client.search.session.item.ValidSearchItem;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 搜索页面
 */
public class SearchFragment extends SingBaseSupportFragment implements Searchable,SearchTypePopupWindow.TypeSelectListener {

    private ViewPager viewPager;
    /**
     * Index in this list is the tab position used by the pager, the indicator, onPageSelected and
     * switchToPage.
     */
    private ArrayList<BaseSearchUserFragment> pages;
    private SearchSongFragment songFragment;
    private SearchSongFragment songHotFragment;
    private SearchSongFragment songNewFragment;
    private SearchAllFragment allFragment;
    private SearchMusicianFragment musicianFragment;
    private SearchSonglistFragment songListFragment;
    private SearchAlbumFragment albumFragment;
    private SearchMVFragment mvFragment;

    /**
     * Set by selectPosition and also saved to preferences.
     */
    private int searchType;
    private MagicIndicator magicIndicator;
    private ArrayList<String> tabTitles;
    /**
     * Read from preferences with a default of true.
     */
    private boolean showSearchUser;

    @Override
    protected BaseLogic createLogic() {
        return createListLoader();
    }

    /**
     * Returns null here, so createLogic yields no logic unless a subclass overrides this.
     */
    protected TemplateListLoader createListLoader() {
        return null;
    }
    /**
     * The last accepted keyword; it is passed to each page as it gets selected and reused by
     * ToSearchEvent and the delayed retry.
     */
    private String keyword = "";

    public boolean initialized = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected boolean shouldRegisterPlayer(){
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {

    }


    @Override
    protected void handleArguments(Bundle bundle) {
    }

    /**
     * Must run before initListeners, since both createPageArgs and the page list read this flag.
     */
    public void setSearchUserOnly(boolean searchUserOnly) {
        this.searchUserOnly = searchUserOnly;
    }

    @Override
    protected void initState2() {
        //头部标题
        tabTitles = new ArrayList<>();
        tabTitles.add(" 综合 ");
        tabTitles.add(" 原创 ");
        tabTitles.add(" 视频 ");
        tabTitles.add(" 歌单 ");
        tabTitles.add(" 翻唱 ");
        tabTitles.add(" 伴奏 ");
        tabTitles.add(" 专辑 ");
        tabTitles.add(" 音乐人");
        // Default true when the preference has never been written.
        showSearchUser= PrefsHelper.getBoolean(MyApplication.getContext(), "showSearchUser", true);
    }

    @Override
    protected void initAdapter() {

    }

    /**
     * Types 1 to 3 select the tab with the same index, 4 selects the album tab at 6, 5 the
     * musician tab at 7; any other type is ignored.
     */
    public void onEventMainThread(ChangeTabEvent event) {
        switch (event.getType()) {
            case 1:
                viewPager.setCurrentItem(1, true);
                break;
            case 2:
                viewPager.setCurrentItem(2, true);
                break;
            case 3:
                viewPager.setCurrentItem(3, true);
                break;
            case 4:
                viewPager.setCurrentItem(6, true);
                break;
            case 5:
                viewPager.setCurrentItem(7, true);
                break;
        }
    }
    private boolean searchUserOnly = false;

    @Override
    protected void initViews(View view) {
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.vp_search);
    }

    @Override
    protected void initListeners() {
        // All fragments are created in both modes, so fields such as allFragment are never null
        // when search() reads them.
        pages = new ArrayList<>();
        songFragment = new SearchSongFragment();
        // The song fragments differ only in the SearchSongFragment_Type value: 1, 2 and 3.
        songFragment.setArguments(createPageArgs(1));
        songHotFragment = new SearchSongFragment();
        songHotFragment.setArguments(createPageArgs(2));
        songNewFragment = new SearchSongFragment();
        songNewFragment.setArguments(createPageArgs(3));

        allFragment=new SearchAllFragment();
        musicianFragment = new SearchMusicianFragment();
        songListFragment = new SearchSonglistFragment();
        albumFragment = new SearchAlbumFragment();
        mvFragment=new SearchMVFragment();

        // User-only mode keeps just the type-3 song fragment, and those arguments also carry
        // search_bz = true.
        if (searchUserOnly) {
            pages.add(songNewFragment);
            magicIndicator.setVisibility(View.GONE);
            return;
        }
        // This order must match tabTitles, because the indicator labels and the switch in
        // onPageSelected both rely on position.
        pages.add(allFragment);
        pages.add(songFragment);
        pages.add(mvFragment);
        pages.add(songListFragment);
        pages.add(songHotFragment);
        pages.add(songNewFragment);
        pages.add(albumFragment);
        pages.add(musicianFragment);

    }

    @Override
    protected void loadData() {
        // Only marks this fragment ready; the page fragments keep their own initialized flags,
        // which search() checks.
        initialized = true;
    }

    /**
     * Tab whose page gets direct search calls; starts at 0 and changes in onPageSelected.
     */
    protected int currentPosition = 0;

    private ArrayList<View> pageViews = new ArrayList<>();

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();

        viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), pages));
        // With the limit set to the page count, the pager keeps every page alive, so a page's
        // results survive while other tabs are shown.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The newly shown page gets the current keyword; SearchAllFragment, for one, skips
                // the reload when the keyword is unchanged and it already has data.
                pages.get(position).search(keyword);
                currentPosition = position;

                switch (position){
                    case 0:
                        SearchSessionManager.getInstance().addItem(new TabSwitchItem("全部"));
                        break;
                    case 1:
                        SearchSessionManager.getInstance().addItem(new TabSwitchItem("原创"));
                        break;
                    case 2:
                        SearchSessionManager.getInstance().addItem(new TabSwitchItem("视频"));
                        break;
                    case 3:
                        // The 歌单 tab also sends a Umeng report in addition to the session item.
                        SearchUmengReport.onSongsheetClick(getActivity());
                        SearchSessionManager.getInstance().addItem(new TabSwitchItem("歌单"));
                        break;
                    case 4:
                        SearchSessionManager.getInstance().addItem(new TabSwitchItem("翻唱"));
                        break;
                    case 5:
                        SearchSessionManager.getInstance().addItem(new TabSwitchItem("伴奏"));
                        break;
                    case 6:
                        SearchSessionManager.getInstance().addItem(new TabSwitchItem("专辑"));
                        break;
                    case 7:
                        SearchSessionManager.getInstance().addItem(new TabSwitchItem("音乐人"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        MagicIndicatorHelper.initWhitSearch(18,16,getActivity(),magicIndicator,viewPager,tabTitles,null);
        //重置指示器状态
        magicIndicator.a(0);
        // Sets field b on the indicator directly, then asks for a redraw.
        magicIndicator.b = 0;
        magicIndicator.postInvalidate();
    }

    //按热词类型切换页面并设置关键字
    public void searchWithHotKeyType(String hotKeyType, String key) {
        // The keyword is stored even when hotKeyType is empty and no page switch happens.
        this.keyword = key;

        KGLog.d("hotKeyType :" + hotKeyType + "  key:" + key);
        if (!TextUtils.isEmpty(hotKeyType))

            switch (hotKeyType.trim()) {
                case "原创":
                    switchToPage(1);
                    break;
                case "翻唱":
                    switchToPage(4);
                    break;
                case "伴奏":
                    switchToPage(5);
                    break;
                case "歌单":
                    switchToPage(3);
                    break;
                // Both 音乐人 and 会员 open the musician tab; any other non-empty type falls back to
                // tab 0.
                case "音乐人":
                case "会员":
                    switchToPage(7);
                    break;
                default:
                    switchToPage(0);
                    break;
            }

    }

    /**
     * Positions beyond the page list, such as 7 in user-only mode, are ignored.
     */
    private void switchToPage(int position) {

        if (position > pages.size() - 1) return;
        if (position != viewPager.getCurrentItem())
        {
            // The page change fires onPageSelected, which runs the search, so the history entry is
            // added here by hand.
            viewPager.setCurrentItem(position);
            SearchLogHistory.getInstance().addLog(keyword);
        }
        else {
            // When already on that tab no selection event fires, so search() runs directly and
            // logs the history itself.
            search(keyword);
        }

    }

    public void onEventMainThread(ToSearchEvent event) {
        search(keyword);
    }

    /**
     * A null or blank keyword only shows a toast; an accepted keyword is stored untrimmed and sent
     * only to the current page.
     */
    @Override
    public void search(String key) {
        if (key == null || TextUtils.isEmpty(key.trim())) {
            showToast("搜索关键字不能为空");
            return;
        } else
            this.keyword = key;

        //页面未初始化时延迟重试
        if (!allFragment.initialized&&(!searchUserOnly||!songNewFragment.initialized)) {
            magicIndicator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    search(keyword);
                }
            }, 200);
            return;
        }
        pages.get(this.currentPosition).search(this.keyword);


        SearchLogHistory.getInstance().addLog(key);
    }

    /**
     * The argument is stored under SearchSongFragment_Type, and search_bz is added only in
     * user-only mode.
     */
    private Bundle createPageArgs(int pageNo) {
        Bundle bundle = new Bundle();
        bundle.putInt("SearchSongFragment_Type", pageNo);
        if (searchUserOnly) {
            bundle.putBoolean("search_bz", true);
        }
        return bundle;
    }
    /**
     * Persists the chosen position under search_type in LoginPref; only positions 1 to 3 also send
     * a Umeng report.
     */
    @Override
    public void selectPosition(int position, String title) {

        searchType = position;

        ToolUtils.writePrefValue("LoginPref", getActivity(), "search_type", position);
        if (position==1)
        {
            SearchUmengReport.onOriginalClick(getActivity());
        }
        else if (position==2)
        {
            SearchUmengReport.onCoverClick(getActivity());
        }
        else if (position==3)
        {
            SearchUmengReport.onCompanyClick(getActivity());
        }
    }

    public void onEventMainThread(SongClickEvent event){
        // Events without a song or a song user are dropped. Only sources 1 to 6 are recorded.
        if (event.getSong() == null || event.getSong().getUser()==null)
            return;
        switch (event.getSource()){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Each recorded item takes the user's name, the song name and the event position
                // as filenameIndex.
                ValidSearchItem item = new ValidSearchItem(event.getSource());
                item.getDetail().singerName=event.getSong().getUser().getName();
                item.getDetail().songName=event.getSong().getName();
                item.getDetail().filenameIndex=event.getPosition();
                SearchSessionManager.getInstance().addItem(item);
                break;
        }
    }

}
