/*
 * Lists funding drafts in a RecyclerView, using one row type inflated from item_funding_drafts.
 * Each VH shows the draft's first cover image, its title and a type label. A row click opens
 * FarmTopicActivity on the draft's URL. A delete click hands the draft id to the adapter's
 * listener and does nothing else itself.
 */
package com.dalvotix.client.active.funding.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.NewFunding;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class FundingDraftsAdapter extends TempletRecyclerViewAdapter3 {

    public FundingDraftsAdapter(PathInfo bInfo, ArrayList data) {
        super(bInfo, data);
    }

    public TempletBaseVH2 createDraftViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo argument.
        return new VH(this.inflate2(R.layout.item_funding_drafts, parent, false), this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every position gets the same draft row.
        return createDraftViewHolder(parent, viewType);
    }

    public class VH extends TempletBaseVH2<NewFunding> {
        private FrescoDraweeView coverImage;
        private TextView typeView;
        private TextView deleteView;
        private TextView titleView;

        public VH(View itemView, PathInfo bPathInfo) {
            super(itemView, bPathInfo);
            initViews(itemView);
        }


        @Override
        protected void initViews(View itemView) {
            coverImage = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            typeView = itemView.findViewById(R.id.funding_type);
            deleteView = itemView.findViewById(R.id.delete);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first cover, or an empty string when the list is null or empty, becomes
                    // both the topic's cover and its share image.
                    String url = "";
                    ArrayList<String> coverList = data.getCoverList();
                    if (coverList != null && !coverList.isEmpty()) {
                        url = coverList.get(0);
                    }else{
                        url="";
                    }
                    // The Topic is built the same way as in MyFundingAdapter.openTopic, with the
                    // draft URL and the fixed values "-1", -1L and null.
                    Topic mTopic = new Topic("-1", data.getTitle(), data.getDraft_url(), url, -1L, null);
                    mTopic.setShareImageUrl(url);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FarmTopicActivity.class);
                    intent.putExtra("topic", mTopic);
                    intent.putExtra("type", 21301);
                    startActivity(intent);
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns without calling the listener when no item is bound.
                    if (data == null) {
                        return;
                    }

                    if (listener != null) {
                        ItemHolder b = new ItemHolder();
                        // Only the id is set on the ItemHolder, so the listener receives no other
                        // item data.
                        b.setId(data.getId());
                        listener.itemCallBack(b);
                    }
                }
            });
        }


        @Override
        protected void bindView(int p) {
            // Falls back to an empty string when there are no covers, so setImageURI is called on
            // every bind and replaces whatever the recycled row showed before.
            String url = "";
            ArrayList<String> coverList = data.getCoverList();
            if (coverList != null && !coverList.isEmpty()) {
                url = coverList.get(0);
            }
            coverImage.setImageURI(url);
            titleView.setText(data.getTitle());
            // The type label is delegated to FundingStatusUtils, the same call that
            // MyFundingAdapter uses.
            FundingStatusUtils.setTypeLabel(data, typeView);
        }
    }
}
