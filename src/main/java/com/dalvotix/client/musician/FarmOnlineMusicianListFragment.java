/*
 * A paged list of songs with one song per musician, loaded through UserSongListLoader 20 items at
 * a time. A page is requested by the list base class and whenever the fragment becomes visible.
 * After each data change, duplicate musicians are dropped and the first song is kept. Playback
 * callbacks, page refreshes and onResume all post message 263 to msgHandler, which redraws the
 * adapter; the adapter gets the same handler and can post 34 to start login. Follow states arrive
 * either as response type 51, whose map goes to the adapter, or as an IntStringHolder event.
 */
package com.dalvotix.client.musician;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.adapter.MusicianListAdapter;
import com.dalvotix.client.farm.data.UserSongListLoader;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class FarmOnlineMusicianListFragment extends TDataListFragment<ListLogic, Song, RecyclerView.Adapter> implements MusicianCallback,Observer{
    //缓存
    private MusicianDataLoader cache;
    private String cacheFileName;
    /**
     * A Handler built with no Looper argument runs on the looper of the thread that builds the
     * fragment. It is shared with the adapter made in resetRefreshState.
     */
    private Handler msgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // 263 redraws every row from the current dataList; 34 opens login.
                case 263:
                    // 播放状态改变
                    if (adapter != null) {
                        ((MusicianListAdapter) adapter).notifyDataSetChanged();
                    }
                    break;
                case 34:
                    //登录
                    toLogin();
                    break;
            }
        }
    };
    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each build a separate UserSongListLoader. requestData
        // and setUserVisibleHint cast presenter to that type, so this must keep returning one.
        return createDataLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return createDataLogic();
    }

    protected MusicianListAdapter resetRefreshState() {
        // The adapter shares dataList by reference, so the in-place edits in distinctSongs and
        // onEventMainThread show after a notify.
        MusicianListAdapter adapter = new MusicianListAdapter(getActivity(),dataList,msgHandler);
        return adapter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Next page number is loadedCount / pageSize + 1: with 40 loaded and a page size of 20
        // this is page 3, and with none loaded it is page 1.
        if (isVisibleToUser&&presenter!=null){
            ((UserSongListLoader)presenter).loadUserSongs(loadedCount / pageSize + 1,0);
        }
    }
    @Override
    protected void requestData() {
        ((UserSongListLoader)presenter).loadUserSongs(loadedCount / pageSize + 1,0);
    }
    protected UserSongListLoader createDataLogic() {
        return new UserSongListLoader(tag,this);
    }
    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(20);
        cache = new MusicianDataLoader();
        cacheFileName = "musicianListOnline.data";

    }

    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_online_musician;
    }

    @Override
    public void onLogicCallback(LogicResult result, int rspType) {
        super.onLogicCallback(result, rspType);
        // For type 51 the result object is treated as a Map from String to Integer without a type
        // check and handed to the adapter.
        if (rspType == 51){
            Map<String,Integer> map = (Map<String,Integer>)result.getReturnObject();
            ((MusicianListAdapter)adapter).setFollowStatuses(map);
        }

    }

    protected void initHeader() {

    }

    @Override
    protected void onDataChanged() {
        distinctSongs();
    }
    /**
     * Keeps the first song for each user id in list order. HashSet.add returns false for an id
     * already seen. For example, songs by users 5, 7, 5, 9 become the songs by 5, 7, 9.
     */
    private ArrayList<Song> distinctSongs() {
        long start = System.currentTimeMillis();
        ArrayList<Song> distinctMainSongList = new ArrayList<Song>();
        Set<Integer> musicianIdSet = new HashSet<Integer>();
        for (Song mainSong : dataList) {
            if (musicianIdSet.add(mainSong.getUser().getId())) {// 如果set中不存在，则加入
                distinctMainSongList.add(mainSong);
            }
        }
        // Refills the same list object instead of replacing it, so the adapter, which holds this
        // list, sees the result.
        dataList.clear();
        dataList.addAll(distinctMainSongList);

        long stop = System.currentTimeMillis();
        KGLog.d("hzd","distinctList "+(stop-start));
        return distinctMainSongList;
    }
    @Override
    protected void initViews(View mContentView) {
        super.initViews(mContentView);
    }
    protected boolean needEventBus() {
        return true;
    }
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void updateSongOnPlaybackEnd() {
        // Removing any pending 263 before sending one collapses a burst of playback events into a
        // single redraw. The other callbacks below follow the same pattern.
        if (msgHandler != null) {
            KGLog.d("hzd", "onplay end");
            msgHandler.removeMessages(263);
            msgHandler.sendEmptyMessage(263);
        }

    }

    @Override
    public void onPlaybackError() {
        if (msgHandler != null) {
            msgHandler.removeMessages(263);
            msgHandler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onPlaybackPaused() {
        if (msgHandler != null) {
            msgHandler.removeMessages(263);
            msgHandler.sendEmptyMessage(263);
        }
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        if (msgHandler != null) {
            msgHandler.removeMessages(263);
            msgHandler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onPlaybackStart() {
        KGLog.d("hzd","onplay OnPlayStateStart");
        if (msgHandler != null) {
            msgHandler.removeMessages(263);
            msgHandler.sendEmptyMessage(263);
        }
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        if (msgHandler != null) {
            msgHandler.removeMessages(263);
            msgHandler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onPageRefresh() {
        if (msgHandler != null) {
            msgHandler.removeMessages(263);
            msgHandler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onResume() {
        // Posted before super.onResume, but the redraw only runs once the handler's looper gets to
        // it.
        if (msgHandler != null) {
            msgHandler.removeMessages(263);
            msgHandler.sendEmptyMessage(263);
        }
        super.onResume();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh2() {

    }

    @Override
    public void update(Observable o, Object arg) {

    }
    /**
     * An EventBus subscriber by method name, enabled by needEventBus. Each row whose user id, as a
     * string, equals holder.message gets holder.code as its follow state. The whole list is
     * redrawn even when nothing matched.
     */
    public void onEventMainThread(IntStringHolder holder){
        KGLog.d("oooooom","受到关注事件");
        if (dataList!=null&&!dataList.isEmpty()){
            for (int i=0;i<dataList.size();i++){
                User user = dataList.get(i).getUser();
                if (user!=null&& String.valueOf(user.getId()).equals(holder.message)){
                    user.setFollow(holder.code);
                }
            }
            ((MusicianListAdapter)adapter).notifyDataSetChanged();
        }
    }
}
