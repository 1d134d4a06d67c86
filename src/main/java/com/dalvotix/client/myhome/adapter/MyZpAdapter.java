/*
 * Shows a list of users, one row each with avatar, name and honor badge, and opens a user's
 * visitor page when their row is tapped. Both holder-creation entry points build the same row
 * holder, and binding and taps read that row's current User.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class MyZpAdapter extends TempletRecyclerViewAdapter<User> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routes RecyclerView's creation call through createTempletHolder so both entry points
        // build the same holder.
        return createTempletHolder(parent, viewType);
    }

    public MyZpAdapter(Context mContext, ArrayList mData, String title) {
        super(mContext, mData, title);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching, since RecyclerView
        // attaches rows itself.
        return new FansViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.item_fans, parent, false));
    }

    private class FansViewHolder extends TempletViewHolder<User> {
        private FrescoDraweeView avatar;
        private TextView nameText;
        private ImageView vIcon;

        public FansViewHolder(View itemView) {
            super(itemView);
            // The clickListener field initializer runs right after super(itemView) returns and
            // before this line, so the listener is already non-null here.
            itemView.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data is read at tap time, so a recycled row opens the user it was last bound to,
                // passing that User along with its id.
                ActivityUtils.toVisitorActivity(contextRef.get(), data.getId(), data);
            }
        };

        @Override
        protected void initViews(View itemView) {
            nameText = (TextView) itemView.findViewById(R.id.name);
            avatar = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            vIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // The position is unused; every value shown comes from the bound User.
            HonorPicLoader.loadHonorPic(data.getBigv(),vIcon);
            nameText.setText("" + data.getName());
            avatar.setCustomImgUrl(ToolUtils.getPhoto(data.getPhoto(), 200, 200));
        }
    }
}
