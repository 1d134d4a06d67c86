/*
 * Shows the hot songs of one classify category as a single-page list with a banner header, a sort
 * bar that appears once the list scrolls past the banner, a help dialog and a play-all control.
 * The category Type arrives in the arguments under "classify". requestData waits for it, then asks
 * one BannerRequest for both the songs and the banners, and the type 1 callback hands the banners
 * to the adapter. onDataChanged keeps allSongs as a copy of the loaded order, so the sort popup
 * can restore it after dataList has been sorted in place by play count or comment count. Playback
 * and lifecycle callbacks redraw the rows and start or stop the banner rotation.
 */
package com.dalvotix.client.classify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.common.player.PlayerController;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.adapter.ClassifyHotSongAdapter;
import com.dalvotix.client.classify.logic.BannerRequest;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TipsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClassifyHotSongFragment extends TDataListFragment implements ClassifySortPopup.SortListener {
    private ImageView playIcon;
    private TextView playName;
    private View layoutSort;
    private TextView tvSort;
    private ImageView ivHelp;
    /**
     * Snapshot of dataList in its loaded order, refilled by onDataChanged; sort option 0 copies it
     * back into dataList.
     */
    private ArrayList<Song> allSongs;
    /**
     * The index of each label is the position passed to onSelected: 0 restores the loaded order, 1
     * sorts by play count and 2 by comment count.
     */
    private String[] sortOptions = {"综合排序", "播放最多", "评论最多"};
    private ClassifySortPopup sortPopup;
    private TipsDialog helpDialog;
    private JavaObjectFileUtil<ArrayList<String>> classifyRuleStore;
    private Type type;
    /**
     * Height in dp of the sort band. It is added to the banner offset and is also the threshold
     * for showing the sort bar.
     */
    int scrollDp = 45;
    /**
     * Index of the current sort option, starting at 0. The popup marks it as selected, and
     * onSelected uses it to ignore a repeat choice.
     */
    private int sortIndex;

    public static ClassifyHotSongFragment newInstance(Type type) {
        ClassifyHotSongFragment fragment = new ClassifyHotSongFragment();
        Bundle bundle = new Bundle();
        // The play args label the playback source, and "classify" is the key handleArguments reads
        // back.
        SingBaseSupportFragment.putPlayArgs(bundle, "音乐分区", type.getStyle_name());
        bundle.putSerializable("classify", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        Serializable classifyType = arguments.getSerializable("classify");
        // A missing type only shows a toast; type stays null and requestData keeps polling for it.
        if (classifyType == null) {
            showToast("找不到分类");
        } else {
            type = (Type) classifyType;
        }
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Backed by the file named "classify_rule"; the help icon uses the first entry of the
        // stored list as the dialog title.
        classifyRuleStore = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
    }

    @Override
    protected void initViews(View containerView) {
        super.initViews(containerView);
        layoutSort = containerView.findViewById(R.id.layout_sort);
        tvSort = containerView.findViewById(R.id.tv_sort);
        ivHelp = containerView.findViewById(R.id.iv_help);
        playIcon = containerView.findViewById(R.id.play_icon);
        playName = containerView.findViewById(R.id.play_name);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Created here, before any data arrives, so onDataChanged can clear and refill it.
        allSongs = new ArrayList<>();
        // Passing null drops the pull-to-refresh view from this list.
        recyclerLayout.setRefreshView(null);
        sortPopup = new ClassifySortPopup(getActivity(), this);
        sortPopup.setTitles(sortOptions);
        helpDialog = new TipsDialog(getActivity());
        helpDialog.hideButtons(true).setExitText("我知道了").hideMessage().setTitleGravity(Gravity.LEFT);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int offset;
                // With banners, the start offset adds the banner height to the 45dp band. The
                // banner height is estimated as screen width / 2.38, about 453px on a 1080px-wide
                // screen.
                if (((ClassifyHotSongAdapter) adapter).hasBanners()) {
                    offset = (int) (ToolUtils.getWidth(getActivity()) / 2.38f + DisplayUtil.dip2px(getActivity(), scrollDp));
                } else {
                    offset = DisplayUtil.dip2px(getActivity(), scrollDp);
                }
                // The same offset is added inside computeScrollOffset and subtracted here, so the
                // test reduces to listTop × row height − first child's bottom > −45dp in px.
                // Example with 45dp = 90px: the first row is visible (listTop 0) with its bottom
                // at 300px, giving −300, so the bar is hidden. Once that bottom rises to 80px, −80
                // > −90 and the bar shows.
                if (computeScrollOffset(recyclerLayout.getRecyclerView(), offset) > offset - DisplayUtil.dip2px(getActivity(), scrollDp)) {
                    layoutSort.setVisibility(View.VISIBLE);
                } else {
                    layoutSort.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        tvSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the sort arrow and registers the dismiss handler before each show; the
                // popup opens on the layoutSort anchor with sortIndex marked.
                ClassifyActivity.initTvSortUp(tvSort);
                ClassifyActivity.initPopWindowDismiss(sortPopup, tvSort);
                sortPopup.show(layoutSort, sortIndex);
            }
        });
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shown if the store holds no list or an empty one.
                ArrayList<String> rules = classifyRuleStore.getObject();
                if (rules != null && rules.size() >= 1) {
                    helpDialog.setTitle(rules.get(0));
                    helpDialog.show();
                }
            }
        });
        playName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });
    }

    private void playAll() {
        // With no loaded songs, the play controls do nothing and no statistic is sent.
        if (dataList != null && !dataList.isEmpty()) {
            ClassifyStatistics.hotMusicPlay(type.getStyle());
            // Starts at index 0 of the current dataList, so a sorted list plays in its sorted
            // order.
            PlayerController.playSongList(dataList, 0, true);
        }
    }

    // Estimates how far the list has scrolled, used to show or hide the sort bar.
    private int computeScrollOffset(RecyclerView recyclerView, int decoratredStart) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        if (layoutManager == null) {
            return 0;
        }
        // Child 0 is the first attached view, which may be partly scrolled off the top.
        View firstChild = layoutManager.getChildAt(0);
        int listTop = layoutManager.findFirstVisibleItemPosition();
        if (firstChild == null) {
            return 0;
        } else {
            // Despite its name, this holds the decorated bottom edge of the first child.
            int firstChildTop = layoutManager.getDecoratedBottom(firstChild);
            // With three or more children, child 1's height serves as the height of every row
            // above. Example: start 543, listTop 3, row height 200px and first child bottom 150
            // give 543 + 600 − 150 = 993.
            if (recyclerView.getChildCount() > 2) {
                return decoratredStart + listTop * recyclerView.getChildAt(1).getHeight() - firstChildTop;
            } else if (recyclerView.getChildCount() > 1) {
                // With exactly two children, child 0's height stands in for row height.
                return decoratredStart + listTop * firstChild.getHeight() - firstChildTop;
            } else {
                // A single child gives 0, as do the null cases above, which leaves the bar hidden
                // under the check in onScrolled.
                return 0;
            }
        }
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((ClassifyHotSongAdapter) adapter).setListener(new ClassifyHotSongAdapter.OnSongActionListener() {
        });
    }

    @Override
    protected void loadData() {
        // Attaches the presenter built by createPresenter before the base class starts loading.
        attachPresenter(presenter);
        super.loadData();
    }

    @Override
    protected void requestData() {
        // type is set by handleArguments. Until then this call re-posts itself to the main thread
        // every 300 ms, for as long as type stays null. Once type is set, it calls both load
        // overloads: one with the style wrapped in an Object array, one with the advert id.
        if (type == null) {
            // Arguments are not handled yet, retry shortly.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 300L);
        } else {
            ((BannerRequest) presenter).load(new Object[]{type.getStyle()});
            ((BannerRequest) presenter).load(type.getAdvert_id());
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        super.onLogicCallback(result, type);
        // Callback type 1 carries the banner list. The raw list goes straight to setBanners, and
        // then the rotation starts.
        if (type == 1) {
            ArrayList list = (ArrayList) result.getReturnObject();
            ((ClassifyHotSongAdapter) adapter).setBanners(list);
            ((ClassifyHotSongAdapter) adapter).startBanners();
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_classify_hot_song;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    /**
     * Despite its name, it only builds a new BannerRequest bound to tag and this fragment, so
     * createPresenter and createLogic each get their own instance.
     */
    protected BannerRequest resetRefreshState() {
        return new BannerRequest(tag, this);
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    protected ClassifyHotSongAdapter buildAdapter() {
        // The adapter receives the current dataList, sortPopup and type references at
        // construction.
        return new ClassifyHotSongAdapter(getActivity(), dataList, sortPopup, type, this);
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Runs after each data change, so option 0 brings back the order the data arrived in.
        allSongs.clear();
        allSongs.addAll(dataList);
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        // Every load marks the footer NO_MORE whatever the list holds, so the list is treated as
        // one page.
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
    }

    @Override
    protected void showNetworkSlow() {
        super.showNetworkSlow();
        // Once the base slow-network state is shown, the no-data text is hidden.
        noDataText.setVisibility(View.GONE);
    }

    @Override
    protected void showNetError() {
        // Network errors show the same slow-network state.
        showNetworkSlow();
    }

    @Override
    public void onSelected(int position) {
        // With nothing loaded, a choice is ignored and the label stays unchanged.
        if (dataList == null || dataList.isEmpty())
            return;
        // Choosing the current option does nothing, so a sort is never reapplied to an already
        // sorted list.
        if (sortIndex == position)
            return;
        // The label and the adapter's sort type are updated before dataList is reordered.
        applySortIndex(position);
        switch (position) {
            case 0:
                // Cases 1 and 2 reorder dataList in place, so this copy from allSongs is the only
                // way back to the loaded order.
                dataList.clear();
                dataList.addAll(allSongs);
                break;
            case 1:
                Collections.sort(dataList, new PlayCountComparator());
                break;
            case 2:
                Collections.sort(dataList, new CommentCountComparator());
                break;
        }
        ((ClassifyHotSongAdapter) adapter).setSongs(dataList);
        ((ClassifyHotSongAdapter) adapter).notifyDataSetChanged();
    }

    private void applySortIndex(int sortType) {
        this.sortIndex = sortType;
        ((ClassifyHotSongAdapter) adapter).setSortType(sortType);
        // sortType must be 0 to 2 to index sortOptions.
        tvSort.setText(sortOptions[sortType]);
    }

    @Override
    public void onPlaybackError() {
        // Each playback callback below redraws every row so they can reflect the new playback
        // state.
        super.onPlaybackError();
        ((ClassifyHotSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        ((ClassifyHotSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        ((ClassifyHotSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        ((ClassifyHotSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        ((ClassifyHotSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the fragment is attached or before the adapter exists; both
        // guards skip the banner calls in those cases.
        if (!isAdded()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // Banners rotate only while this page is visible to the user.
        if (isVisibleToUser) {
            ((ClassifyHotSongAdapter) adapter).startBanners();
        } else {
            ((ClassifyHotSongAdapter) adapter).stopBanners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming redraws the rows and restarts the banners; onPause stops them.
        if (adapter != null) {
            ((ClassifyHotSongAdapter) adapter).notifyDataSetChanged();
            ((ClassifyHotSongAdapter) adapter).startBanners();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            ((ClassifyHotSongAdapter) adapter).stopBanners();
        }
    }

    class PlayCountComparator implements Comparator<Song> {

        @Override
        public int compare(Song o1, Song o2) {
            return compareByPlayCount(o1, o2);
        }

        public int compareByPlayCount(Song o1, Song o2) {
            // A null song compares equal to anything.
            if (o1 == null || o2 == null) {
                return 0;
            } else {
                // The arguments are swapped so higher play counts come first. Example: counts 10
                // and 50 put the 50 song before the 10 song.
                return Long.valueOf(o2.getPlayCount()).compareTo(o1.getPlayCount());
            }
        }
    }

    class CommentCountComparator implements Comparator<Song> {

        @Override
        public int compare(Song o1, Song o2) {
            return compareByComments(o1, o2);
        }

        public int compareByComments(Song o1, Song o2) {
            if (o1 == null || o2 == null) {
                return 0;
            } else {
                // The same descending order, applied to comment counts.
                return Long.valueOf(o2.getComments()).compareTo(o1.getComments());
            }
        }
    }
}
