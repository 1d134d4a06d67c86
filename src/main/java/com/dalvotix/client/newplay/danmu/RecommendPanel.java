/*
 * Shows songs related to the current track, plus a header naming the playlist or album the track
 * came from. onLoad asks RecommendListRequest for related songs, and results come back through
 * onLogicCallback: flag 2 fills the adapter, flag 3 adds a retry prompt when the list is empty,
 * and flag 4 only reveals the list. The header view's tag holds the DJSongList or AlbumInfo that
 * its click handler opens. updateDjLayout fills it from DjSongListCache, and onPlayInfoChanged
 * fills it from album info only while no header is shown.
 */
package com.dalvotix.client.newplay.danmu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.adapter.RecommendListAdapter;
import com.dalvotix.client.play.comment.RecommendListRequest;
import com.dalvotix.client.play.entity.RecommendListEntity;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.controls.PlayBaseLogic;
import com.dalvotix.client.play.util.DjSongListCache;
import com.dalvotix.client.play.widget.NestedScrollView;
import com.dalvotix.client.play.widget.RecyclerView;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * 为你推荐
 */
public class RecommendPanel extends PlayBaseLogic implements BaseLogic.LogicCallback {
    private FrescoDraweeView djIcon;
    private TextView djName;
    private RecyclerView recyclerView;
    private RecommendListAdapter adapter;
    private RecommendListRequest presenter;
    private ViewGroup loadingLayout;
    private ViewGroup stateLayout;
    private TextView stateText;
    private NestedScrollView scrollView;
    /**
     * setupLogic passes the current value to the adapter, and each flag-2 result reads it again to
     * stamp the songs' play-page path.
     */
    private PathInfo listSource;

    public void setListSource(PathInfo listSource) {
        this.listSource = listSource;
    }

    public RecommendPanel(String tag, SingBaseCompatActivityWithLogicView activity, View contentView) {
        super(tag, activity, contentView);
    }

    @Override
    protected void initView(View boxView) {
        djIcon = boxView.findViewById(R.id.djIcon);
        djName = boxView.findViewById(R.id.djName);
        recyclerView = boxView.findViewById(R.id.recyclerView);
        loadingLayout = boxView.findViewById(R.id.playerLoadingLayout);
        stateLayout = boxView.findViewById(R.id.stateLayout);
        stateText = stateLayout.findViewById(R.id.stateTv);
        scrollView = boxView.findViewById(R.id.nestedScrollView);
    }

    @Override
    protected void setupLogic() {
        adapter = new RecommendListAdapter(getActivity(), listSource);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // presenter is created here, so setupLogic has to run before setupListeners, which calls
        // onLoad and uses it.
        presenter = new RecommendListRequest(tag, this);
    }

    @Override
    protected void setupListeners() {
        onLoad();
        getLogicView().findViewById(R.id.djLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A header click needs the network. The tag holds whatever showDjList or
                // onPlayInfoChanged last stored, and a missing tag opens nothing.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                Object detailObj = view.getTag(R.id.djLayout);
                if (detailObj == null) return;
                detailObj = view.getTag(R.id.djLayout);
                if (detailObj == null) return;
                if (detailObj instanceof DJSongList) {
                    DJSongList djSongList = ((DJSongList) detailObj);
                    // A playlist whose id is "recommend" opens the guess-you-like page instead of
                    // the playlist detail screen.
                    if (djSongList.getId().equals("recommend")) {
                        // 猜你喜欢
                        ActivityUtils.toGuessULikeActivity(getActivity(), "play");
                        return;
                    }
                    PlayPageStatistics.reportSourceSongsheet();
                    Intent intent = new Intent(getActivity(), DjListDetailActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("djsonglist_bundle_data", djSongList);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (detailObj instanceof AlbumInfo) {
                    AlbumInfo album = (AlbumInfo) detailObj;
                    ActivityUtils.toAlbumDetailActivity(getActivity(), album);
                }
            }
        });
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry prompt reloads related songs for whatever the player has now, and does
                // nothing when no song is current.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                Song curSong = PlayerController.fetchCurrentSong();
                if (curSong == null) return;
                presenter.loadSongRelated(curSong);
            }
        });
    }

    public void showDefaultView() {
        // A null stateLayout means initView hasn't run yet, so there is nothing to hide.
        if(stateLayout == null) return;
        KGLog.d(tag, "defaultView");
        stateLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void updateDjLayout(Song song) {
        if (song != null) {
            // A cached playlist for the song's key takes the header. Otherwise the header is
            // hidden and its tag cleared, so a stale source can't be opened.
            DJSongList djSongList = DjSongListCache.getInstance().getDjSongList(song.getKey());
            if (djSongList != null) {
                showDjList(djSongList);
                return;
            }
        }
        getLogicView().findViewById(R.id.djLayout).setTag(R.id.djLayout, null);
        getLogicView().findViewById(R.id.djLayout).setVisibility(View.GONE);
    }

    public void onPlayInfoChanged(AlbumInfo albumInfo) {
        // Ignored for a null album, for album id 0, and while the header is already visible, so a
        // playlist shown by updateDjLayout is not replaced.
        if(albumInfo == null) {
            return;
        }
        if(albumInfo.getAlbumId() == 0){
            return;
        }
        if (getLogicView().findViewById(R.id.djLayout).getVisibility() == View.GONE) {
            djIcon.setCustomImgUrl(ToolUtils.getPhoto(albumInfo.getCover(), 200, 200));
            djName.setText(String.format("来源专辑:%s", albumInfo.getTitle()));
            getLogicView().findViewById(R.id.djLayout).setVisibility(View.VISIBLE);
            getLogicView().findViewById(R.id.djLayout).setTag(R.id.djLayout, albumInfo);
        }
    }

    private void showDjList(DJSongList djSongList) {
        djIcon.setCustomImgUrl(ToolUtils.getPhoto(djSongList.getPhotoUrl(), 200, 200));
        djName.setText(String.format("来源歌单:%s", djSongList.getName()));
        getLogicView().findViewById(R.id.djLayout).setVisibility(View.VISIBLE);
        getLogicView().findViewById(R.id.djLayout).setTag(R.id.djLayout, djSongList);
    }

    private void showLoading() {
        // The loading state hides the list but keeps the scroll container visible to hold the
        // spinner.
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);
    }

    private void showRecommendList() {
        // Leaves stateLayout as it is; showContentView is what hides the retry prompt.
        recyclerView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

    }

    private void showContentView() {
        KGLog.d(tag,"showContent");
        stateLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        // The error state keeps any list visible and adds a tappable retry prompt.
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        stateText.setText("网络不好，点我重新查找");
    }

    @Override
    public void onLogicCallback(LogicResult result, int flag) {
        switch (flag) {
            // Flag 3 keeps existing items. If an earlier load left 5 songs, a failed reload still
            // shows them, and the prompt appears only when the adapter has no items.
            case 4:
                showRecommendList();
                break;
            case 3: {
                showRecommendList();
                if (adapter.getItemCount() <= 0) {
                    showNetworkError();
                }
                break;
            }
            case 2:
                showRecommendList();
                showContentView();
                // Flag 2 carries a RecommendListEntity. Each of its songs gets the play-page path
                // derived from listSource before the adapter refreshes and the view scrolls back
                // to the top.
                RecommendListEntity entity = (RecommendListEntity) result.getReturnObject();
                if(entity.getSong()!=null && entity.getSong().getSongs()!=null) {
                    for(int i=0; i<entity.getSong().getSongs().size();i++){
                        entity.getSong().getSongs().get(i).setPlayPage(SourcePathHelper.getPrePath(listSource));
                    }
                }
                adapter.setEntity(entity);
                adapter.notifyDataSetChanged();
                scrollView.scrollTo(0, 0);
                break;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Loading is shown only while the list is empty, so a reload for a new song keeps the old
        // list until the result arrives. With no current song the panel returns to its blank
        // default state. The header is updated either way, and a null song hides it.
        Song curSong = PlayerController.fetchCurrentSong();
        if(curSong!=null) {
            presenter.loadSongRelated(curSong);
            if(adapter.getItemCount() <= 0) {
                showLoading();
            }
        } else {
            showDefaultView();
        }
        updateDjLayout(curSong);
    }
}
