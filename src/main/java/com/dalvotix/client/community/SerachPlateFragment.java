/*
 * Lists the plates of one part as a lazily loaded, paged tab inside SearchPlateActivity.
 * newInstance packs the part and mode into the arguments, handleArguments unpacks them, and
 * requestData picks a PlateList call from the part's group id. createAdapter22 builds the adapter
 * over the base class's dataList and makes a tapped plate the host activity's result. InfoListItem
 * events keep the attend flag of shown plates in step.
 */
package com.dalvotix.client.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.SearchPlateAdapter;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.list.PlateList;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.OffsetDecoration;

public class SerachPlateFragment extends TDataListFragmentLazyLoading<PlateList, Plate, SearchPlateAdapter> {

    private Part part;
    private int model; //0:查看；1：选择发布
    @Override
    protected PlateList createPresenter() {
        // Each call builds a new PlateList bound to this fragment's tag.
        return resetRefreshState();
    }

    @Override
    protected SearchPlateAdapter createAdapter() {
        return createAdapter22();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    public static SerachPlateFragment newInstance(Part part,int model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("part", part);
        // Stored as a boxed Integer, which getInt in handleArguments reads back.
        bundle.putSerializable("model", model);
        SerachPlateFragment mFragment = new SerachPlateFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }



    protected PlateList resetRefreshState() {
        return new PlateList(tag, this);
    }



    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        this.part = (Part) arguments.getSerializable("part");
        model=arguments.getInt("model");
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_search_plate;
    }

    @Override
    protected void requestData() {
        // Before the arguments are handled there is no part yet, so the request is retried every
        // 300 ms on the main looper.
        if(part==null){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            },300);
            return;
        }
        // "-2" fetches plates, "-1" fetches plate posts, and any other id searches that group;
        // each asks for page pageNo + 1.
        if(this.part.getGroup_id().equals("-2")){
            presenter.fetchPlates(pageSize,pageNo+1);
        }else if(this.part.getGroup_id().equals("-1")){
            presenter.fetchPlatePosts(pageSize,pageNo+1);
        }else {
            presenter.searchPlates(part.getGroup_id(),pageSize,pageNo+1);

        }


    }



    protected SearchPlateAdapter createAdapter22() {
        SearchPlateAdapter adapter = new SearchPlateAdapter(this, dataList);
        adapter.setSelectMode(model==SearchPlateActivity.MODEL_FOR_POST);
        // Unlike the activity's own search list, this listener is set in both modes.
        adapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                Plate plate=(Plate) holder.getData();
                Intent i=new Intent();
                i.putExtra("plate",plate);
                getActivity().setResult(Activity.RESULT_OK,i);
                getActivity().finish();
            }
        });
        return adapter;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected String getEmptyText() {
        return  "该分类下目前没有圈子哦~";
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Adds an 18dp offset, converted to pixels, between list items.
        recyclerLayout.getRecyclerView().addItemDecoration(new OffsetDecoration(0,0, DisplayUtil.dip2px(getActivity(),18),0));
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    public void onEventMainThread(InfoListItem item) {
        // Only events with position 2 apply. The first plate equal to the event's plate takes its
        // attend flag, and the whole list is redrawn.
        if (item.position == 2) {
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).equals(item.info)) {
                        dataList.get(i).setIs_attend(item.info.getIs_attend());
                        this.adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

}
