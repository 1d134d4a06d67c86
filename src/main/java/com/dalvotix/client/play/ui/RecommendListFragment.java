/*
 * Shows recommendations related to the song the player is on: a header naming the source DJ song
 * list, plus a list fed by RecommendListRequest. The song is read from PlayerFacade in initState2
 * and again each time playback is prepared; loadData then asks the request for related data.
 * Results return through onLogicCallback as action ids 2, 3 or 4. A PlayConstants event reloads
 * when the list is empty, and a SongTextPair event reloads for the current song. Tapping the
 * header opens DjListDetailActivity2 with the DJSongList stored as the header's view tag.
 */
package com.dalvotix.client.play.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.adapter.RecommendListAdapter;
import com.dalvotix.client.play.comment.RecommendListRequest;
import com.dalvotix.client.play.entity.RecommendListEntity;
import com.dalvotix.client.play.model.PlayConstants;
import com.dalvotix.client.play.model.SongTextPair;
import com.dalvotix.client.play.util.DjSongListCache;
import com.dalvotix.client.play.widget.NestedScrollView;
import com.dalvotix.client.play.widget.RecyclerView;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class RecommendListFragment extends SingBaseSupportFragment {

    private TextView songNameView;
    private FrescoDraweeView coverImage;
    private RecyclerView songListView;
    private NestedScrollView scrollView;
    private ViewGroup loadingLayout;

    private TextView stateTextView;
    private ViewGroup stateLayout;
    /**
     * Current player song; null means there is nothing to request, and loadData falls back to
     * onDrawn.
     */
    private Song song;

    @Override
    protected BaseLogic createLogic() {
        return createDefaultPresenter();
    }

    protected RecommendListRequest createDefaultPresenter() {
        return new RecommendListRequest(tag, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_recommend_list, container, false);
    }

    @Override
    protected void loadData() {
        // Before the fragment is attached, loadData reschedules itself on mainHandler every 300 ms
        // until isAdded is true.
        if (!isAdded()) {//尚未附加到 Activity 时延后重试
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 300);
            return;
        }
        if (song != null){
            ((RecommendListRequest) logic).loadSongRelated(song);
        }else {
            onDrawn();
            return;
        }

        // The loading state is shown only when the list is empty, so a reload keeps the existing
        // items on screen.
        if(adapter.getItemCount()<=0){
            showLoadingState();
        }
    }

    public void onDrawn() {
        // stateLayout is null until initViews has run, so this guard also covers calls made before
        // the views exist.
        if(stateLayout==null)
            return ;
        KGLog.d(tag, "defaultView");
        // All three panels are hidden, leaving the fragment blank when there is no song.
        stateLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initState2() {
        song = PlayerFacade.getCurrentSong();
    }

    @Override
    protected void initViews(View rootView) {
        coverImage = rootView.findViewById(R.id.icon);
        songNameView = rootView.findViewById(R.id.songName);

        songListView = rootView.findViewById(R.id.recyclerView);
        loadingLayout =  rootView.findViewById(R.id.playerLoadingLayout);
        stateLayout = rootView.findViewById(R.id.stateLayout);
        stateTextView = stateLayout.findViewById(R.id.stateTv);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
    }

    @Override
    protected void initListeners() {

    }

    private RecommendListAdapter adapter;
    @Override
    protected void initAdapter() {
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ToolUtils.checkNetwork(getActivity())){
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                loadData();
            }
        });

        // The header's tag is set by showSongList and cleared by bindSong; with no tag the tap
        // does nothing.
        getView().findViewById(R.id.userLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                if (v.getTag(R.id.userLayout)==null)
                    return;
                DJSongList songList = (DJSongList) v.getTag(R.id.userLayout);
                if (songList==null)
                    return;
                Intent intent = new Intent(getActivity(), DjListDetailActivity2.class);
                Bundle bundle = new Bundle();
                // putSerializable carries the DJSongList itself in the intent.
                bundle.putSerializable("djsonglist_bundle_data", songList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPostCreateHook() {
        // The adapter is created here; loadData, onLogicCallback and the PlayConstants handler
        // call getItemCount on it, so they rely on this having run.
        adapter = new RecommendListAdapter(getContext(), this);
        songListView.setLayoutManager(new LinearLayoutManager(getContext()));
        songListView.setAdapter(adapter);
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        // Each newly prepared track refreshes the song, redraws the header from the cache, and
        // then reloads the list.
        song = PlayerFacade.getCurrentSong();
        bindSong(song);
        loadData();
    }

    private void showSongList(DJSongList djSongList) {
        // The cover is requested at 200 by 200 through ToolUtils.getPhoto.
        coverImage.setCustomImgUrl(ToolUtils.getPhoto(djSongList.getPhotoUrl(),200,200));
        songNameView.setText(String.format("来源歌单:%s", djSongList.getName()));

        getView().findViewById(R.id.userLayout).setVisibility(View.VISIBLE);
        // The tag stores the list so the header click handler can open it.
        getView().findViewById(R.id.userLayout).setTag(R.id.userLayout,djSongList);
    }


    private void showLoadingState(){
        songListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);
    }

    private void showListContent(){
        songListView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }
    
    private void showContent(){
        KGLog.d(tag,"showContent");
        stateLayout.setVisibility(View.GONE);
        songListView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showNetworkError(){
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        stateTextView.setText("网络不好，点我重新查找");
    }


    @Override
    public void onLogicCallback(LogicResult t, int what) {
        switch (what) {
            case 3://网络连接失败
                showListContent();
                if (adapter.getItemCount()<=0){
                    showNetworkError();
                }
                break;
            case 4:
                showListContent();
                break;
            case 2:
                showListContent();
                showContent();
                RecommendListEntity recommendListEntity = (RecommendListEntity) t.getReturnObject();
                // The header is taken from the first song list only when one exists. Otherwise it
                // stays as bindSong left it.
                if (recommendListEntity.getSongList() != null && recommendListEntity.getSongList().getSongLists() != null && !recommendListEntity.getSongList().getSongLists().isEmpty()){
                    showSongList(recommendListEntity.getSongList().getSongLists().get(0));
                }
                // The entity replaces the adapter's data, and the scroll resets so new results
                // start at the top.
                adapter.setEntity(recommendListEntity);
                adapter.notifyDataSetChanged();
                scrollView.scrollTo(0,0);
                break;
        }
    }

    /**
     * Reacts to the retry event that InspirationFragment posts. It reloads only when online, with
     * a known song and an empty list.
     */
    public void onEventMainThread(PlayConstants event) {
        if(!ToolUtils.checkNetwork(getActivity())){
            return;
        }
        if (song != null && adapter.getItemCount()<=0) {
            ((RecommendListRequest) logic).loadSongRelated(song);
            bindSong(song);
        }
    }

    public void onEventMainThread(SongTextPair event) {
        if (!isAdded()){
            return ;
        }
        // Only an event for the song already held here triggers a reload; events for other songs
        // are ignored.
        if(song!=null && song.equals(event.song)){
            ((RecommendListRequest) logic).loadSongRelated(event.song);
            bindSong(event.song);
        }
    }

    private void bindSong(Song song){
        if (!isAdded()){
            return ;
        }
        if (song == null) {
            getView().findViewById(R.id.userLayout).setTag(R.id.userLayout,null);
            getView().findViewById(R.id.userLayout).setVisibility(View.GONE);
            return;
        }
        // The header comes from DjSongListCache, keyed by song key. On a cache miss the header is
        // hidden and its tag cleared, so a tap does nothing.
        DJSongList djSongList = DjSongListCache.getInstance().getDjSongList(song.getKey());
        if (djSongList != null){
            showSongList(djSongList);
        }else {
            getView().findViewById(R.id.userLayout).setTag(R.id.userLayout,null);
            getView().findViewById(R.id.userLayout).setVisibility(View.GONE);

        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Runs on the main looper, so the delayed loadData retries touch views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

    };
}
