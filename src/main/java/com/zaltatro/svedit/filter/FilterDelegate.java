/*
 * Drives the filter picker panel. On first show it inflates a stub into a horizontal list and
 * attaches an adapter whose taps go to the activity-scoped FilterViewModel, then observes that
 * view model. Selection flows one way: a tap calls selectFilter, and the view model publishes the
 * chosen entity and index. The observer then highlights the item, scrolls it into view and posts a
 * filter-change event on the "edit" channel. A second observer refreshes the adapter whenever the
 * view model publishes a filter list. Showing and hiding go through a PanelAnimatorDelegate
 * created on first show.
 */
package com.zaltatro.svedit.filter;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;

import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.filter.adapter.FilterAdapter;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Panel;
import com.zaltatro.svedit.util.CircularIndexUtil;
import com.zaltatro.svedit.util.PanelAnimatorDelegate;

import java.util.List;

public class FilterDelegate implements Panel, ManagedDelegate {
    private FragmentActivity activity;
    private ViewStub filterStub; // 滤镜挂件
    private View filterView; // 滤镜view
    private RecyclerView filterRecycler;
    private FilterViewModel viewModel;
    private FilterAdapter filterAdapter;
    private PanelAnimatorDelegate panelAnimator;

    public FilterDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    /**
     * A ViewStub can be inflated only once, so once filterView exists later calls go to hidePanel
     * instead of inflating again.
     */
    public void show(ViewStub viewStub) {
        if (filterView != null) {
            hidePanel();
            return;
        }
        filterStub = viewStub;
        panelAnimator = new PanelAnimatorDelegate();

        // Must run before observeViewModel, because both observers use filterAdapter and
        // filterRecycler and can fire as soon as they are registered while the activity is active.
        setupRecyclerView();
        observeViewModel();
    }

    /**
     * Fetches the view model scoped to the activity, so a FilterNameDelegate built on the same
     * activity shares its list and selection. It then registers both observers and finally asks
     * for filters, which publishes a list only when the stored one needs reloading.
     */
    private void observeViewModel() {
        // 2. 获取ViewModel
        viewModel = ViewModelProviders.of(activity).get(FilterViewModel.class);
        KGSvLog.d("SvEditFilterDelegate", "initViewModel: mFilterViewModel=" + viewModel);

        // 3. 监听当前选中的滤镜数据
        viewModel.getSelectedFilterData().observe(activity, new Observer<Pair<SVFilterDataEntity, Integer>>() {
            @Override
            public void onChanged(@Nullable Pair<SVFilterDataEntity, Integer> filterDataIntegerPair) {
                handleFilterChange(filterDataIntegerPair);
            }

            private void handleFilterChange(Pair<SVFilterDataEntity, Integer> filterDataIntegerPair) {
                // A null pair means no selection has been published, so nothing is updated.
                if (filterDataIntegerPair == null) {
                    return;
                }
                SVFilterDataEntity filterData = filterDataIntegerPair.first;
                int selectedIndex = filterDataIntegerPair.second;

                // 更新UI
                filterAdapter.setSelectedPosition(selectedIndex);
                filterAdapter.notifyDataSetChanged();
                // Scrolls to the index that CircularIndexUtil derives from the selected index, the
                // visible range and the item count, rather than to the raw index.
                filterRecycler.scrollToPosition(toAdjustedPosition(selectedIndex));

                // 发送滤镜切换事件
                if (filterData != null) {
                    // Posts tag 32 with the filter's model and strength on the "edit" channel.
                    // FilterNameDelegate, observing the same selection, posts a matching message
                    // on its own channel.
                    SvEnvInnerManager.getInstance().eventBusPost(
                            new TaggedMessage((short) 32, new Pair<>(filterData.getModel(), filterData.getAndroid_strength()), "edit")
                    );
                }
            }
        });

        // 4. 监听滤镜列表数据
        viewModel.getFilterListData().observe(activity, new Observer<List<SVFilterDataEntity>>() {
            @Override
            public void onChanged(@Nullable List<SVFilterDataEntity> filterDataEntities) {
                handleFilterList(filterDataEntities);
            }

            private void handleFilterList(List<SVFilterDataEntity> filterDataEntities) {
                // Redraws all rows with the list just published.
                filterAdapter.setData(filterDataEntities);
                filterAdapter.notifyDataSetChanged();
            }
        });

        // 5. 初始化模型，并加载数据
        viewModel.loadFilters();
    }

    private void setupRecyclerView() {
        filterView = filterStub.inflate();
        // 1. 初始化 RecyclerView
        filterRecycler = filterView.findViewById(R.id.sv_video_edit_filter_listview);
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 12dp left gap before every item, converted to pixels for the device.
                outRect.left = DeviceInfo.dipToPx(activity, 12.0F);
            }
        });
        // 2. 初始化 Adapter
        filterAdapter = new FilterAdapter(activity);
        // 3. 设置 RecyclerView 的点击监听
        filterAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tap only updates the view model; highlighting and scrolling happen when the
                // selection observer fires.
                viewModel.selectFilter(position, "edit");
            }
        });

        filterRecycler.setAdapter(filterAdapter);
    }

    private int toAdjustedPosition(int position) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) filterRecycler.getLayoutManager());
        // With no layout manager attached, the raw position is used unchanged.
        if (layoutManager == null) {
            return position;
        }

        return CircularIndexUtil.computeWrappedIndex(
                position,
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition(),
                filterAdapter.getItemCount()
        );
    }

    @Override
    public void onDestroy() {
        // panelAnimator exists only after show, so this does nothing if the panel was never
        // opened.
        if (panelAnimator != null) {
            panelAnimator.cancelAnimations();
        }
    }

    @Override
    public boolean isShown() {
        // False before the first show, because the panel view does not exist yet.
        return (filterView != null && filterView.getVisibility() == View.VISIBLE);
    }

    public void hidePanel() {
        if (filterView != null)
            panelAnimator.show(activity, filterView);
    }

    @Override
    public void hide() {
        // Does nothing before the first show.
        if (filterView != null) {
            panelAnimator.hide(activity, filterView);
        }
    }
}
