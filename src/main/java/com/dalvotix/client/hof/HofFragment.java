/*
 * Shows a lazily loaded, three-column grid page whose data comes from a HofPlateLogic built with
 * this fragment as its callback target. Lazy load, retry and requestData reset the paging counters
 * and ask that logic to load. Results return through onLogicCallback, which routes ids 1 to 3 into
 * the HofAdapter's banners, circle actives and top-100 list and passes other ids to the base
 * class. A span lookup makes the leading rows full width and later cells one column wide, with the
 * number of leading rows set by which sections the adapter holds. Paging is switched off and the
 * footer always reports no more data.
 */
package com.dalvotix.client.hof;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.farm.model.Banner;

import java.util.ArrayList;

public class HofFragment extends TDataListFragmentLazyLoading {

    protected RecyclerView.Adapter onCreateAdapter() {
        return createAdapter();
    }

    /**
     * Each call builds a new HofPlateLogic, so the object returned here and the presenter from
     * createPresenter are separate instances.
     */
    @Override
    protected BaseLogic createLogic() {
        return createDataSource();
    }

    @Override
    protected ListLogic createPresenter() {
        return createDataSource();
    }

    public static HofFragment newInstance(){
        return new HofFragment();
    }
    /**
     * Resets paging so the index load starts from the first page; the cast requires logic to be a
     * HofPlateLogic, which is the type createLogic returns.
     */
    public void onLazyLoad() {
        pageNo = 0;
        loadedCount = 0;
        ((HofPlateLogic) logic).loadFamousIndex();
    }
    public void onRetry() {
        pageNo = 0;
        loadedCount = 0;
        ((HofPlateLogic) logic).loadFamousIndex();
    }

    protected boolean isLazyLoad() {
        return true;
    }

    protected HofPlateLogic createDataSource() {
        return new HofPlateLogic(tag,this);
    }

    /** The page shows circles, not songs, so it does not follow the player. */
    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Keeps at most one recycled view of view type 101 in the pool.
        recyclerLayout.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(101,1);
        ((GridLayoutManager) recyclerLayout.getRecyclerView().getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The number of full-width leading positions depends on the sections present, and
                // banners add one to each count. For example, with banners and circle actives but
                // no infos, positions 0 to 2 span the row and position 3 onward take one column
                // each, while without banners only positions 0 and 1 span it.
                if (((HofAdapter) adapter).hasBanners()){
                    if (((HofAdapter) adapter).hasCircleActives() && ((HofAdapter) adapter).hasCmyInfos()){
                        switch (position){
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                return 3;
                            default:
                                return 1;
                        }
                    }else if (((HofAdapter) adapter).hasCircleActives()){
                        switch (position){
                            case 0:
                            case 1:
                            case 2:
                                return 3;
                            default:
                                return 1;
                        }
                    }else if (((HofAdapter) adapter).hasCmyInfos()){
                        switch (position){
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                return 3;
                            default:
                                return 1;
                        }
                    }else{
                        if (position == 1){
                            return 3;
                        }
                    }
                    if (position == 0) return 3;
                }else{
                    if (((HofAdapter) adapter).hasCircleActives() && ((HofAdapter) adapter).hasCmyInfos()){
                        switch (position){
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                return 3;
                            default:
                                return 1;
                        }
                    }else if (((HofAdapter) adapter).hasCircleActives()){
                        switch (position){
                            case 0:
                            case 1:
                                return 3;
                            default:
                                return 1;
                        }
                    }else if (((HofAdapter) adapter).hasCmyInfos()){
                        switch (position){
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                return 3;
                            default:
                                return 1;
                        }
                    }
                    // Reached only when the adapter holds no section, which leaves position 0
                    // alone full width.
                    if (position == 0) return 3;
                }
                return 1;
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_hof;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(),3);
    }

    @Override
    protected void requestData() {
        // Unlike onLazyLoad and onRetry, this also calls loadFarmPlates before loading the list.
        pageNo=0;
        loadedCount=0;
        ((HofPlateLogic) logic).loadFarmPlates();
        ((HofPlateLogic) logic).loadFamousIndex();
    }

    protected HofAdapter createAdapter() {
        return new HofAdapter(this,dataList);
    }
    /**
     * The what code picks the adapter setter; the unchecked casts assume each result's return
     * object is an ArrayList of the matching element type.
     */
    @Override
    public void onLogicCallback(LogicResult result, int what) {
        switch (what) {
            case 1:
                ((HofAdapter) adapter).setBanners((ArrayList<Banner>) result.getReturnObject());
                break;
            case 2:
                ((HofAdapter) adapter).setCircleActives((ArrayList<CircleActive>) result.getReturnObject());
                break;
            case 3:
                ((HofAdapter) adapter).setTop100((ArrayList<CmyInfoListDetailEntity>) result.getReturnObject());
                break;
            default:
                super.onLogicCallback(result, what);
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList arrayList) {
        if (recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers resume or pause before the adapter exists; banners run only while
        // the fragment is resumed.
        if (adapter != null){
            ((HofAdapter) adapter).startBanners();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null){
            ((HofAdapter) adapter).stopBanners();
        }
    }

    @Override
    protected void loadData() {
        attachPresenter(logic);
        super.loadData();
    }

    @Override
    protected String getFragmentName() {
        return super.getFragmentName();
    }
}
