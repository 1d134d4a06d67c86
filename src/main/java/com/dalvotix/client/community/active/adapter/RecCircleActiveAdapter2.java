/*
 * Shows recommended circle activity cards followed by one trailing "more activities" card.
 * getItemCount reserves one slot after the data, getItemViewType marks that slot as MORE, getItem
 * returns null for it, and createItemViewHolder picks MoreVH or VH by view type. Tapping an
 * activity card picks a source number from the page name and opens the activity, while tapping the
 * more card opens GetSendToActiveActivity.
 */
package com.dalvotix.client.community.active.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.GetSendToActiveActivity;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.hof.HofUmsTracker;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class RecCircleActiveAdapter2 extends TempletRecyclerViewAdapter2 {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RecCircleActiveAdapter2(PathInfo p, ArrayList data) {
        super(p, data);
    }

    /**
     * View type of the trailing card; the activity cards use type 0.
     */
    private static final int MORE = 1;

    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        switch (viewType) {
            case MORE:
                return new MoreVH(inflater.inflate(R.layout.item_little_card_more, null, false), this);
            default:
                return new VH(inflater.inflate(R.layout.item_rec_circle_active_card, parent, false), this);
        }
    }

    @Override
    public int getItemCount() {
        // Adds the more slot only when there is content: a base count of 5 gives 6 rows, with the
        // last one being the more card, and a base count of 0 stays 0, so an empty list shows no
        // lone more card.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Position data.size() is the slot just past the last activity, which is where the more
        // card goes.
        if (position == data.size()) return MORE;
        return 0;

    }

    /**
     * 做好占位
     */
    @Override
    public Object getItem(int position) {
        // The extra slot has no item behind it, so null is returned here instead of passing that
        // position on to super.getItem.
        if (position == data.size()) return null;
        return super.getItem(position);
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

                    // The page name of this holder's path decides the source number passed on
                    // below.
                    String pn = SourcePathHelper.getPageName(VH.this);

                    // "圈子热圈页" gives 2, "圈子详情页" gives 3, "圈子名人堂" gives 4 and also sends a tracking
                    // event with the activity id, and any other name is logged and gives 0.
                    switch (pn) {
                        case "圈子热圈页":
                            srouce = 2;
                            break;
                        case "圈子详情页":
                            srouce = 3;
                            break;
                        case "圈子名人堂":
                            srouce = 4;
                            HofUmsTracker.trackClickWithSvar(String.valueOf(data.getId()));

                            break;
                        default:
                            KGLog.d("sssfes", pn);
                            srouce = 0;
                            break;

                    }

                    // Unlike RecCircleActiveAdapter, this call passes no page labels, only the id,
                    // image and source.
                    ActivityUtils.toCircleActive(VH.this, data.getId(), data.getImg(), srouce);

                }
            });
        }

        @Override
        protected void bindView(int position) {
            background.setImageURI(data.getImg());
            titleView.setText("#" + data.getTitle() + "#");


        }
    }




    public class MoreVH extends TempletBaseVH2 {

        public MoreVH(View convertView, PathInfo pathInfo) {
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
        protected void bindView(int position) {
            // The more card ignores its position and always shows the same background and label.
            background.setImageResId(R.drawable.more_circle_active_bg);

            titleView.setText("更多活动 >>");
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built from the item view's context.
                    Intent intent = new Intent(itemView.getContext(), GetSendToActiveActivity.class);
                    // Mode 0 is set as the "active_list_mode" extra for GetSendToActiveActivity to
                    // read.
                    intent.putExtra("active_list_mode", 0);
                    startActivity(intent);
                }
            });
        }
    }


}
