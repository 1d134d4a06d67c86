/*
 * Shows privilege entries as RecyclerView items, each with an image and a subtitle, sized so that
 * five fit across the screen width. The adapter creates VH holders from the privilege layout with
 * itself as their PathInfo, and the holders set no click handling.
 */
package com.dalvotix.client.myhome.musiciancenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.musiciancenter.entity.Privilege;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class PrivilegeAdapter extends TempletRecyclerViewAdapter3 {
    public PrivilegeAdapter(PathInfo pathInfo, ArrayList dataList) {
        super(pathInfo, dataList);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.adapter_musicain_center_privilege_item, parent, false),this);
    }

    class VH extends TempletBaseVH2<Privilege> {
        private FrescoDraweeView picView;
        private TextView nameView;

        public VH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        protected void initViews(View inflated) {
            picView = (FrescoDraweeView) inflated.findViewById(R.id.pic);
            nameView = (TextView) inflated.findViewById(R.id.name);
        }

        /**
         * No listener is set, so tapping a privilege does nothing in this adapter.
         */
        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Width is the screen width minus 20 dp, split five ways. For example, on a 1080 px
            // screen where dip2px gives 60 px for 20 dp, each item is (1080 - 60) / 5 = 204 px
            // wide.
            params.width =(ToolUtils.getWidth(getContext())-DisplayUtil.dip2px(getContext(),20))/5;
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(params);

            picView.setImageURI(data.getImg());
            // The name view shows getSub_title, not a title field.
            nameView.setText(data.getSub_title());
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
