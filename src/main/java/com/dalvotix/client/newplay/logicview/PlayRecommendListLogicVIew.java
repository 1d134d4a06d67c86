/*
 * Drives a player-screen panel that lists recommendations for the song now playing and shows the
 * playlist entry cached for that song. findViews binds the widgets, and initData builds the
 * adapter and a RecommendListPresenter. initListeners wires the clicks and also triggers the first
 * load through OnPlayStatePrepared, so it must run after initData has created presenter and
 * adapter. The presenter reports back through onResult with a type code, and the show methods
 * toggle visibility of the list, the loading spinner and the error state. The playlist row's view
 * tag carries the DjEntity that its click handler opens.
 */
package com.dalvotix.client.newplay.logicview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DjEntity;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.adapter.RecommendListAdapter;
import com.dalvotix.client.play.cache.SongDjCache;
import com.dalvotix.client.play.presenter.RecommendListPresenter;
import com.dalvotix.client.play.stat.PlayStatHelper;
import com.dalvotix.client.play.entity.RecommendListEntity;
import com.dalvotix.client.play.ui.view.BasePlayerLogicView;
import com.dalvotix.client.play.widget.NestedScrollView;
import com.dalvotix.client.play.widget.RecyclerView;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class PlayRecommendListLogicVIew extends BasePlayerLogicView implements BasePresenter.PresenterView {

    private NestedScrollView nestedScrollView;
    private FrescoDraweeView djIcon;

    private TextView djName;

    private RecyclerView recyclerView;
    private RecommendListAdapter adapter;
    private RecommendListPresenter presenter;

    private ViewGroup loadingLayout;
    private ViewGroup stateLayout;
    private TextView stateTv;

    public PlayRecommendListLogicVIew(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }

    @Override
    protected void findViews(View view) {
        djIcon = (FrescoDraweeView)view.findViewById(R.id.djIcon);

        djName = (TextView)view.findViewById(R.id.djName);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

        loadingLayout = (ViewGroup) view.findViewById(R.id.playerLoadingLayout);
        stateLayout = (ViewGroup)view.findViewById(R.id.stateLayout);
        // Looked up inside stateLayout, so stateLayout must be found first or this line throws a
        // NullPointerException.
        stateTv = (TextView)stateLayout.findViewById(R.id.stateTv);

        nestedScrollView = (NestedScrollView)view.findViewById(R.id.nestedScrollView);
    }

    @Override
    protected void initData() {
        adapter = new RecommendListAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Passes this as the PresenterView, so load results arrive in onResult.
        presenter = new RecommendListPresenter(tag,this);
    }

    @Override
    protected void initListeners() {
        // Loads right away so the panel fills for a song that is already playing. It needs the
        // presenter and adapter from initData, or it throws a NullPointerException.
        OnPlayStatePrepared();
        getRootView().findViewById(R.id.djLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                // The tag is set by showDj and cleared to null when no cached entry exists, so
                // tapping the row with no entry does nothing.
                if (view.getTag(R.id.djLayout) != null) {
                    DjEntity entity = (DjEntity) view.getTag(R.id.djLayout);
                    if (entity != null) {
                        // An entry whose id is the literal "recommend" opens the guess-you-like
                        // screen with source "play" instead of a detail page. getId must not
                        // return null here, or equals throws.
                        if (entity.getId().equals("recommend")) {
                            ActivityUtils.toGuessULikeActivity(getActivity(),"play");
                        } else {
                            PlayStatHelper.reportDjClick();
                            Intent intent = new Intent(getActivity(), DjListDetailActivity2.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("djsonglist_bundle_data", entity);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });

        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }else{
                    // Retries the load for the current song. With no song playing, the tap does
                    // nothing and the error state stays on screen.
                    Song song = PlayerController.fetchCurrentSong();
                    if(song!=null){
                        presenter.loadRecommend(song);
                    }
                }
            }
        });
    }

    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        Song song = PlayerController.fetchCurrentSong();
        if (song != null) {
            presenter.loadRecommend(song);
            // The spinner shows only when nothing is listed yet. If old items are present, they
            // stay visible while the reload runs.
            if (adapter.getCount() <= 0) {
                showLoading();
            }
        } else {
            // With no current song, the whole panel is hidden.
            showDefault();
        }
        // Runs in both branches, so the playlist row is also hidden when there is no song.
        updateDjLayout(song);
    }

    private void showDj(DjEntity entity) {
        // Asks ToolUtils.getPhoto for a 200 by 200 version of the playlist image URL.
        djIcon.setCustomImgUrl(ToolUtils.getPhoto(entity.getImgUrl(), 200, 200));
        djName.setText(String.format("来源歌单:%s", entity.getName()));
        getRootView().findViewById(R.id.djLayout).setVisibility(View.VISIBLE);
        // Stores the entity on the view under the same id, so the click listener can read it back.
        getRootView().findViewById(R.id.djLayout).setTag(R.id.djLayout, entity);

    }

    private void updateDjLayout(Song song) {
        if (song == null) {
            getRootView().findViewById(R.id.djLayout).setTag(R.id.djLayout, null);
            getRootView().findViewById(R.id.djLayout).setVisibility(View.GONE);
        } else {
            // Looks up the cached playlist by the song's key. A cache miss hides the row and
            // clears its tag, just like the no-song case.
            DjEntity dj = SongDjCache.getInstance().getDjBySongKey(song.getKey());
            if (dj != null) {
                showDj(dj);
            } else{
                getRootView().findViewById(R.id.djLayout).setTag(R.id.djLayout, null);
                getRootView().findViewById(R.id.djLayout).setVisibility(View.GONE);
            }
        }
    }


    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Shows the scroll container with the spinner while the list and the error view are
        // hidden.
        nestedScrollView.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        nestedScrollView.setVisibility(View.VISIBLE);
        // Leaves stateLayout as it was, so a caller that needs it hidden follows with showContent.
        loadingLayout.setVisibility(View.GONE);
    }


    private void showNetworkError(){
        nestedScrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        stateTv.setText("网络不好，点我重新查找");
    }

    private void showContent(){
        Logger.debug(tag,"showContent");
        stateLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        nestedScrollView.setVisibility(View.VISIBLE);
    }

    public void showDefault(){
        // Skips all work when called before findViews has bound the views, which avoids a
        // NullPointerException.
        if(stateLayout!=null){
            Logger.debug(tag,"defaultView");
            stateLayout.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResult(ResultMessage msg,int type) {
        // Type 2 carries a result to display, type 3 may show the network error, type 4 only
        // reveals the list, and any other code is ignored.
        switch (type) {
            case 2:
                showList();
                showContent();
                // The cast expects a RecommendListEntity in the message for type 2. Any other
                // object throws a ClassCastException.
                RecommendListEntity entity = (RecommendListEntity) msg.getReturnObject();
                adapter.setData(entity);
                adapter.notifyDataChanged();
                // Scrolls back to the top, so a new song's list starts at its first item.
                nestedScrollView.scrollTo(0, 0);
                break;
            case 3:
                showList();
                // only show the error state when there is nothing to display
                if (adapter.getCount() <= 0) {
                    showNetworkError();
                }
                break;
            case 4:
                showList();
                break;
            default:
                break;
        }
    }
}
