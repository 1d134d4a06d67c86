/*
 * Lists lead entries in a vertical list with a 20dp top gap, loaded lazily in pages of 20 through
 * LeadListLoader and drawn by LeadSongCollectAdapter. Each time the data changes, duplicate
 * entries are removed from dataList. A LeadEvent keeps the list in step with collect changes:
 * collecting adds or updates an entry, uncollecting removes it, and the adapter is redrawn after
 * each event.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.LeadSongCollectAdapter;
import com.dalvotix.client.myhome.event.LeadEvent;
import com.dalvotix.client.myhome.loader.LeadListLoader;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.TopSpaceDecoration;

import java.util.ArrayList;
import java.util.List;

public class LeadSongCollectFragment extends TDataListFragmentLazyLoading<ListLogic, LeadEntity, RecyclerView.Adapter> {

    @Override
    protected ListLogic createPresenter() {
        return createListPresenter();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createLeadAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createListPresenter();
    }

    public static LeadSongCollectFragment newInstance() {
        LeadSongCollectFragment fragment = new LeadSongCollectFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected LeadListLoader createListPresenter() {
        return new LeadListLoader(tag, this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initState2() {
        super.initState2();
        // requestData uses this value both to pick the page and as the page length.
        setPageSize(20);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 20.0F)));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    /**
     * The page number comes from the rows already loaded: 40 loaded at page size 20 asks for page
     * 3, with 20 rows.
     */
    @Override
    protected void requestData() {
        ((LeadListLoader) presenter).loadPage(loadedCount / pageSize + 1, pageSize);
    }

    protected LeadSongCollectAdapter createLeadAdapter() {
        return new LeadSongCollectAdapter(this, dataList);
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // drop duplicate entries, keeping the first occurrence
        List<LeadEntity> list = new ArrayList<>(dataList.size());
        // contains compares with LeadEntity.equals, so [A, B, A] becomes [A, B]. Each check scans
        // the kept list, so the cost grows with the square of the list size. The same list object
        // is cleared and refilled rather than replaced.
        for (LeadEntity leadEntity : dataList) {
            if (!list.contains(leadEntity)) {
                list.add(leadEntity);
            }
        }
        dataList.clear();
        dataList.addAll(list);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Null events, or events without a lead, are ignored. Entries are matched with indexOf, so
     * LeadEntity equality decides whether the event's lead is already listed.
     */
    public void onEventMainThread(LeadEvent event) {
        if (event == null || event.lead == null) {
            return;
        }
        // For a selected event, a collected lead replaces its listed copy or is inserted at the
        // top, hiding the front layout. An uncollected lead is removed, and the empty state is
        // shown once the list runs out.
        if (event.selected) {
            boolean isCollect = event.lead.isCollect();
            if (dataList.size() > 0) {
                int index = dataList.indexOf(event.lead);
                if (index >= 0) {
                    if (isCollect) {
                        dataList.set(index, event.lead);
                    } else {
                        dataList.remove(index);
                        if (dataList.size() <= 0) {
                            showEmpty();
                        }
                    }
                } else if (isCollect) {
                    dataList.add(0, event.lead);
                    hideFrontLayout();
                }
            } else if (isCollect) {
                dataList.add(0, event.lead);
                hideFrontLayout();
            }
        } else {
            // For an unselected event, only an entry already listed is updated in place; nothing
            // is added or removed.
            if (dataList.size() > 0) {
                int index = dataList.indexOf(event.lead);
                if (index >= 0) {
                    dataList.set(index, event.lead);
                }
            }
        }
        ((LeadSongCollectAdapter) adapter).notifyDataSetChanged();
    }
}
