/*
 * Shows ranking categories as picture cells, one per Type in ranks. Tapping a picture opens
 * TypeRankActivity for that category, with play data and the type attached. The activity is
 * started through SourcePathHelper with the holder as its path.
 */
package com.dalvotix.client.classify.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.TypeRankActivity;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TypeRankAdapter extends BasePathAdapter {
    private ArrayList<Type> ranks;
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RankViewHolder) holder, position);
    }

    public TypeRankAdapter(Context context, ArrayList<Type> ranks, PathInfo pathInfo) {
        super(pathInfo);
        this.setRanks(ranks);
        this.contextRef = new WeakReference<Context>(context);
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * A null list becomes an empty list, so the item count is 0. This method does not notify, so
     * calls after the list is attached need a separate refresh.
     */
    public void setRanks(ArrayList<Type> ranks) {
        if (ranks == null) {
            this.ranks = new ArrayList<Type>();
        } else {
            this.ranks = ranks;
        }
    }


    public RankViewHolder createHolder(ViewGroup parent, int viewType) {
        // There is one view type; every cell inflates the same layout, with the adapter passed as
        // PathInfo.
        return new RankViewHolder(inflater.inflate(R.layout.item_classify_rank_item, parent, false), this);
    }


    public void bindViewHolder(RankViewHolder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        // One cell per ranks entry, with no header.
        return ranks.size();
    }

    public class RankViewHolder extends BasePathVH {
        private FrescoDraweeView picView;
        private Type type;

        public RankViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);


            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 音乐排行榜
                    Intent intent = new Intent((Context) contextRef.get(), TypeRankActivity.class);
                    // Attaches the fixed play-data label and this category's style name to the
                    // intent, then the Type itself under "classify".
                    SingBaseCompatActivity.putPlayData(intent, "音乐排行榜", type.getStyle_name());
                    intent.putExtra("classify", type);
                    SourcePathHelper.startActivityWithPath(intent, RankViewHolder.this, (Context) contextRef.get());
                }
            });
        }

        private void findViews(View itemView) {
            picView = (FrescoDraweeView) itemView.findViewById(R.id.image);
        }

        public void bind(int position) {
            // Stores the type the click listener reads, so a recycled cell always opens the
            // category it currently shows.
            type = ranks.get(position);
            picView.setImageURI(type.getPic());
        }
    }
}
