/*
 * Shows the playlists tagged with one category in a three-column grid, and lets the user reorder
 * them locally by listener count or collect count. A DjPlaylistList fetches the category's whole
 * set in one request by style, so load-more is always marked finished. After each data change, the
 * loaded order is copied into originalSongs. Choosing a sort in ClassifySortPopup either restores
 * that copy or sorts dataList in place with one of two descending comparators, then hands the list
 * and the mode index to ClassifySongListAdapter. The help icon shows a rule text from the
 * "classify_rule" object file as the title of a TipsDialog.
 */
package com.dalvotix.client.classify;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.logic.DjPlaylistList;
import com.dalvotix.client.classify.adapter.ClassifySongListAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.widget.OffsetDecoration;
import com.dalvotix.client.widget.TipsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 标签歌单
 */
public class ClassifySongListFragment extends TDataListFragmentLazyLoading implements ClassifySortPopup.SortListener {

    private View sortLayout;
    private TextView sortText;
    private ImageView helpIcon;
    private ClassifySortPopup sortPopup;
    /**
     * Labels indexed by sort mode: 0 keeps the loaded order, 1 sorts by listeners and 2 by
     * collects. onSelected positions and sortIndex use the same indexes.
     */
    private String[] sortNames = {"综合排序", "播放最多", "收藏最多"};
    /**
     * Starts at 0, so picking the first option before any other does nothing.
     */
    private int sortIndex;
    private TipsDialog tipDialog;
    private Type classifyType;
    private JavaObjectFileUtil<ArrayList<String>> ruleFile;
    /**
     * Snapshot of dataList in its loaded order, kept so a sort can be undone.
     */
    private ArrayList<DJSongList> originalSongs;

    public static ClassifySongListFragment newInstance(Type type) {
        ClassifySongListFragment fragment = new ClassifySongListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("classify", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseLogic createLogic() {
        return createSongListLogic();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        Serializable typeSerializable = bundle.getSerializable("classify");
        if (null == typeSerializable) {
            showToast("找不到分类");
            return;
        }
        classifyType = (Type) typeSerializable;
    }

    /**
     * Each call builds a new DjPlaylistList, so createLogic and createPresenter get separate
     * instances, and requestData uses the presenter one.
     */
    protected DjPlaylistList createSongListLogic() {
        return new DjPlaylistList(tag, this);
    }

    @Override
    protected ListLogic createPresenter() {
        return createSongListLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongListAdapter();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_classify_songlist;
    }

    @Override
    protected void initState2() {
        super.initState2();
        ruleFile = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        sortLayout = rootView.findViewById(R.id.layout_sort);
        sortText = (TextView) rootView.findViewById(R.id.tv_sort);
        helpIcon = (ImageView) rootView.findViewById(R.id.iv_help);

        rootView.findViewById(R.id.play_icon).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.play_name).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getActivity(), 3), DisplayUtil.dip2px(getActivity(), 0)));
        recyclerLayout.setRefreshView(null);
        originalSongs = new ArrayList<>();
        sortPopup = new ClassifySortPopup(getActivity(), this);
        sortPopup.setTitles(sortNames);
        tipDialog = new TipsDialog(getActivity());
        tipDialog.hideButtons(true).setExitText("我知道了").hideMessage().setTitleGravity(Gravity.LEFT);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassifyActivity.initTvSortUp(sortText);
                sortPopup.show(sortLayout, sortIndex);
            }
        });
        ClassifyActivity.initPopWindowDismiss(sortPopup, sortText);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rule list is read from the file on every click. Fewer than two entries shows
                // nothing; otherwise entry 1 becomes the dialog title, since the message area is
                // hidden.
                ArrayList<String> messageList = ruleFile.getObject();
                if (null == messageList || messageList.size() < 2) {
                    return;
                }
                tipDialog.setTitle(messageList.get(1));
                tipDialog.show();
            }
        });
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void requestData() {
        // Loads by style only, with no page number, and updateLoadMoreState then marks the list
        // finished after the first response.
        if (null == classifyType) {
            return;
        }
        ((DjPlaylistList) presenter).load(classifyType.getStyle());
    }

    protected ClassifySongListAdapter createSongListAdapter() {
        return new ClassifySongListAdapter(this, dataList, classifyType);
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Clearing before copying makes the snapshot match the latest dataList instead of piling
        // up earlier loads.
        originalSongs.clear();
        originalSongs.addAll(dataList);
    }

    @Override
    protected void updateLoadMoreState(ArrayList dataList) {
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onSelected(int position) {
        // Re-selecting the active mode neither re-sorts nor refreshes the list.
        if (sortIndex == position) {
            return;
        }
        setSortIndex(position);
        switch (position) {
            // Mode 0 rebuilds dataList from the snapshot, because modes 1 and 2 sort dataList
            // itself in place.
            case 0:
                dataList.clear();
                dataList.addAll(originalSongs);
                break;
            case 1:
                // Sorting starts from whatever order dataList has now. Collections.sort is stable,
                // so items with equal counts keep their current relative order.
                Collections.sort(dataList, new ListenersComparator());
                break;
            case 2:
                Collections.sort(dataList, new CollectsComparator());
                break;
        }
        ((ClassifySongListAdapter) adapter).setSongLists(dataList);
        ((ClassifySongListAdapter) adapter).notifyDataSetChanged();
    }

    private void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
        ((ClassifySongListAdapter) adapter).setMode(sortIndex);
        // position must be 0 to 2, because it indexes sortNames.
        sortText.setText(sortNames[sortIndex]);
    }

    /**
     * Orders by collects, highest first. For 12 and 7 collects, 12 - 7 > 0 gives -1, so the 12
     * comes first; equal counts or a null item compare as 0.
     */
    class CollectsComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            DJSongList sla = (DJSongList) a;
            DJSongList slb = (DJSongList) b;
            return compareCollects(sla, slb);
        }

        public int compareCollects(DJSongList sla, DJSongList slb) {
            if (null == sla || null == slb) return 0;
            if (sla.getCollects() == (slb.getCollects())) {
                return 0;
            }
            return sla.getCollects() - slb.getCollects() > 0 ? -1 : 1;
        }
    }

    class ListenersComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            DJSongList sla = (DJSongList) a;
            DJSongList slb = (DJSongList) b;
            return compareListeners(sla, slb);
        }

        /**
         * Same descending rule on listener counts: 300 against 500 gives 300 - 500 < 0, so the
         * result is 1 and the 500 goes first.
         */
        public int compareListeners(DJSongList sla, DJSongList slb) {
            if (null == sla || null == slb) return 0;
            if (sla.getListenersCount() == slb.getListenersCount()) {
                return 0;
            }
            return sla.getListenersCount() - slb.getListenersCount() > 0 ? -1 : 1;
        }
    }
}
