/*
 * Song search tab whose results are narrowed by songType, read from the fragment arguments.
 * search(key) resets paging and per-search state, then requestData pulls pages from
 * SearchSongMemberTask with that songType. After the base class marks a page, fetchUsers asks for
 * user records, and onUsersLoaded writes them back onto songs with matching user ids. A
 * CertainMember from callback type 3 stays on the adapter until the next search. Song taps and
 * menu actions are posted as SongClickEvent on EventBus, and a SearchTabEvent naming this tab
 * fills the session with the result count and tab and sends the report map.
 */
package com.dalvotix.client.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.CertainMember;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.adapter.SearchSongRecyclerAdapter;
import com.dalvotix.client.search.session.SearchSession;
import com.dalvotix.client.search.session.SearchSessionManager;
import com.dalvotix.client.search.session.item.PageTurnItem;
import com.dalvotix.client.search.session.item.SearchTabEvent;
import com.dalvotix.client.search.session.item.SongClickEvent;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.search.task.SearchSongMemberTask;
import com.dalvotix.client.service.BackgroundServiceHelper;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.TopSpaceDecoration;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Song search tab. songType comes from the arguments, and getSearchType maps 0 to 3 to the tab
 * names.
 */
public class SearchSongFragment extends BaseSearchUserFragment<ListLogic, Song, RecyclerView.Adapter> implements Searchable {
    public boolean initialized = false;
    protected String keyword = "";
    private int songType;
    /**
     * False after each search; loadMore uses it so that the first page load for a keyword adds no
     * PageTurnItem.
     */
    private boolean hasLoadedFirstPage;
    /**
     * Read from the search_bz argument; when true, each song tap also reports the song id.
     */
    private boolean searchAccompany = false;

    @Override
    protected ListLogic createPresenter() {
        return newListLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return newListLogic();
    }

    protected SearchSongMemberTask newListLogic() {
        return new SearchSongMemberTask(tag, this);
    }

    @Override
    protected void handleArguments(Bundle b) {
        super.handleArguments(b);
        // A missing key gives -1, which getSearchType maps to "" and which onEventMainThread
        // never matches.
        songType = b.getInt("SearchSongFragment_Type", -1);
        // b must be non-null here, since getInt and getBoolean are called on it directly.
        searchAccompany = b.getBoolean("search_bz",false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 10.0F)));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestData() {
        // No request while the keyword is empty; songType goes with each request so every tab
        // searches its own kind, and pageNo + 1 asks for page 1 after a reset.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ((SearchSongMemberTask) presenter).search(keyword, 0, songType, pageNo + 1, pageSize, 0);
    }

    @Override
    protected void loadData() {
        super.loadData();
        ((SearchSongRecyclerAdapter) adapter).setListType(songType);

        // initialized flips only after the adapter has been given songType just above, so search
        // cannot run before the list type is set.
        initialized = true;
    }

    protected SearchSongRecyclerAdapter newAdapter() {
        return new SearchSongRecyclerAdapter(getActivity(), this, dataList);
    }

    @Override
    public void search(String key) {
        super.search(key);
        if (!initialized) {
            return;
        }
        // A repeat keyword with rows loaded is a no-op; a repeat with an empty list reloads
        // without resetting pageNo.
        if (key.equals(keyword) && dataList.size() > 0) {
            //上次点击已经搜索了
            return;
        }

        if (TextUtils.isEmpty(keyword) || !key.equals(keyword)) {
            //有过搜索，与上次key不同，清空页码
            pageNo = 0;
            loadedCount = 0;
        }
        // Per-search state is cleared even for the same keyword: the page-turn flag here and the
        // CertainMember from the previous search below.
        hasLoadedFirstPage = false;
        dataList.clear();
        ((SearchSongRecyclerAdapter) adapter).setCertainMember(null);
        ((SearchSongRecyclerAdapter) adapter).setKeyword(key);
        ((SearchSongRecyclerAdapter) adapter).notifyDataSetChanged();
        // Assigned before requestData or refresh, because requestData reads this field.
        keyword = key;
        if (recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING) {
            requestData();
        } else {
            refresh();
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected String getEmptyText() {
        return  "没有搜索到相关歌曲哦~";
    }

    @Override
    public String getSearchType() {
        switch (songType) {
            case 0:
                return "全部";
            case 1:
                return  "原创";
            case 2:
                return "翻唱";
            case 3:
                return "伴奏";
            default:
                return "" ;
        }
    }

    @Override
    protected void markPlayPage(ArrayList songs) {
        // After the base class handles the page, the presenter is asked for the users of those
        // songs.
        super.markPlayPage(songs);
        ((SearchSongMemberTask) presenter).fetchUsers(songs);
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        super.onLogicCallback(result, type);
        // Type 3 carries a CertainMember for the adapter; search sets it back to null, so it
        // belongs only to the current keyword.
        if (type == 3) {
            CertainMember member = (CertainMember) result.getReturnObject();
            ((SearchSongRecyclerAdapter) adapter).setCertainMember(member);
        }
    }

    @Override
    protected void onUsersLoaded(ArrayList users) {
        super.onUsersLoaded(users);
        // Each loaded user replaces the user on every song with the same id, so 3 users over 20
        // songs make 60 comparisons; a null list changes nothing and skips the redraw.
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                User user = (User) users.get(i);
                for (int j1 = 0; j1 < dataList.size(); j1++) {
                    Song song = dataList.get(j1);
                    if (song.getUser().getId() == user.getId()) {
                        song.setUser(user);
                    }
                }
            }
            ((SearchSongRecyclerAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void loadMore() {
        // The base class runs first; the session is touched only once the fragment is initialized
        // and a keyword is set.
        super.loadMore();
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Trace: after a search, the first loadMore only sets the flag, and the second and each
        // later one add one PageTurnItem to the current session.
        if (hasLoadedFirstPage) {
            SearchSessionManager.getInstance().addItem(new PageTurnItem());
        }
        hasLoadedFirstPage = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null-checked before it reloads the playing song, both here and when
        // playback is prepared.
        if (adapter != null) {
            ((SearchSongRecyclerAdapter) adapter).loadPlayingSong();
        }
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        if (adapter != null) {
            ((SearchSongRecyclerAdapter) adapter).loadPlayingSong();
        }
    }



    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((SearchSongRecyclerAdapter) adapter).setListener(new SearchSongRecyclerAdapter.SongActionListener() {
            // Per-type play counters: yc and fc each have their own, every other type goes to the
            // third, and onPlayClick counts every tap.
            @Override
            public void onSongClick(Song song, int position) {
                //区分点击播放按钮的次数
                if (song.getType().equals("yc")) {
                    SearchUmengReport.onOriginalPlayClick(getActivity());
                } else if (song.getType().equals("fc")) {
                    KGLog.d("shijian","搜索-翻唱-播放按钮的点击次数");
                    SearchUmengReport.onCoverPlayClick(getActivity());
                } else {
                    SearchUmengReport.onCompanyPlayClick(getActivity());
                }
                SearchUmengReport.onPlayClick(getActivity());


                // Only in accompaniment search mode is the song id also sent to
                // StatisticsReporter.
                if (searchAccompany) {
                    StatisticsReporter.reportSpecialSong(getSourcePath(), String.valueOf(song.getId()));
                }
                // position is zero-based, so the event carries a one-based rank: the first row
                // posts 1.
                EventBus.getDefault().post(new SongClickEvent(song, 1, position + 1));
            }
            @Override
            public void onMenuOpen() {
                SearchUmengReport.onReserved1(getActivity());
            }


            @Override
            public void onSongsUpdated(ArrayList<Song> songs) {
            }
        });
        ((SearchSongRecyclerAdapter) adapter).setDialogListener(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song song, int type) {
                // indexOf gives -1 for a song no longer in dataList, so such events carry 0 as the
                // rank.
                int index = dataList.indexOf(song);
                // Menu codes 1001, 1002, 1004 and 1009 post SongClickEvent kinds 3, 2, 4 and 5;
                // 1001 also records a stat, 1005 and 1006 only record stats, and other codes do
                // nothing.
                switch (type) {
                    case 1001:
                        SearchUmengReport.onReserved2(getActivity());
                        EventBus.getDefault().post(new SongClickEvent(song, 3, index + 1));
                        break;
                    case 1002:
                        EventBus.getDefault().post(new SongClickEvent(song, 2, index + 1));
                        break;
                    case 1004:
                        EventBus.getDefault().post(new SongClickEvent(song, 4, index + 1));
                        break;
                    case 1005:
                        SearchUmengReport.onReserved2(getActivity());
                        break;
                    case 1006:
                        SearchUmengReport.onReserved3(getActivity());
                        break;
                    case 1009:
                        EventBus.getDefault().post(new SongClickEvent(song, 5, index + 1));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onEventMainThread(SearchTabEvent event) {
        // Acts only when the event names this fragment's tab: 原创, 翻唱 and 伴奏 must match songType 1,
        // 2 and 3, and any other tab name returns, so a songType 0 fragment never reports here.
        String tab = event.getTab();
        switch (tab) {
            case "原创": {
                if (songType != 1) {
                    return;
                }
                break;
            }
            case "翻唱": {
                if (songType != 2) {
                    return;
                }
                break;
            }
            case "伴奏": {
                if (songType != 3) {
                    return;
                }
                break;
            }

            default:
                return;
        }
        SearchSession session = event.getSession();
        // The count written is the number of songs loaded into dataList so far.
        session.getState().setResultCount(dataList.size());
        // The tab label is rebuilt from songType, using the same names as getSearchType.
        switch (songType) {
            case 0:
                session.getState().setTab("全部");
                break;
            case 1:
                session.getState().setTab("原创");
                break;
            case 2:
                session.getState().setTab("翻唱");
                break;
            case 3:
                session.getState().setTab("伴奏");
                break;
        }
        KGLog.d("searchLog", "进行记录上传:" + session.buildReportMap().toString());
        // The map sent is built from the session after the count and tab above were set.
        BackgroundServiceHelper.sendEncryptedMap(getActivity(), session.buildReportMap());
    }
}
