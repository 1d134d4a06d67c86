/*
 * Adapts a list of cover URL strings into image cells whose root view is itself the
 * FrescoDraweeView, as used by MyHomeLikeAdapter's 2-column cover grid. CoverSpacingDecoration
 * adds the gap between rows.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 封面、列表
 */
public class MyHomeLikeCoverAdapter extends TempletRecyclerViewAdapter3<String> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * data may be null at construction; MyHomeLikeAdapter passes null and fills it later through
     * setData.
     */
    public MyHomeLikeCoverAdapter(PathInfo pathInfo, ArrayList<String> data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2<String> createHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.adapter_item_like_cover_item, parent, false), pathInfo);
    }

    private class VH extends TempletBaseVH2<String> {

        FrescoDraweeView coverView;

        public VH(View convertView, PathInfo pathInfo) {
            super(convertView, pathInfo);
            // The inflated layout root is cast straight to FrescoDraweeView, so the layout's top
            // element must be that view.
            coverView = (FrescoDraweeView) convertView;
        }

        @Override
        protected void initViews(View rootView) {

        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // data is this cell's URL string, given as-is to setImageURI.
            coverView.setImageURI(data);
        }
    }

    public static class CoverSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * 3 dp in pixels, computed once per decoration instance from the application context.
         */
        private int spacing = DisplayUtil.dip2px(MyApplication.getContext(), 3f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent != null && parent.getAdapter() != null && parent.getAdapter().getItemCount() > 0) {
                int position = parent.getChildAdapterPosition(view);
                // With 2 columns, positions 0 and 1 form the first row and get no offset;
                // positions 2 and up get a top gap of 3 dp, which separates the rows.
                if (position - 2 >= 0) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
