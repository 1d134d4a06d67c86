/*
 * Shows the combined search tab: one list backed by a SearchSongTask whose numbered logic
 * callbacks fill separate sections of a SearchAllAdapter (MV, song list, album, user and top
 * data). A search call resets paging for a new keyword, clears the adapter, and then either
 * requests data at once or shows the loading view; requestData pages with pageNo + 1. The first
 * top entry's user has its follow state fetched from FollowManager and kept current by follow
 * events and by login. Searches that arrive before loadData has run are ignored through the
 * initialized flag, and a SearchTabEvent for this tab uploads session stats.
 */
package com.dalvotix.client.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.api.FollowManager;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.adapter.SearchAllAdapter;
import com.dalvotix.client.search.entity.SearchTopEntity;
import com.dalvotix.client.search.session.item.SearchTabEvent;
import com.dalvotix.client.search.task.SearchSongTask;
import com.dalvotix.client.service.BackgroundServiceHelper;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.TopSpaceDecoration;

import java.util.ArrayList;

/**
 * 全部
 */
public class SearchAllFragment extends BaseSearchUserFragment<ListLogic, Song, RecyclerView.Adapter> implements Searchable {
    /**
     * Empty until the first accepted search; requestData does nothing while it is empty, so no
     * request goes out without a keyword.
     */
    protected String searchKeyword = "";


    /**
     * Builds a new task on each call, just as createLogic does; requestData casts presenter back
     * to SearchSongTask.
     */
    @Override
    protected ListLogic createPresenter(){
        return createSearchTask();
    }
    @Override
    protected RecyclerView.Adapter createAdapter(){
        return createSearchAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createSearchTask();
    }

    /**
     * Shared factory for both presenter and logic, so a subclass can swap the task in one place.
     */
    protected SearchSongTask createSearchTask(){
        return new SearchSongTask(tag, this);
    }
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Adds 10 dp of top spacing through TopSpaceDecoration.
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 10.0F)));

        // A 40 dp bottom padding with clipToPadding off lets rows scroll through the padded area
        // instead of being cut at its edge.
        recyclerLayout.setClipBottomPadding(DisplayUtil.dip2px(getContext(), 40.0F));
        recyclerLayout.getRecyclerView().setClipToPadding(false);
    }

    /**
     * The flag is set only after super.loadData has run; until then search() stops right after
     * super.search.
     */
    @Override
    protected void loadData() {
        super.loadData();
        initialized = true;
    }

    public boolean initialized = false;

    @Override
    protected void requestData() {
        if (TextUtils.isEmpty(searchKeyword)) return;
        ((SearchSongTask) presenter).search(searchKeyword, pageNo + 1, pageSize);
    }

    protected SearchAllAdapter createSearchAdapter() {
        return new SearchAllAdapter(this, dataList);
    }


    /**
     * The adapter list is replaced and redrawn before the base handling runs.
     */
    @Override
    protected void onDataChanged() {
        ((SearchAllAdapter) adapter).setData(this.dataList);
        ((SearchAllAdapter) adapter).notifyDataSetChanged();
        super.onDataChanged();
    }

    /**
     * Repeating the current keyword while results are shown is a no-op; anything else clears all
     * adapter sections and reloads.
     */
    @Override
    public void search(String keyword) {
        super.search(keyword);

        if (!initialized) {
            return;
        }
        // Same keyword with data present: nothing to redo, so the shown results and paging stay.
        if (keyword.equals(searchKeyword) && dataList.size() > 0) return;
        // Paging is kept only when the same non-empty keyword comes back with an empty list; a new
        // keyword, or none before, restarts at pageNo 0 so requestData asks for page 1.
        if (!TextUtils.isEmpty(searchKeyword) && keyword.equals(searchKeyword))
            ;
        else {
            pageNo = 0;
            loadedCount = 0;
        }
        dataList.clear();
        ((SearchAllAdapter) adapter).clearAll();
        ((SearchAllAdapter) adapter).setKeyword(keyword);
        ((SearchAllAdapter) adapter).notifyDataSetChanged();
        this.searchKeyword = keyword;
        // If the load-more view is already LOADING, the request is sent here; otherwise only the
        // loading view is shown.
        if (recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING) {
            requestData();
        } else {
            showLoading();
        }
    }

    /**
     * Odd types fill one adapter section from result.getReturnObject() and the next even type
     * clears it, e.g. 5 sets album data and 6 sets it to null. Type 9 also starts the follow
     * lookup, and type 10 clears top data without a redraw.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onLogicCallback(LogicResult result, int type) {
        super.onLogicCallback(result, type);
        switch (type) {
            case 32500:
                // The empty view shows only when every adapter section is empty, not just the song
                // list.
                if (((SearchAllAdapter) adapter).isAllEmpty()) {
                    showEmptyView();
                }
                break;
            case 1:
                ArrayList mvData = (ArrayList) result.getReturnObject();
                ((SearchAllAdapter) adapter).setMvData(mvData);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                break;
            case 2:
                ((SearchAllAdapter) adapter).setMvData(null);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                break;
            case 3:
                ArrayList songData = (ArrayList) result.getReturnObject();
                ((SearchAllAdapter) adapter).setSongListData(songData);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                break;
            case 4:
                ((SearchAllAdapter) adapter).setSongListData(null);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                break;
            case 5:
                ArrayList albumList = (ArrayList) result.getReturnObject();
                ((SearchAllAdapter) adapter).setAlbumData(albumList);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                break;
            case 6:
                ((SearchAllAdapter) adapter).setAlbumData(null);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                break;

            case 7:
                ArrayList list = (ArrayList) result.getReturnObject();
                ((SearchAllAdapter) adapter).setUserData(list);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                break;
            case 8:
                ((SearchAllAdapter) adapter).setUserData(null);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                break;
            case 9:
                ArrayList topData = (ArrayList) result.getReturnObject();
                ((SearchAllAdapter) adapter).setTopData(topData);
                ((SearchAllAdapter) adapter).notifyDataSetChanged();
                loadTopUserFollow();
                break;
            case 10:
                ((SearchAllAdapter) adapter).setTopData(null);
                break;
        }
    }

    /**
     * Each loaded user replaces the user object on every song in dataList with the same id, so one
     * user can update many rows; a null list changes nothing.
     */
    @Override
    protected void onUsersLoaded(ArrayList list) {
        super.onUsersLoaded(list);
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            User user = (User) list.get(i);
            for (int j = 0; j < dataList.size(); j++) {
                Song song = dataList.get(j);
                if (song.getUser().getId() == user.getId()) {
                    song.setUser(user);
                }
            }
        }
        ((SearchAllAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Fetches the top user's follow state again once a login succeeds.
        loadTopUserFollow();
    }

    /**
     * Acts only for the "全部" tab: it stamps the session with this tab and the current dataList
     * size, logs the report map, then hands it to BackgroundServiceHelper.sendEncryptedMap.
     */
    public void onEventMainThread(SearchTabEvent event) {
        if (!event.getTab().equals("全部")) {
            return;
        }
        com.dalvotix.client.search.session.SearchSession session = event.getSession();
        session.getState().setResultCount(dataList.size());
        session.getState().setTab("全部");
        KGLog.d("searchLog","进行记录上传:"+session.buildReportMap().toString());
        BackgroundServiceHelper.sendEncryptedMap(getActivity(), session.buildReportMap());
    }

    /**
     * Asks FollowManager for the follow state of the first top entry's user and writes it back
     * into that user; a failed lookup leaves the state as it was.
     */
    private void loadTopUserFollow() {
        if (hasTopUser()) {
            FollowManager.getInstance().getFollowStatus(((SearchTopEntity)((SearchAllAdapter) adapter).getTopList().get(0)).toUser().getId(), tag, new FollowManager.FollowStatusListener() {
                @Override
                public void onFollowStatus(int type, int followState) {
                    // The top list can change while the lookup is pending, so the guard runs again
                    // before the write.
                    if (!hasTopUser()) return;
                    ((SearchTopEntity)((SearchAllAdapter) adapter).getTopList().get(0)).toUser().setIsFollow(followState);
                    ((SearchAllAdapter) adapter).notifyDataSetChanged();
                }

                @Override
                public void onFollowStatusFailed(int type, String message) {

                }
            });
        }
    }

    /**
     * True only when the adapter exists, its top list is non-null and non-empty, and the first
     * entry converts to a non-null user.
     */
    private boolean hasTopUser() {
        return (adapter != null && ((SearchAllAdapter) adapter).getTopList() != null
                && !((SearchAllAdapter) adapter).getTopList().isEmpty() && ((SearchTopEntity)((SearchAllAdapter) adapter).getTopList().get(0)).toUser() != null);
    }

    /**
     * Applies a follow change posted elsewhere: holder.message is matched against the top user's
     * id as a string (id 42 matches "42") and holder.code becomes its follow state.
     */
    public void onEventMainThread(IntStringHolder holder) {
        if (holder == null || !hasTopUser()) return;
        if (String.valueOf(((SearchTopEntity)((SearchAllAdapter) adapter).getTopList().get(0)).toUser().getId()).equals(holder.message)) {
            ((SearchTopEntity)((SearchAllAdapter) adapter).getTopList().get(0)).toUser().setIsFollow(holder.code);
            ((SearchAllAdapter) adapter).notifyDataSetChanged();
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
        return "没有搜索到相关内容哦~";
    }

    /**
     * This label matches the first tab title in SearchFragment without its spaces, while the
     * SearchTabEvent check uses "全部".
     */
    @Override
    public String getSearchType() {
        return "综合";
    }

    @Override
    protected boolean shouldRegisterPlayer(){
        return true;
    }
}
