/*
 * Drives the play page's recommendation panel: when a song is set it asks a RecommendListRequest
 * for related songs, and results arrive in onLogicCallback under codes 2, 3 and 4 to fill the
 * RecommendListAdapter and switch between loading, list and retry views. It also shows a
 * source-songlist entry whose target object is stored as a view tag on djLayout, so the click
 * handler opens whatever was bound last. The view fields are filled by initView, and only
 * showDefaultView tolerates being called before that.
 */
package com.dalvotix.client.drama.lyric;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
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
import com.dalvotix.client.play.util.DjSongListCache;
import com.dalvotix.client.play.widget.NestedScrollView;
import com.dalvotix.client.play.widget.RecyclerView;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * 播放页推荐歌曲板块，并显示当前歌曲的来源歌单入口。
 */
public class DjRecommendSection extends SongPlaybackDelegate {

    private FrescoDraweeView cover;
    private TextView djName, djSongCount;
    private NestedScrollView scrollView;
    private RecyclerView songRecycler;
    private ViewGroup loadingLayout;
    private ViewGroup stateLayout;
    private TextView stateText;
    private RecommendListAdapter adapter;
    /**
     * The hosting activity doubles as the PathInfo; it is handed to the adapter and used to stamp
     * each recommended song with its play-page source path.
     */
    private PathInfo pathInfo;

    @Override
    protected BaseLogic createModel() {
        return newPresenter();
    }

    public DjRecommendSection(SingBaseDelegateActivity activity) {
        super(activity);
        pathInfo = activity;
    }

    @Override
    protected void initView(View rootView) {
        cover = rootView.findViewById(R.id.djIcon);
        djName = rootView.findViewById(R.id.djName);
        djSongCount = rootView.findViewById(R.id.djSongCount);
        songRecycler = rootView.findViewById(R.id.recyclerView);
        loadingLayout = rootView.findViewById(R.id.playerLoadingLayout);
        stateLayout = rootView.findViewById(R.id.stateLayout);
        // stateText is looked up inside stateLayout, so stateLayout has to be found first.
        stateText = stateLayout.findViewById(R.id.stateTv);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        djLayout = rootView.findViewById(R.id.djLayout);
    }
    /**
     * Holds the source-songlist entry; its tag under the R.id.djLayout key carries the object a
     * click opens, or null when there is nothing to open.
     */
    private View djLayout;
    @Override
    protected void initData() {
        adapter = new RecommendListAdapter(getActivity(), pathInfo);
        songRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        songRecycler.setAdapter(adapter);

        ProgressBar progressBar = loadingLayout.findViewById(R.id.xlistview_footer_progressbar);
        if (progressBar.getIndeterminateDrawable() != null) {
            // mutate gives this progress bar its own drawable state, so tinting it with the skin
            // colour b_color_b2 does not recolour other views that share the same drawable
            // resource.
            Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_b2), PorterDuff.Mode.SRC_IN));
            progressBar.setIndeterminateDrawable(drawable);
        }
    }

    @Override
    public void onSongChanged(Song song) {

    }

    @Override
    protected void initEvent() {
        djLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before the tag is read, so offline taps only show a
                // toast.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                // A null tag means updateDjEntry found no cached songlist for the current song, so
                // the click does nothing.
                if (v.getTag(R.id.djLayout) == null){
                    return;
                }
                Object tag = v.getTag(R.id.djLayout);
                if(tag == null)
                    return;
                if(tag instanceof DJSongList){
                    DJSongList djSongList = (DJSongList) tag;
                    // A list whose id is "recommend" opens the guess-you-like screen with the
                    // "play" argument; any other id reports the source-songlist statistic and
                    // opens DjListDetailActivity2 with the list serialized under
                    // "djsonglist_bundle_data".
                    if(djSongList.getId().equals("recommend")){
                        ActivityUtils.toGuessULikeActivity(getActivity(),"play");
                    }else {
                        /** 来源歌单*/
                        PlayPageStatistics.reportSourceSongsheet();
                        Intent intent = new Intent(getActivity(), DjListDetailActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", djSongList);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                }else if (tag instanceof AlbumInfo){
                    AlbumInfo albumInfo = (AlbumInfo) tag;
                    ActivityUtils.toAlbumDetailActivity(getActivity(), albumInfo);
                }
            }
        });

        // Tapping the state layout retries: it reloads related songs for the song the player
        // currently holds, and does nothing when there is none.
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                Song song = PlayerController.fetchCurrentSong();
                if (song != null) {
                    ((RecommendListRequest) model).loadSongRelated(song);
                }
            }
        });
    }

    @Override
    public void onSongSet(Song song) {
        // Missing, intercepted and drama songs get no recommendations, so the whole panel is
        // hidden.
        if (song == null || song.intercept() || song.isDrama()) {
            showDefaultView();
        } else {
            ((RecommendListRequest) model).loadSongRelated(song);
            // The loading view appears only when nothing is listed yet; otherwise the previous
            // list stays on screen until the new result arrives.
            if (adapter.getItemCount() <= 0)
                showLoading();
        }
        // The source-songlist entry is refreshed for every song, including the hidden cases, so it
        // always reflects the song just set.
        updateDjEntry(song);
    }

    protected RecommendListRequest newPresenter() {
        return new RecommendListRequest(tag, this);
    }

    public void showDefaultView() {
        // Returns early when called before initView has bound the views.
        if (stateLayout == null)
            return;
        KGLog.d(tag, "defaultView");
        stateLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void updateDjEntry(Song song) {
        if (song == null) {
            djLayout.setTag(R.id.djLayout, null);
            djLayout.setVisibility(View.GONE);
            return;
        }
        // The entry is shown only when DjSongListCache holds a list for this song's key; otherwise
        // the tag is cleared so a click cannot open the previous song's list.
        DJSongList djSongList = DjSongListCache.getInstance().getDjSongList(song.getKey());
        if (djSongList != null) {
            bindDjList(djSongList);
            return;
        }
        djLayout.setTag(R.id.djLayout, null);
        djLayout.setVisibility(View.GONE);
    }

    private void bindDjList(DJSongList djSongList) {
        String photoUrl = djSongList.getPhotoUrl();
        // The cover is requested at 200 by 200 through ToolUtils.getPhoto; name and count are
        // shown as "来源歌单:<name>" and "<count>首".
        cover.setCustomImgUrl(ToolUtils.getPhoto(photoUrl, 200, 200));
        djName.setText(String.format("来源歌单:%s", djSongList.getName()));
        djSongCount.setText(String.format("%s首", djSongList.getSongCount()));
        djLayout.setVisibility(View.VISIBLE);
        // This tag is what the djLayout click handler reads to decide where to navigate.
        djLayout.setTag(R.id.djLayout, djSongList);
    }

    private void showLoading() {
        // Hides the list but keeps the scroll container visible so the spinner shows in its place.
        songRecycler.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);
    }

    private void showList() {
        songRecycler.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        KGLog.d(tag, "showContent");
        stateLayout.setVisibility(View.GONE);
        songRecycler.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        // Keeps the scroll container visible and shows the retry text in stateLayout, whose click
        // listener reloads the current song's recommendations.
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        stateText.setText("网络不好，点我重新查找");
    }


    @Override
    public void onLogicCallback(LogicResult tr, int what) {
        switch (what) {
            case 2:
                showList();
                showContent();
                // Code 2 carries a RecommendListEntity; each of its songs is stamped with the
                // prefix path of pathInfo before the adapter sees it, and the view scrolls back to
                // the top for the new list.
                RecommendListEntity enity = (RecommendListEntity) tr.getReturnObject();
                if (enity.getSong() != null && enity.getSong().getSongs() != null) {
                    for (int i = 0; i < enity.getSong().getSongs().size(); i++) {
                        enity.getSong().getSongs().get(i).setPlayPage(SourcePathHelper.getPrePath(pathInfo));
                    }
                }
                adapter.setEntity(enity);
                adapter.notifyDataSetChanged();
                scrollView.scrollTo(0, 0);
                break;
            // On error the retry view appears only when the list is empty, so earlier results stay
            // visible after a failed reload.
            case 3://error
                showList();
                if (adapter.getItemCount() <= 0) {
                    showNetworkError();
                }
                break;
            case 4://nodata
                // No data just clears the loading spinner, leaving whatever the adapter already
                // holds.
                showList();
                break;

        }
    }
}
