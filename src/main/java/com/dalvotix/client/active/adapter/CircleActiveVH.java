/*
 * Shows a list of CircleActive items as a horizontal strip nested inside one template row.
 * initViews finds the header, clears the title, and sets up the inner RecyclerView with a
 * horizontal LinearLayoutManager, a spacing decoration and a RecCircleActiveAdapter that starts
 * with null data. setupListeners makes the header open GetSendToActiveActivity; because it uses
 * topicLayout, initViews has to run before it. bindView passes the whole list in data to the inner
 * adapter and refreshes all of it.
 */
package com.dalvotix.client.active.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.GetSendToActiveActivity;
import com.dalvotix.client.community.active.adapter.RecCircleActiveAdapter;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.farm.starcircle.ui.ParentStarCircleFragment;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class CircleActiveVH extends TempletBaseVH2<ArrayList<CircleActive>>{
    private RecyclerView contentList;
    private TextView titleView;

    protected RelativeLayout topicLayout;

    private RecCircleActiveAdapter adapter;

    public CircleActiveVH(View itemView, PathInfo pathInfo) {
        super(itemView, pathInfo);
    }

    @Override
    protected void initViews(View itemView) {

        topicLayout = (RelativeLayout) itemView.findViewById(R.id.rl_topic);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        titleView.setText("");
        contentList = (RecyclerView) itemView.findViewById(R.id.content);
        contentList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The decoration is given the right-margin dimension plus 6dp and 5dp, each converted to
        // pixels for the current screen.
        contentList.addItemDecoration(new ParentStarCircleFragment.SpacingItemDecoration(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.b_size_right_margin), DisplayUtil.dip2px(itemView.getContext(), 6), DisplayUtil.dip2px(itemView.getContext(), 5)));
        // The adapter is created with no data and this holder as its second argument. Items arrive
        // only in bindView.
        adapter = new RecCircleActiveAdapter(null,this);
        contentList.setAdapter(adapter);
    }

    @Override
    protected void setupListeners() {
        topicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(itemView.getContext(),GetSendToActiveActivity.class);
                // Mode 0 is passed as the active_list_mode extra to the opened screen.
                intent.putExtra("active_list_mode",0);
                itemView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void bindView(int position) {
        // The position is not used: the holder's full data list replaces the inner adapter's data,
        // and notifyDataSetChanged redraws every inner item.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }
}
