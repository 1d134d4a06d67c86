/*
 * Shows a bottom-anchored dialog with a horizontal list of filters and keeps it in step with the
 * activity-scoped FilterViewModel. The first show() builds the dialog, list and adapter, then gets
 * the view model, observes its selection and list data, and asks it to load filters; later calls
 * only re-show the existing dialog. A tap sends the position to the view model, and the selection
 * observer then highlights the item, scrolls the list and posts the chosen filter's model and
 * strength on the shared event bus. onDestroy dismisses the dialog if one was made.
 */
package com.zaltatro.record;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.resource.R;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.filter.FilterViewModel;
import com.zaltatro.svedit.filter.adapter.FilterAdapter;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;
import com.zaltatro.svedit.util.CircularIndexUtil;

import java.util.List;

public class FilterPanelDelegate implements ManagedDelegate {
    private Dialog dialog;
    private RecyclerView filterListView;
    private FilterAdapter filterAdapter;
    private FragmentActivity activity;
    private FilterViewModel filterViewModel;

    public FilterPanelDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        } else {
            // The dialog must be built before the view model is wired, because both observers use
            // filterAdapter and filterListView as soon as data arrives.
            createDialog();
            initViewModel();
        }
    }

    private void initViewModel() {
        // Scoping to the activity means any other caller using the same activity gets this same
        // view model instance and shares its selection.
        filterViewModel = ViewModelProviders.of(activity).get(FilterViewModel.class);
        KGSvLog.d("SvEditFilterDelegate", "initViewModel: mFilterViewModel=" + filterViewModel);

        // With the activity as lifecycle owner, updates are delivered only while the activity is
        // started, and the raw Observer needs a cast of the value.
        filterViewModel.getSelectedFilterData().observe(activity, new Observer() {
            @Override
            public void onChanged(Object object) {
                handleFilterChange((Pair<SVFilterDataEntity, Integer>) object);
            }

            public void handleFilterChange(final Pair<SVFilterDataEntity, Integer> selected) {
                // A null selection leaves the highlight, scroll position and event bus untouched.
                if (selected == null) {
                    return;
                }
                SVFilterDataEntity data = selected.first;
                int index = selected.second;
                filterAdapter.setSelectedPosition(index);
                // A full refresh is used so the previously highlighted row is redrawn as well as
                // the new one.
                filterAdapter.notifyDataSetChanged();

                // The scroll target comes from the visible range rather than the raw index.
                int scrollPos = adjustScrollPosition(index);
                filterListView.scrollToPosition(scrollPos);
                // A selection without data still moves the highlight but posts no event.
                if (data != null) {
                    SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 32,
                            new Pair<>(data.getModel(), data.getAndroid_strength()), "record"));
                }
            }
        });
        filterViewModel.getFilterListData().observe(activity, new Observer() {
            @Override
            public void onChanged(Object object) {
                handleFilterListChange((List<SVFilterDataEntity>) object);
            }

            public void handleFilterListChange(final List<SVFilterDataEntity> filterData) {
                // The list is replaced wholesale; any selected position is kept by the adapter as
                // it was.
                filterAdapter.setData(filterData);
                filterAdapter.notifyDataSetChanged();
            }
        });
        // Loading starts only after both observers are registered, so the first results reach the
        // adapter.
        filterViewModel.loadFilters();
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.BottomDialog);
        View root = LayoutInflater.from(activity).inflate(R.layout.sv_video_record_fun_filter_layout, null);
        dialog.setContentView(root);
        // setContentView has already run, so the root view, inflated without a parent, now has
        // layout params whose width can be set to the full screen width.
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = activity.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        filterListView = (RecyclerView) root.findViewById(R.id.sv_video_record_filter_listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        filterListView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a 12 dp gap on its right, converted to pixels on each call.
                outRect.right = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 12.0F);
            }
        };
        filterListView.addItemDecoration(decoration);
        filterAdapter = new FilterAdapter(activity);
        filterAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The click does not touch the adapter itself; the highlight changes only when the
                // view model publishes the new selection back to the observer.
                filterViewModel.selectFilter(pos, "record");
            }
        });
        filterListView.setAdapter(filterAdapter);
        // Showing here is what displays the dialog on the first show() call.
        dialog.show();
    }

    /**
     * 根据可见范围计算需要滚动到的位置
     */
    private int adjustScrollPosition(int position) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) filterListView.getLayoutManager();
        if (linearLayoutManager == null) {
            // Without a layout manager the index is used unchanged.
            return position;
        }
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        // The wanted index, the first and last visible positions and the item count are handed to
        // CircularIndexUtil, whose result is the position scrolled to.
        int item = CircularIndexUtil.computeWrappedIndex(position, first, last, filterAdapter.getItemCount());
        return item;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            // The dialog is dismissed but its reference is kept.
            dialog.dismiss();
        }
    }
}
