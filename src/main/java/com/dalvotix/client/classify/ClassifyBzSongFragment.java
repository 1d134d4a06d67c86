/*
 * Shows the songs of one category as a paged, sortable list with a sort bar, a help tip and a
 * play-all control. The category arrives through the fragment arguments built by newInstance and
 * is read back in handleArguments, and requestData waits for it before asking SongListRequest for
 * a page. sortIndex picks both the label shown and the key sent with each load, and a sort change
 * or a new filter goes through reloadWithFilter, which restarts paging from page 1. Player
 * callbacks redraw the adapter so rows follow playback state.
 */
package com.dalvotix.client.classify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.player.PlayerController;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.logic.SongListRequest;
import com.dalvotix.client.classify.adapter.ClassifyHotSongAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.widget.TipsDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类下的歌曲列表，支持排序
 */
public class ClassifyBzSongFragment extends TDataListFragment<SongListRequest, Song,ClassifyHotSongAdapter> implements ClassifySortPopup.SortListener{


    /**
     * Parallel to sortKeys: the same sortIndex picks the label shown in sortText and the key sent
     * to the server, so both arrays must keep the same length and order.
     */
    private String sortLabels[] = new String[]{"综合排序", "播放最多", "评论最多"};
    /**
     * Index 0 sends an empty key, which is the default ordering.
     */
    private String sortKeys[] = new String[]{"", "plays", "comments"};


    private View sortLayout;
    private TextView sortText;
    private ClassifySortPopup sortPopup;
    /**
     * Starts at 0, the default order, and changes only through setSortIndex.
     */
    private int sortIndex;
    private ImageView helpIcon;
    private TipsDialog helpTip;
    private JavaObjectFileUtil<ArrayList<String>> ruleCache;

    private ImageView playIcon;
    private TextView playNameText;
    private Type classifyType;
    /**
     * Height in dp that the scroll listener converts to pixels before measuring the scroll offset.
     */
    int offsetDp = 45;

    @Override
    protected SongListRequest createPresenter() {
        // createLogic calls the same method, and each call builds a new SongListRequest.
        return resetRefreshState();
    }

    @Override
    protected ClassifyHotSongAdapter createAdapter() {
        return createHotSongAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Pass a non-null Type, because its style is read here for the play arguments.
     */
    public static ClassifyBzSongFragment newInstance(Type classifyType){
        ClassifyBzSongFragment fragment = new ClassifyBzSongFragment();
        Bundle bundle = new Bundle();
        SingBaseSupportFragment.putPlayArgs(bundle, "音乐分区", classifyType.getStyle());
        // handleArguments reads the type back under this same key.
        bundle.putSerializable("classify", classifyType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        Serializable serializable = bundle.getSerializable("classify");
        // When the type is missing, classifyType stays null and requestData keeps rescheduling
        // itself.
        if (serializable == null) {
            showToast("找不到分类");
            return;
        }
        classifyType = (Type)serializable;
    }

    protected SongListRequest resetRefreshState() {
        return new SongListRequest(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initState2() {
        super.initState2();
        ruleCache = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
        // Each request asks for pages of 20 songs.
        setPageSize(20);
    }

    @Override
    protected void initViews(View views) {
        super.initViews(views);

        sortLayout = views.findViewById(R.id.layout_sort);
        sortText = (TextView) views.findViewById(R.id.tv_sort);
        helpIcon = (ImageView) views.findViewById(R.id.iv_help);


        playIcon = (ImageView) views.findViewById(R.id.play_icon);
        playNameText = (TextView) views.findViewById(R.id.play_name);
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        // The sort bar starts hidden, and only the scroll listener shows it.
        sortLayout.setVisibility(View.GONE);
        // Passing null turns off the pull-to-refresh view, so a reload happens only through
        // reloadWithFilter.
        recyclerLayout.setRefreshView(null);
        sortPopup = new ClassifySortPopup(getActivity(), this);
        sortPopup.setTitles(sortLabels);
        helpTip = new TipsDialog(getActivity());
        helpTip.hideButtons(true).setExitText("我知道了").hideMessage().setTitleGravity(3);
        // Keeps the "no more" footer visible once the last page has loaded.
        recyclerLayout.setNoMoreHideWhenNoMoreData(false);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The same 45 dp is subtracted again below, so the threshold works out to zero.
                // The bar shows once scrollOffset is positive and hides at zero or below.
                int offset = DisplayUtil.dip2px(getActivity(), offsetDp);
                // Skipped on an empty list so that the layout manager is not measured with no
                // rows.
                if (adapter.getItemCount() == 0)
                    return;
                int scrollOffset = scrollOffset(recyclerLayout.getRecyclerView(), offset);
                if (scrollOffset > offset - DisplayUtil.dip2px(getActivity(), offsetDp)) {
                    sortLayout.setVisibility(View.VISIBLE);
                } else {
                    sortLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassifyActivity.initTvSortUp(sortText);
                ClassifyActivity.initPopWindowDismiss(sortPopup, sortText);
                // The popup opens below the sort bar with the current index marked, and its choice
                // comes back through onSelected.
                sortPopup.show(sortLayout, sortIndex);
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpTip.setTitle("根据歌曲的热度排序，歌曲热度通过播放、收藏、下载等多个行为综合计算");
                helpTip.show();
            }
        });

        playNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAll();
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAll();
            }
        });
    }

    private void playAll() {
        // Does nothing until at least one page has loaded.
        if (dataList == null || dataList.isEmpty())
            return;
        ClassifyStatistics.hotMusicPlay(classifyType.getStyle());
        // Queues the whole loaded list and starts from the first song.
        PlayerController.playSongList(dataList, 0, true);
    }

    /**
     * Estimates how far the list has scrolled in pixels as offset plus position times row height
     * minus the first visible view's bottom. For example, with offset 90, position 0 and bottom 90
     * it returns 0, and after a 10 px scroll the bottom is 80 and it returns 10. At position 3
     * with rows 120 px high and bottom 50, it returns 90 + 360 - 50 = 400.
     */
    private int scrollOffset(RecyclerView recyclerView,int offset) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View c = manager.getChildAt(0); //获取可视的第一个view
        if (c == null) {
            // no rows laid out yet (the list was just filled or emptied): nothing is scrolled
            return 0;
        }
        int position = manager.findFirstVisibleItemPosition();  //获取第一个可见view的位置
        int bottom = manager.getDecoratedBottom(c); //获取该view的底部位置
        // With three or more children, the second child's height is used as the row height. With
        // exactly two, the first child's height is used. With fewer, it returns 0.
        if (recyclerView.getChildCount() > 2) {
            return offset+position*recyclerView.getChildAt(1).getHeight() - bottom;
        }else if (recyclerView.getChildCount() > 1) {
            return offset + position * c.getHeight() - bottom;
        }
        return 0;
    }


    @Override
    protected void requestData() {
        // Polls every 300 ms on the main thread until handleArguments has set the category.
        if (classifyType == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            },300L);
            return;
        }

        // Requests the page after pageNo and keeps the current filter and sort key.
        presenter.load(filter,pageNo + 1, sortKeys[sortIndex]);
    }

    /**
     * Empty until reloadWithFilter sets it, and it is reused on every later page and sort change.
     */
    private String filter = "";
    /**
     * Resets paging, asks for page 1 straight away and clears the shown rows. The footer is set
     * back to NORMAL so that paging can continue after an earlier "no more" state.
     */
    public void reloadWithFilter(String filter) {
        this.filter = filter;
        loadedCount = 0;
        pageNo = 0;
        presenter.load(filter,1, sortKeys[sortIndex]);
        // The sort bar is hidden again because the list is about to start over from the top.
        sortLayout.setVisibility(View.GONE);
        dataList.clear();
        adapter.notifyDataSetChanged();
        if(recyclerLayout.getLoadMoreView()!=null){
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }

    protected ClassifyHotSongAdapter createHotSongAdapter() {
        // Passes the popup and category as they are when the adapter is built.
        return new ClassifyHotSongAdapter(getActivity(), dataList, sortPopup, classifyType, this);
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        adapter.setListener(new ClassifyHotSongAdapter.OnSongActionListener() {
        });
    }


    @Override
    protected void loadData() {
        // The presenter is attached before the base class starts its load.
        attachPresenter(presenter);
        super.loadData();
    }

    @Override
    protected void showNetworkSlow() {
        super.showNetworkSlow();
        // Hides the empty-data text so that only the slow-network state shows.
        noDataText.setVisibility(View.GONE);
    }

    @Override
    protected void showNetError() {
        showNetworkSlow();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onSelected(int index) {
        // Ignores a repeat of the current sort and any choice made before data exists. For
        // example, choosing index 1 while at 0 sets key "plays" and reloads with the current
        // filter.
        if (dataList != null && !dataList.isEmpty() && sortIndex != index) {
            setSortIndex(index);
            reloadWithFilter(filter);
        }
    }



    private void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
        // The adapter, the label and the index are updated together so that rows and header agree.
        adapter.setSortType(sortIndex);
        sortText.setText(sortLabels[sortIndex]);
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        // Each playback callback redraws all rows so that play state shows on the current song.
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
    protected int layoutId() {
        return R.layout.fragment_classify_hot_song;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
}
