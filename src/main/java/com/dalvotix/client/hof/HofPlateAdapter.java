/*
 * Lists hall-of-fame entries as ranked rows, with an optional last row that opens the weekly rank
 * screen. rankOffset shifts the shown rank so a list that starts mid-ranking, such as HofAdapter's
 * top-100 tail, keeps counting on. showMore both adds the last row and turns off the report calls
 * in row clicks. getItemCount, getItemViewType and getItem all treat the last position as the more
 * row when showMore is set, so setShowMore must be called before the list is notified.
 */
package com.dalvotix.client.hof;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.hof.weekrank.HofWeekRankActivity;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CarePlateView;

import java.util.ArrayList;

public class HofPlateAdapter extends TempletRecyclerViewAdapter2 {

    /**
     * Number of ranks before this list's first row: the row at position p shows p + rankOffset +
     * 1.
     */
    private final int rankOffset;
    private boolean showMore;

    public HofPlateAdapter(PathInfo pathInfo, ArrayList<CmyInfoListDetailEntity> data, int rankOffset) {
        super(pathInfo, data);
        this.rankOffset = rankOffset;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        // Type 1 is given only to the last row when showMore is set; every other code gets a
        // ranked row.
        if (viewType != 1) {
            return new VH(inflate3(parent, R.layout.item_hof_circle, false), this);
        } else {
            return new MoreVH(inflate3(parent, R.layout.item_hof_circle_more, false), this);
        }
    }

    @Override
    public int getItemCount() {
        if (!showMore) {
            return super.getItemCount();
        }
        // Example: five entries with showMore give six rows, and the sixth, at position 5, is the
        // more row.
        return super.getItemCount() + 1; //添加查看更多
    }

    @Override
    public int getItemViewType(int position) {
        if (!showMore) {
            return 0;
        }
        // Compares against getItemCount, so it stays in step with the extra row.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (!showMore) {
            return super.getItem(position);
        }
        // The more row binds null. Ranked rows read the same index in data, since the extra row
        // comes last and shifts nothing.
        if (position == getItemCount() - 1) {
            //添加点击查看更多
            return null;
        } else {
            return super.getItem(position);
        }
    }


    /**
     * A ranked row for one entry, read through the holder's data field.
     */
    public class VH extends TempletBaseVH2<CmyInfoListDetailEntity> {

        private TextView rankView;
        private FrescoDraweeView photo;
        private BoldTextView nameView;
        private TextView rqView;
        private CarePlateView careView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            rankView = (TextView) view.findViewById(R.id.tv_no);
            photo = (FrescoDraweeView) view.findViewById(R.id.photo);
            nameView = (BoldTextView) view.findViewById(R.id.tv_name);
            rqView = (TextView) view.findViewById(R.id.tv_rq);
            careView = ((CarePlateView) view.findViewById(R.id.care_tv));
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Report calls happen only in lists without the more row.
                    if (!showMore) {
                        DynamicUmsReporter.reportQzIdClick20130(data.getId());
                    }
                    // The entry id must parse as a decimal int, or parseInt throws.
                    ActivityUtils.toCmyInfoListActivity(itemView.getContext(), data.getTitle(), Integer.parseInt(data.getId()), data.getImage(), -1, VH.this);
                }
            });
            careView.setOnCareListener(new CarePlateView.OnCareListener() {
                @Override
                public void onCare(Plate plate) {
                    if (!showMore) {
                        DynamicUmsReporter.reportQzIdClick20131(plate.getId());
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Example: with rankOffset 3, position 0 shows "4".
            rankView.setText(String.valueOf(position + rankOffset + 1));
            photo.setImageURI(data.getImage());
            nameView.setText(data.getTitle());
            rqView.setText(ToolUtils.getFormatNumber(data.getBlock_rq()));
            careView.bindWithSource(data, "HofPlateAdapter");
        }
    }

    /**
     * Last row; a click records a tracker event, then opens HofWeekRankActivity.
     */
    public class MoreVH extends TempletBaseVH2 {

        public MoreVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HofUmsTracker.trackClick2028();
                    startActivity(new Intent((Context) contextRef.get(), HofWeekRankActivity.class));
                }
            });
        }

        @Override
        protected void bindView(int position) {

        }
    }
}
