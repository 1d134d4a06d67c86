/*
 * Shows the songs of one DJ song list, loading them by the list's id through
 * SongListSongsPresenter with a single large page. When isSelf is set, the empty state is replaced
 * by an add-song layout whose click opens AddDJSongActivity with the list and the current songs,
 * and the result comes back to onActivityResult. Results either replace the data directly or reset
 * loadedCount and reload. Presenter events arrive in onLogicCallback: code 6 reloads and code 7
 * removes deleted songs and lowers the song count. The recycler view is exposed to
 * ScrollableViewHelper through getScrollableView.
 */
package com.dalvotix.client.dj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dj.AddDJSongActivity;
import com.dalvotix.client.dj.DJStatistics;
import com.dalvotix.client.dj.adapter.DJDetailsListAdapter;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DJDetailsListFragment extends TDataListFragment implements ScrollableViewHelper.ScrollableViewProvider {

    /**
     * requestData dereferences this list, so newInstance has to be given a non-null model.
     */
    private DJSongList songList;
    /**
     * Owner flag; it selects the empty layout and the empty-view behaviour, is passed to the
     * adapter and decides whether onActivityResult saves the list to the cache.
     */
    private boolean isSelf;
    private LinearLayout emptyContainer;
    /**
     * Inflated only in initListeners when isSelf is set; initAdapter attaches the click handler
     * only if this is already non-null.
     */
    private LinearLayout addSongLayout;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    static public DJDetailsListFragment newInstance(DJSongList model, boolean isSelf){
        Bundle bundle = new Bundle();
        DJDetailsListFragment fragment = new DJDetailsListFragment();
        bundle.putBoolean("isSelf", isSelf);
        bundle.putSerializable("djsonglist_bundle_data", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected SongListSongsPresenter resetRefreshState() {
        return new SongListSongsPresenter(tag, this);
    }


    @Override
    protected void initState2() {
        super.initState2();//初始化一些状态
        // 1000 replaces the base page size because it is set after super.initState2.
        setPageSize(1000);

    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        this.songList = (DJSongList) arguments.getSerializable("djsonglist_bundle_data");
        this.isSelf = arguments.getBoolean("isSelf");
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.data_is_zero);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setRefreshView(null);
        // Besides dropping the refresh view, this also stops the list from being pulled past its
        // top.
        recyclerLayout.setCanOverTop(false);
        if(isSelf){
            // The existing children are cleared first, so the container holds only the add-song
            // view.
            emptyContainer.removeAllViews();
            View addSong = View.inflate(getActivity(), R.layout.fragment_dj_details_list_no_data, null);
            addSongLayout = (LinearLayout) addSong.findViewById(R.id.add_layout);
            emptyContainer.addView(addSong, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        if(addSongLayout!=null){
            addSongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same extra keys that AddDJSongFragment reads, and request code 2 is
                    // the one matched in onActivityResult.
                    Intent intent = new Intent(getActivity(), AddDJSongActivity.class);
                    intent.putExtra("djsonglist_bundle_data", songList);
                    intent.putExtra("Songs", dataList);
                    startActivityForResult(intent, 2);

                    DJStatistics.reportClick20063();
                }
            });
        }


    }

    /**
     * The third flag is false here and true in the reloads triggered from onActivityResult.
     */
    @Override
    protected void requestData() {
        ((SongListSongsPresenter)this.presenter).loadSongs(songList.getId(), false, false);
    }

    protected DJDetailsListAdapter createAdapter33() {
        // The presenter is shared with the adapter, and the fragment is passed twice, as host and
        // as listener.
        return new DJDetailsListAdapter(this, getActivity(), dataList, songList, isSelf,false, (SongListSongsPresenter) this.presenter, "" , this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter33();
    }

    @Override
    protected void showEmptyView() {
        // For the owner, an empty list is not shown as an error: content stays visible, load-more
        // is marked finished and viewFlipper shows child 3, where the add-song layout is meant to
        // be.
        if (isSelf){
            showContent();
            if (recyclerLayout.getLoadMoreView() != null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
            viewFlipper.setDisplayedChild(3);
        }else {
            super.showEmptyView();
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        if (recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int arg1) {
        super.onLogicCallback(result, arg1);
        switch (arg1) {
            case 1:
                // The toast is suppressed only when arg1 is 1 and songs are already on screen;
                // e.g. arg1 1 with 10 songs shows nothing, while arg1 1 with an empty list still
                // shows the message.
                if(result.getArg1()==1&&dataList!=null&&dataList.size()>0){
                    return;
                }
                showToast(result.getMessage());
                break;
            case 6:
                // loadedCount is reset so the reload starts from the beginning.
                loadedCount=0;
                requestData();
                break;
            case 7:
                // removeAll matches songs by equals. The count drops by the number returned, e.g.
                // 20 songs with 3 removed gives 17.
                ArrayList<Song>songIds = (ArrayList<Song>)result.getReturnObject();
                dataList.removeAll(songIds);
                ((DJDetailsListAdapter)adapter).notifyDataSetChanged();
                if (songList!=null)
                     songList.setSongCount(songList.getSongCount()-songIds.size());
                break;
        }
    }

    @Override
    public View getScrollableView() {
        // Returns null until recyclerLayout exists.
        return recyclerLayout!= null? recyclerLayout.getRecyclerView() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled returns leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2://添加歌曲页返回
                    if (data!=null&&data.getSerializableExtra("result")!=null){
                        // The returned map's size becomes the song count, e.g. 12 entries give 12.
                        // The count is cached only for the owner, and then the list is reloaded
                        // from the start.
                        HashMap<String,Song> songsMap = (HashMap<String,Song>)data.getSerializableExtra("result");
                        songList.setSongCount(songsMap.size());
                        songList.setSongCount(songList.getSongCount());
                        if(isSelf){
                            DjSongListCache.saveSongList(getActivity(), songList);
                        }
                        loadedCount=0;
                        ((SongListSongsPresenter)presenter).loadSongs(songList.getId(), false, true);
                    }
                    break;
                case 3:
                    if (data==null) return;
                    // A returned ArrayList replaces dataList, and setData is needed because the
                    // adapter still holds the old list reference. Anything else falls back to a
                    // full reload.
                    Serializable ablumList = data.getSerializableExtra("djsonglist_bundle_data");
                    if (ablumList!=null&&ablumList instanceof ArrayList){
                        dataList = (ArrayList<Song>) ablumList;
                        ((DJDetailsListAdapter)adapter).setData(dataList);
                        ((DJDetailsListAdapter)adapter).notifyDataSetChanged();
                    }else {
                        loadedCount=0;
                        ((SongListSongsPresenter)presenter).loadSongs(songList.getId(), false, true);
                    }
                    break;
            }
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_dj_details_list;
    }
}
