/*
 * Shows the category list and fills a three-slot highlight of top categories with their songs. The
 * type list is read from a file cache at start so rows show before the network answers. When the
 * list loads it is saved back, three top types are chosen, and one song request goes out per
 * filled slot. Each song result is matched to its slot by style and handed to the adapter.
 */
package com.dalvotix.client.classify;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.logic.TypeRequest;
import com.dalvotix.client.classify.adapter.TypeAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 分类列表，顶部展示三个热门分类及其歌曲
 */
public class ClassifyFragment2 extends TDataListFragment<TypeRequest, Type, TypeAdapter>  {
    /**
     * File cache under "classify_type", read in initState2 and written after each type-list load.
     */
    private JavaObjectFileUtil<ArrayList<Type>> typeCache;

    /**
     * Fallback styles used by loadTopTypes when the log list has fewer than three entries.
     */
    private String topStyles[] = new String[]{"流行", "古风", "欧美"};
    /**
     * Slots passed to the adapter as an array, and a slot stays null when no type is found for it.
     */
    private Type topTypes[] = new Type[3];

    @Override
    protected TypeRequest createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected TypeAdapter createAdapter() {
        return createTypeAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected TypeRequest resetRefreshState() {
        return new TypeRequest(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        typeCache = new JavaObjectFileUtil<>(getActivity(), "classify_type");
        ArrayList<Type> cache = typeCache.getObject();
        // A cached list replaces dataList before any request, so the cached rows can show first.
        if (cache != null)
            dataList = cache;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setRefreshView(null);
    }


    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
    }

    @Override
    protected void requestData() {
        // The whole type list comes in a single request with no page number.
        presenter.load();
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        // Always reports no more data, because the list is never paged.
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
    }

    @Override
    protected void showLoadError(LogicResult logicResult) {
        showToast(logicResult.getMessage());
        // After a failed load the footer also shows "no more", so no further load is attempted
        // through it.
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
    }



    /**
     * Sorts the given list in place by like count, highest first, and takes the first three.
     * Callers must pass at least three entries.
     */
    private void pickTopTypes(ArrayList<Type> cache) {
        Collections.sort(cache, new LikeDescComparator());
        for (int i = 0; i < 3; i++) {
            topTypes[i] = cache.get(i);
        }
    }

    /**
     * For each fallback style, takes the last matching type in dataList. A style with no match
     * leaves its slot as it was, which is null on the first run.
     */
    private void loadTopTypes() {
        for (int i = 0; i < 3; i++)
            for (int k = 0; k < dataList.size(); k++)
                if (dataList.get(k).getStyle().equals(topStyles[i]))
                    topTypes[i] = dataList.get(k);
    }

    private void requestTopTypes() {
        // Sends one song request per filled slot and skips null slots.
        for (int i = 0; i < topTypes.length; i++) {
            if (topTypes[i] != null)
                presenter.loadSongsByTag(topTypes[i].getStyle());
        }
    }

    protected TypeAdapter createTypeAdapter() {
        return new TypeAdapter(getActivity(), dataList, this);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int mId) {
        if(!dataList.isEmpty()){
            // When rows are already shown, for example from the cache, loadedCount is reset to 0
            // before the base class handles the result.
            loadedCount=0;
        }
        super.onLogicCallback(logicResult, mId);
        if (mId == 32500) {
            // Saves the list for the next start, picks the three top types from the log list when
            // it has at least three entries, otherwise by fixed style names, then requests songs for each.
            typeCache.saveObject(dataList);
            // 热门三分类
            ArrayList<Type> logs = (ArrayList) MyApplication.getMyApplication().getLogJOFU().getObject();
            if (logs != null && logs.size() >= 3) {
                pickTopTypes(logs);
            } else {
                loadTopTypes();
            }
            adapter.setTypeArray(topTypes);
            requestTopTypes();
        } else if (mId == 1) {
            // This result carries the songs together with the style string in getStr1. Fewer than
            // three songs leaves that slot without songs.
            ArrayList<Song> tempList = (ArrayList<Song>) logicResult.getReturnObject();
            if (tempList.size() < 3)
                return;
            Type targetType = null;
            // Finds the top slot whose style matches the result, so a reply for a style that is no
            // longer a top slot is dropped.
            for (int k = 0; k < topTypes.length; k++) {
                if (topTypes[k] != null && topTypes[k].getStyle().equals(logicResult.getStr1()))
                    targetType = topTypes[k];
            }
            if (targetType == null)
                return;
            ArrayList<Song> songs = new ArrayList<>();
            for (int i = 0; i < tempList.size(); i++) {
                Song song = tempList.get(i);
                // Each song is tagged with this page's play page before it goes to the adapter.
                song.setPlayPage(getPlayPage());
                songs.add(song);
            }
            KGLog.d("fenlei","添加:"+targetType.getStyle());
            adapter.putSongs(targetType, songs);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_classify2;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached, and then nothing is redrawn.
        if (!isAdded()){
            return;
        }
        if (isVisibleToUser) {
            // adapter can still be null here if the hint arrives before it is created.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders Type objects by like count, highest first. A null on either side counts as equal.
     */
    public static class LikeDescComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByLike((Type) lhs, (Type) rhs);
        }


        public int compareByLike(Type lhs, Type rhs) {
            if (lhs == null || rhs == null)
                return 0;
            long ll = lhs.getLike();
            long rl = rhs.getLike();
            if (ll == rl)
                return 0;
            // The result is always -1 or 1, never the raw difference. For example, likes 50 and 20
            // return -1, so 50 sorts first.
            return (int) (lhs.getLike() - rhs.getLike() > 0 ? -1 : 1);
        }

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
}
