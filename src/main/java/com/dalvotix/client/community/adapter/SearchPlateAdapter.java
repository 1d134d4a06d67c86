/*
 * Lists plates in search results, each row showing photo, title, a follow control and a tip that
 * appears when the plate's circle apply status is 1. A tap either returns the plate to the
 * adapter's listener, when select mode is on, or opens the plate's info list. onCreateViewHolder
 * goes through createHolder, so all view types get the same row holder.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CarePlateView;

import java.util.ArrayList;

public class SearchPlateAdapter extends TempletRecyclerViewAdapter2 {

    public SearchPlateAdapter(PathInfo iPath, ArrayList n) {
        super(iPath, n);
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        super.createHolder(parent, viewType);
        // The result of super.createHolder is not used; each row is a VH from item_search_plate
        // with this adapter as its PathInfo.
        return new VH(inflater.inflate(R.layout.item_search_plate, parent, false), SearchPlateAdapter.this);
    }

    /**
     * Off by default, so taps open the plate unless setSelectMode(true) is called.
     */
    private boolean selectMode = false;
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public class VH extends TempletBaseVH2<Plate> {

        private FrescoDraweeView photo;
        private TextView nameView;
        private CarePlateView careView;
        private TextView supportTipsView;

        public VH(View itemView, PathInfo iPath) {
            super(itemView, iPath);
        }

        @Override
        protected void initViews(View itemView) {
            this.photo = itemView.findViewById(R.id.photo);
            this.nameView = itemView.findViewById(R.id.name);
            this.careView = itemView.findViewById(R.id.care_tv);
            this.supportTipsView = itemView.findViewById(R.id.support_tips);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener(){
                @Override
                public void onDebouncedClick(View v) {
                    // In select mode the plate is handed back to the listener instead of opening it
                    if(selectMode && SearchPlateAdapter.this.listener!=null && data!=null){
                        // The plate is wrapped in an ItemHolder because the listener callback
                        // takes that type.
                        ItemHolder h = new ItemHolder();
                        h.setData(data);
                        SearchPlateAdapter.this.listener.itemCallBack(h);
                        return;
                    }
                    // Reached when select mode is off or no listener is set; 12 is the index
                    // argument here, and the id must be numeric for Integer.parseInt.
                    ActivityUtils.toCmyInfoListActivity(itemView.getContext(), data.getTitle(), Integer.parseInt(data.getId()), data.getImage(),12,VH.this,"热门圈子","圈子搜索");
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photo.setImageURI(data.getImage());
            nameView.setText(data.getTitle());
            // The follow control is bound to the plate with a fixed source tag naming this
            // adapter.
            this.careView.bindWithSource(data, "SearchPlateAdapter");
            // The tip is hidden in every other case so a recycled row does not keep it.
            if(data.getCircle_apply_status() == 1) {
                this.supportTipsView.setVisibility(View.VISIBLE);
            } else {
                this.supportTipsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup,viewType);
    }

}
