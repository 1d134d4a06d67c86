/*
 * Shows the users of a hot ranking as a list of avatar images. Every item opens the same full
 * ranking screen, CommunityHotRankActyvity, and passes it listInfo as a Serializable under
 * "key_entity". setListInfo must be called first, because taps are ignored while listInfo is null.
 * There is only one view type, so every row uses the same layout.
 */
package com.dalvotix.client.community.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.CommunityHotRankEntity;
import com.dalvotix.client.community.ui.CommunityHotRankActyvity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class CmyInfoRedRankUserListAdapter extends TempletRecyclerViewAdapter2 {

    private CmyInfoListDetailEntity listInfo;
    public CmyInfoRedRankUserListAdapter(PathInfo c, ArrayList data) {
        super(c, data);
    }

    public void setListInfo(CmyInfoListDetailEntity listInfo) {
        this.listInfo = listInfo;
    }

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        return new ItemVH(inflate3(parent,R.layout.item_cmy_info_red_rank_user_list,false),this);
    }


    /**
     * The item's root view is itself a FrescoDraweeView, so bindView casts itemView and sets the
     * user's photo URI without looking up any child views.
     */
    private class ItemVH extends TempletBaseVH2<CommunityHotRankEntity> {

        public ItemVH(View itemView, PathInfo c) {
            super(itemView, c);
        }

        @Override
        protected void initViews(View itemView) {

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listInfo==null){
                        return;
                    }
                    //点击某一个人，到总排行里面
                    Intent intent = new Intent();
                    intent.setClass(getContext(),CommunityHotRankActyvity.class);
                    Bundle bundle = new Bundle();
                    // The ranking screen receives the whole list's info, not the tapped user, so
                    // every avatar opens the same ranking.
                    bundle.putSerializable("key_entity",listInfo);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            ((FrescoDraweeView)itemView).setImageURI(data.getUser_info().getPhoto());
        }



    }
}
