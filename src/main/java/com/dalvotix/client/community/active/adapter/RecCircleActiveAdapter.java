/*
 * Shows recommended circle activities as cards with a background image and a "#"-wrapped title.
 * Tapping a card reports a click event with the activity id and then opens that activity through
 * ActivityUtils.toCircleActive, passing a source number chosen from the holder's tag and two fixed
 * page labels.
 */
package com.dalvotix.client.community.active.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class RecCircleActiveAdapter extends TempletRecyclerViewAdapter2 {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RecCircleActiveAdapter(ArrayList<CircleActive> data,PathInfo pathInfo) {
        // The base constructor takes the path info first, so the arguments are passed in the
        // reverse of this constructor's order.
        super(pathInfo,data);

    }

    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // The base method is still called first, but its return value is dropped; the card holder
        // built on the next line is what is returned.
        super.createItemViewHolder(parent, viewType);
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflater.inflate(R.layout.item_rec_circle_active_card, parent, false),this);
    }

    public class VH extends TempletBaseVH2<CircleActive> {


        public VH(View convertView, PathInfo pathInfo) {
            super(convertView, pathInfo);

        }


        private FrescoDraweeView background;
        private TextView titleView;


        @Override
        protected void initViews(View itemView) {
            background = (FrescoDraweeView) itemView.findViewById(R.id.iv_background);
            titleView = (TextView) itemView.findViewById(R.id.title);


        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int srouce = 0;

                    // Picks the source number from the tag: "CommunityHotPlateFragment" gives 2,
                    // "FarmRecommendAdapter" gives 1, "CommunityInfoListFragment_0" gives 3, and
                    // any other tag keeps 0.
                    switch (tag) {
                        case "CommunityHotPlateFragment":
                            srouce = 2;
                            break;
                        case "FarmRecommendAdapter":
                            srouce = 1;
                            break;
                        case "CommunityInfoListFragment_0":
                            srouce = 3;
                            break;
                    }

                    // The click is reported before navigation starts, using the same activity id
                    // that is passed to toCircleActive.
                    PageEvents.reportClick1059(String.valueOf(data.getId()));
                    ActivityUtils.toCircleActive(VH.this, data.getId(), data.getImg(), srouce, "发现页","首页圈子活动");

                }
            });
        }

        @Override
        protected void bindView(int position) {
            background.setImageURI(data.getImg());
            titleView.setText("#" + data.getTitle() + "#");


        }
    }

}
