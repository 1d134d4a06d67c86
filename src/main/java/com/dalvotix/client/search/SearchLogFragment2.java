/*
 * Shows the search landing page: the saved search history, hot tags and banners, or, in
 * accompaniment mode, a rank list filled from the shared SongQueue in place of those sections. Hot
 * tags and banners are requested through the SearchTagPresenter that createLogic returns. Its
 * answers arrive in onLogicCallback with an int type, and the type picks which section to fill or
 * hide. History comes from the SearchLogHistory singleton and is read again each time the fragment
 * becomes visible; its section is shown only when that list is non-empty. The fromAccompanySearch
 * flag, set from outside, decides which layout the other methods build, while login, logout,
 * resume and playback callbacks keep the login prompt, the banner holder and the rank rows in
 * step.
 */
package com.dalvotix.client.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.farm.adapter.FarmRankSongAdapter;
import com.dalvotix.client.farm.util.SongQueue;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.musicbox.RankActivity2;
import com.dalvotix.client.search.adapter.HotTagAdapter;
import com.dalvotix.client.search.adapter.SearchLogAdapter;
import com.dalvotix.client.search.request.SearchBannerHolder;
import com.dalvotix.client.search.request.SearchLogHistory;
import com.dalvotix.client.search.request.SearchTagPresenter;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.FlowLayoutManager;
import com.dalvotix.client.widget.OffsetDecoration;

import java.util.ArrayList;

public class SearchLogFragment2 extends SingBaseSupportFragment {
    /**
     * History list read from SearchLogHistory; the same reference is handed to SearchLogAdapter,
     * and onHiddenChanged replaces it and passes the new list on, so the fragment and the adapter
     * keep pointing at one list.
     */
    private ArrayList<String> logs;
    private LinearLayout musicianClassfyLayout;
    private View loginLayout;
    private View searchLogView;
    private View rankView;
    private View rankTitle;
    private SearchBannerHolder bannerHolder;
    private LinearLayout hotTagLayout;
    private RecyclerView hotTagRecycler;
    private LinearLayout searchLogLayout;
    private RecyclerView searchLogRecycler;
    /**
     * False by default, so the normal history, hot tag and banner page is built unless
     * setFromAccompanySearch(true) has been called.
     */
    private boolean fromAccompanySearch = false;

    private RecyclerView rankRecycler;
    private TextView moreText;
    private ImageView playAllIcon;
    private TextView playAllText;
    /**
     * Created only in showRankSongs and left null when SongQueue is empty or accompaniment mode is
     * off, which is why every refresh hook checks it for null before notifying.
     */
    private FarmRankSongAdapter rankAdapter;
    private HotTagAdapter hotTagAdapter;
    private SearchLogAdapter searchLogAdapter;

    @Override
    protected BaseLogic createLogic() {
        return createSearchLogic();
    }

    /**
     * Kept apart from createLogic so a subclass can return its own presenter; the rest of the
     * fragment casts logic to SearchTagPresenter, so an override must keep that type.
     */
    protected SearchTagPresenter createSearchLogic() {
        return new SearchTagPresenter(tag, this);
    }

    @Override
    protected void initState2() {
        // Takes the current history from the singleton; initAdapter and onPostCreateHook read
        // whatever this last stored.
        logs = SearchLogHistory.getInstance().getLogs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_log3, null);
        return root;
    }

    @Override
    protected void handleArguments(Bundle b) {
    }

    /**
     * Must be set before initAdapter and loadData run. When true, the log, hot tags and banners
     * are never set up or requested.
     */
    public void setFromAccompanySearch(boolean status){
        fromAccompanySearch = status;
    }

    private void bindViews(View root) {
        searchLogView = root.findViewById(R.id.view_search_log2);
        rankView = root.findViewById(R.id.view_bz_rank);
        rankTitle = root.findViewById(R.id.tv_rank_title);
        hotTagLayout = (LinearLayout) root.findViewById(R.id.layout_hot_tag);
        hotTagRecycler = (RecyclerView) root.findViewById(R.id.rv_hot_tag);
        searchLogLayout = (LinearLayout) root.findViewById(R.id.layout_search_log);
        searchLogRecycler = (RecyclerView) root.findViewById(R.id.rv_search_log);
        loginLayout = root.findViewById(R.id.loginLayout);

        // The banner holder exists only after bindViews, so lifecycle and callback code checks it
        // for null before use.
        bannerHolder = new SearchBannerHolder(getContext(), root.findViewById(R.id.search_banner_view));

        // findViewById may return null here, so the retry listener is attached only when the
        // loading view exists.
        View loadingView = root.findViewById(R.id.ll_farm_loading);
        if (loadingView != null) {
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchTagPresenter) logic).loadBanners();
                    // Together with the loadBanners request just above, this resets the holder to
                    // no list with the flag true; the answer later arrives as callback type 8 or
                    // 9, which pass false.
                    bannerHolder.setBanners(null, true);
                }
            });
        }
    }

    @Override
    protected void initViews(View root) {
        bindViews(root);
        musicianClassfyLayout = (LinearLayout) root.findViewById(R.id.musician_classfy);
    }

    @Override
    protected void initAdapter() {

        //boolean 为真，隐藏整个布局。
        if(fromAccompanySearch && getView() !=null){
            // In accompaniment mode the history area is hidden but keeps its space, the rank list
            // is shown instead, and no layout managers or decorations are set on the tag and
            // history recyclers. If getView() is null the flag is ignored and the normal setup
            // below runs.
            searchLogView.setVisibility(View.INVISIBLE);
            showRankSongs();
            return;
        }

        hotTagRecycler.setLayoutManager(new FlowLayoutManager(getActivity()));
        hotTagRecycler.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getContext(), 6.0F), 0, DisplayUtil.dip2px(getContext(), 15.0F)));
        searchLogRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A null or empty history removes the section from the layout entirely, so it takes no
        // space.
        if (logs != null && !logs.isEmpty()) {
            searchLogLayout.setVisibility(View.VISIBLE);
        } else {
            searchLogLayout.setVisibility(View.GONE);
        }
        // Sets the login prompt once from the current login state; onLoginSuccess and
        // onLogoutSuccess keep it in step afterwards.
        updateLoginLayout();
    }

    @Override
    protected void initListeners() {
        // Opening the musician category page also sends two report events, one through each stats
        // helper.
        musicianClassfyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MusicianClassfyActivity.class);
                startActivity(intent);

                DokiEventReport.reportSearchMusicianSort();
                SearchUmsReport.reportSecondClick();
            }
        });
        loginLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                toLogin();
            }
        });
    }

    @Override
    protected void onPostCreateHook() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Hot tags start with no list; onLogicCallback type 1 supplies them later through setTags.
        hotTagAdapter = new HotTagAdapter(inflater, null);
        hotTagRecycler.setAdapter(hotTagAdapter);

        // The adapter receives the same list object held in logs.
        searchLogAdapter = new SearchLogAdapter(inflater, logs);
        // After an entry is deleted, visibility is recomputed from logs, so the section only
        // reaches GONE if the adapter removed the entry from that same list.
        searchLogAdapter.setListener(new SearchLogAdapter.OnLogDeleteListener() {
            @Override
            public void onDelete(String keyword, int position) {
                updateSearchLogVisibility();
            }
        });
        searchLogRecycler.setAdapter(searchLogAdapter);
    }

    private void updateSearchLogVisibility() {
        // Precondition: logs is non-null, since size() is called on it directly; zero entries
        // remove the section from the layout.
        if (logs.size() == 0) {
            searchLogLayout.setVisibility(View.GONE);
        } else {
            searchLogLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Nothing is requested in accompaniment mode, so hot tag and banner results only follow the
     * requests made in normal mode.
     */
    @Override
    protected void loadData() {
        //判断是不是  伴奏搜索来的
        if (!fromAccompanySearch){
            ((SearchTagPresenter) logic).requestHotTags();
            ((SearchTagPresenter) logic).loadBanners();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        //boolean 为真，隐藏整个布局。
        if(fromAccompanySearch && getView() !=null){
            // In accompaniment mode the history is forced hidden on every show or hide, and it is
            // never reloaded.
            searchLogView.setVisibility(View.INVISIBLE);
            return;
        }

        if (!hidden) {
            //更新界面
            logs = SearchLogHistory.getInstance().getLogs();
            // On becoming visible the history has just been re-read, so searches made while hidden
            // appear; the adapter gets the new list, redraws, and section visibility follows its
            // size.
            searchLogAdapter.setLogs(logs);
            searchLogAdapter.notifyDataSetChanged();
            updateSearchLogVisibility();
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        // Type 8 carries the banner ArrayList and type 9 clears the holder with no list; both skip
        // the holder if views are not bound yet.
        if (type == 8) {
            ArrayList banners = (ArrayList) result.getReturnObject();
            if (bannerHolder != null) {
                bannerHolder.setBanners(banners, false);
            }

        } else if (type == 9) {
            if (bannerHolder != null) {
                bannerHolder.setBanners(null, false);
            }
        } else if (type == 1) {
            hotTagLayout.setVisibility(View.VISIBLE);
            ArrayList returnObject = (ArrayList) result.getReturnObject();
            hotTagAdapter.setTags(returnObject);
            // The adapter refresh is posted to the layout's message queue, so it runs after this
            // callback returns rather than inside it.
            hotTagLayout.post(new Runnable() {
                @Override
                public void run() {
                    hotTagAdapter.notifyDataSetChanged();
                }
            });
        } else if(type == 2){
            hotTagLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner holder is resumed and paused together with the fragment; rank rows are
        // redrawn only if the rank list was built.
        if (bannerHolder != null) {
            bannerHolder.resumeBanner();
        }
        if (rankAdapter!=null){
            rankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerHolder != null) {
            bannerHolder.pauseBanner();
        }
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        if (rankAdapter!=null){
            rankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        if (rankAdapter!=null){
            rankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        updateLoginLayout();
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        updateLoginLayout();
    }

    /**
     * loginLayout is null until bindViews runs, so a login or logout callback arriving earlier
     * does nothing; the state is read from MyApplication's isLogin at call time.
     */
    private void updateLoginLayout() {
        if (loginLayout != null) {
            if (MyApplication.getInstance().isLogin) {
                loginLayout.setVisibility(View.GONE);
            } else {
                loginLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    private void showRankSongs(){
        // An empty queue returns before anything is shown or created, leaving rankView as the
        // layout sets it and rankAdapter null.
        if (SongQueue.getSongs().isEmpty()){
            return ;
        }
        rankView.setVisibility(View.VISIBLE);
        rankTitle.setVisibility(View.VISIBLE);
        // These children are looked up inside rankView, so ids such as more and rv must belong to
        // that view's layout.
        moreText = (TextView) rankView.findViewById(R.id.more);
        rankRecycler = (RecyclerView) rankView.findViewById(R.id.rv);
        playAllIcon = (ImageView) rankView.findViewById(R.id.playall_icon);
        playAllText = (TextView) rankView.findViewById(R.id.playall_tv);
        rankRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no songs; setSongs below fills it from SongQueue once the
        // listeners are wired.
        rankAdapter = new FarmRankSongAdapter(this, null);
        rankAdapter.setRankType(3);
        rankRecycler.setAdapter(rankAdapter);

        moreText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getContext(), RankActivity2.class);
                intent.putExtra("rankId", "bz");
                intent.putExtra("rankName", "伴奏榜");
                startActivity(intent);
            }
        });
        playAllIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The shared queue is read again at click time, since it may have emptied after
                // the list was shown; playback starts at index 0, the top of the queue.
                if(SongQueue.getSongs().isEmpty()){
                    return ;
                }
                PlayerController.playSongList(SongQueue.getSongs(), 0, true);
                ActivityUtils.toPlayerActivity(getActivity());
                StatisticsReporter.reportSearchRankAll(getSourcePath());
            }
        });

        // The text and the icon run the same play-all action, so a change to one should be copied
        // to the other.
        playAllText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(SongQueue.getSongs().isEmpty()){
                    return ;
                }
                PlayerController.playSongList(SongQueue.getSongs(), 0, true);
                ActivityUtils.toPlayerActivity(getActivity());
                StatisticsReporter.reportSearchRankAll(getSourcePath());
            }
        });

        rankAdapter.setSongs(SongQueue.getSongs());
        rankAdapter.notifyDataSetChanged();
        // The loading placeholder inside rankView is hidden because the rows come from the queue
        // already in memory, with no request to wait for.
        rankView.findViewById(R.id.loadLayout).setVisibility(View.GONE);

    }
}
