/*
 * Feeds a horizontal list of recommended circles, used by RECCricleVH in
 * NewParentStarCircleAdapter. Each item shows the circle's image, title and description. A tap
 * reports the circle id twice, once as an id click and once as a typed click, and then opens the
 * circle's info list, passing the id parsed as an int.
 */
package com.dalvotix.client.interaction.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class RECCircleAdapter extends TempletRecyclerViewAdapter3<CmyInfoListDetailEntity> {
    public RECCircleAdapter(PathInfo pathInfo, ArrayList<CmyInfoListDetailEntity> mCustomMultiData) {
        super(pathInfo, mCustomMultiData);
    }

    /**
     * One view type only, so every item uses the same layout and holder, with this adapter as its
     * PathInfo.
     */
    @Override
    public TempletBaseVH2  onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.adapter_supc_rec_circle_item,parent,false),this);
   }




    public class VH extends TempletBaseVH2<CmyInfoListDetailEntity> {
        private FrescoDraweeView photoView;
        private TextView nameView;
        private TextView memoView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            nameView = (TextView) itemView.findViewById(R.id.name);
            memoView = (TextView) itemView.findViewById(R.id.memo);
        }

        @Override
        protected void bindView(int position) {
            photoView.setImageURI(data.getImage());
            nameView.setText(data.getTitle());
            memoView.setText(data.getBlock_des());
        }

        @Override
        protected void setupListeners() {
            // The handler reads the holder's current data at tap time, so it always acts on the
            // entry bound most recently.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    DynamicUmsReporter.reportQzIdClick20133(data.getId());
                    DynamicUmsReporter.reportQzTypeClick("推荐",data.getId());



                    // Both reports run before the id is parsed. A non-numeric id therefore still
                    // logs the events, and then the NumberFormatException from parseInt leaves
                    // this handler uncaught.
                    ActivityUtils.toCmyInfoListActivity(VH.this, data.getTitle(), Integer.parseInt(data.getId()), data.getImage(), -1);
                }
            });
        }


    }
}
