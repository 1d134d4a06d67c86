/*
 * Shows a list of circle activities, each row with a cover image, the title wrapped in "#" marks
 * and a line about who took part. The adapter builds one holder type, CircleActiveItemVH, whose
 * initViews, setupListeners and bindView are overridden to look up the views, set the tap handler
 * and fill the row from the holder's data field, the current CircleActive. A row tap wraps that
 * item in an ItemHolder and hands it to the adapter's listener.
 */
package com.dalvotix.client.community.active.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class CircleActiveAdapter extends TempletRecyclerViewAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row holder, because createTempletHolder ignores viewType.
        return createTempletHolder(parent, viewType);
    }

    public CircleActiveAdapter(Context con, ArrayList data, String tag) {
        super(con, data, tag);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new CircleActiveItemVH(inflater.inflate(R.layout.item_circle_active_list, parent, false), tag);
    }


    public class CircleActiveItemVH extends TempletViewHolder<CircleActive> {


        public CircleActiveItemVH(View itemView, String tag) {
            super(itemView, tag);
        }


        private FrescoDraweeView cover;
        private TextView titleView;
        private TextView joinView;

        @Override
        protected void initViews(View itemView) {
            cover = (FrescoDraweeView) itemView.findViewById(R.id.iv_active);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            joinView = (TextView) itemView.findViewById(R.id.tv_join);


        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    // With no listener registered, a tap does nothing.
                    if (CircleActiveAdapter.this.listener != null) {
                        ItemHolder holder = new ItemHolder();
                        holder.setData(data);
                        CircleActiveAdapter.this.listener.itemCallBack(holder);
                    }
                }
            });


        }

        @Override
        protected void bindView(int position) {
            cover.setImageURI(data.getImg());
            titleView.setText("#"+data.getTitle()+"#");


            // A positive join_follows count picks one of three participation lines, otherwise the
            // post count is shown, for example "贴子:12". If the followed user is the current user,
            // the personal line wins whatever the count. Otherwise a count of 3 with nickname A
            // reads "你关注的A等3名好友参与过该活动", and a count of 1 drops the "等N名好友" part.
            if (data.getJoin_follows() > 0) {
                {
                    if (data.getFollow_user_id() == UserApi.getUserId()) {
                        joinView.setText("你参与过该活动");
                    } else {
                        if (data.getJoin_follows() > 1) {
                            joinView.setText("你关注的" + data.getFollow_user_nickname() + "等" + data.getJoin_follows() + "名好友参与过该活动");

                        } else {
                            joinView.setText("你关注的" + data.getFollow_user_nickname() + "参与过该活动");
                        }
                    }

                }
            } else {
                joinView.setText("贴子:"+data.getPost_num());
            }


        }
    }

}
