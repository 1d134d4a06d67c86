/*
 * Shows one tab of the material picker as a grid. The tab title decides whether only videos, only
 * images or every item is listed, and an empty-state message replaces the grid when nothing
 * remains. Selection state, paging and the jump to preview all go through the host activity's
 * mMaterialViewModel, so the host must be a KGMaterialPickerActivity; most view-model calls do
 * nothing or return defaults while that field is null. The adapter exists only after
 * onViewCreated, so updateMediaList and refreshAdapter need the view to be created first.
 * Scrolling pauses Glide during a fling and asks for more items near the end of the grid.
 */
package com.zaltatro.materialselection.materialUi;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.app.R;
import com.zaltatro.common.listener.ScrollStateListener;
import com.zaltatro.materialselection.MaterialOptions;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialPickerFragment extends Fragment implements MaterialGridAdapter.MaterialItemListener,
        MaterialGridAdapter.SelectionChecker {
    private MaterialGridAdapter adapter;
    private GridView gridView;
    private TextView emptyView;

    private String pickerTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_picker_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.medias_gridView);
        emptyView = view.findViewById(R.id.tv_empty);
        // Selection mode is read from MaterialOptions once, when the view is built; the fragment
        // serves as both the item listener and the selection checker.
        adapter=new MaterialGridAdapter(getActivity(),new ArrayList<MaterialItem>(),
                MaterialOptions.getInstance().isSingleSelection(),
                this,this);
        gridView.setAdapter(adapter);
        setupScrollListener();
    }

    private void setupScrollListener() {
        gridView.setOnScrollListener(new ScrollStateListener() {

            @Override
            public void onScrollStateChange(int scrollState) {

                // Image requests are paused while flinging and resumed when the user drags or the
                // grid stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    //快速滑动时暂停图片加载
                    Glide.with(MaterialPickerFragment.this).pauseRequests();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //开始滚动或停止滚动时加载图片
                    Glide.with(MaterialPickerFragment.this).resumeRequests();
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                //如果最后剩下不足20项，就加载更多
                if (totalItemCount - firstVisibleItem - visibleItemCount < 20) {
                    if (getActivity() == null)
                        return;
                    if (((KGMaterialPickerActivity)getActivity()).mMaterialViewModel == null)
                        return;
                    if(firstVisibleItem>0) {
                        KGSvLog.s("xyz-material", "totalItemCount=" + totalItemCount
                                + " firstVisibleItem=" + firstVisibleItem + " visibleItemCount=" + visibleItemCount);
                        ((KGMaterialPickerActivity)getActivity()).mMaterialViewModel.loadItems();
                    }
                }

            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Forwards the selection change to the host activity.
     */
    @Override
    public void onSelectChanged(boolean isSelected,MaterialItem item) {
        ( (KGMaterialPickerActivity) getActivity()).onSelectMediaPreviewDelete(isSelected,item);
    }

    @Override
    public void onItemClick(int position, MaterialItem item) {
        // A copy of the grid's current items is saved with the clicked position before the preview
        // opens, so the preview works on the list as it was filtered here. Nothing happens when
        // there is no view model.
        if(( (KGMaterialPickerActivity) getActivity()).mMaterialViewModel!=null) {
            ( (KGMaterialPickerActivity) getActivity()).mMaterialViewModel.savePickerState(new ArrayList<MaterialItem>(adapter.getItems()), position);
            ( (KGMaterialPickerActivity) getActivity()).jumpPreviewActivity();

        }
    }

    @Override
    public boolean isSelected(MaterialItem item) {

        // Reports the item as unselected when there is no view model.
        return  ( (KGMaterialPickerActivity) getActivity()).mMaterialViewModel!=null&&
                (( (KGMaterialPickerActivity) getActivity()).mMaterialViewModel.isSelected(item));
    }

    @Override
    public boolean canSelectMore() {
       // Reports that nothing more can be selected when there is no view model.
       return  ( (KGMaterialPickerActivity) getActivity()).mMaterialViewModel!=null&&
                (( (KGMaterialPickerActivity) getActivity()).mMaterialViewModel.canSelectMore());
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public int getSelectedIndex(MaterialItem items) {


        // Falls back to 0 when there is no view model.
        if(( (KGMaterialPickerActivity) getActivity()).mMaterialViewModel!=null){
            return  ( (KGMaterialPickerActivity) getActivity()).mMaterialViewModel.getItemIndex(items);
        }
        return 0;
    }

    public void setPickerTitle(String name) {
        // Compared against string resources to pick the filter in updateMediaList.
        this.pickerTitle=name;
    }

    public void refreshAdapter(List<MaterialItem> currentBuckets) {
        // Redraws the grid from the items the adapter already holds.
        adapter.notifyDataSetChanged();

    }

    public void updateMediaList(List<MaterialItem> materialItems) {
        // On the video tab, null and non-video items are dropped, and an item whose path matches
        // one already kept is skipped, so two videos at the same path leave only the first. On the
        // picture tab, null and non-image items are dropped and only equal duplicates are skipped.
        // Any other title passes the list through unchanged, and a null list is never filtered.
        List<MaterialItem> filterMaterialItems =new ArrayList<MaterialItem>();
        if (materialItems != null && isVideoTitle()) {
            for (int i = 0; i < materialItems.size(); i++) {
                MaterialItem item = materialItems.get(i);
                if (item==null|| !item.isVideo()) {
                    continue;
                }
                boolean bFind=false;
                for (int j = 0; j < filterMaterialItems.size(); j++) {
                    if(filterMaterialItems.get(j).getPath().equals(item.getPath())){
                        bFind=true;
                        break;
                    }
                }
                if(!bFind&&!filterMaterialItems.contains(item)) {
                    filterMaterialItems.add(item);
                }
            }
            materialItems = filterMaterialItems;
        } else if (materialItems != null && isPictureTitle()) {
            for (int i = 0; i < materialItems.size(); i++) {
                MaterialItem item = materialItems.get(i);
                if (item!=null&&item.isImage()&&!filterMaterialItems.contains(item)) {
                    filterMaterialItems.add(item);
                }
            }
            materialItems = filterMaterialItems;
        }
        adapter.setItems(materialItems);
        adapter.notifyDataSetChanged();
        // The empty message depends on the tab, and the grid is hidden while the message shows.
        if (ListUtils.isEmpty(materialItems)) {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            if (isVideoTitle()) {
                emptyView.setText("未找到任何视频文件");
            } else if (isPictureTitle()) {
                emptyView.setText("未找到任何图片文件");
            } else {
                emptyView.setText("未找到任何素材文件");
            }
        } else {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        KGSvLog.d("KGMaterialPickerFragment", "MediaDatasObserver--onChanged: filterMaterialItems is null ?= " + ListUtils.isEmpty(materialItems));

    }

    private boolean isPictureTitle() {
        // Exact match against the string resource, so a title that differs in any character falls
        // through to the unfiltered case.
        return TextUtils.equals(pickerTitle, getContext().getResources().getString(R.string.picker_title_pic));
    }

    private boolean isVideoTitle() {
        return TextUtils.equals(pickerTitle, getContext().getResources().getString(R.string.picker_title_video));

    }
}
