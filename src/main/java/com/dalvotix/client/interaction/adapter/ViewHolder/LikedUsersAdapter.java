/*
 * Shows a short row of avatars of users who liked something, followed by one fixed trailing item.
 * A click on that trailing item is passed to the inherited listener. The count is capped so at
 * most four avatars appear. The last position always gets view type 1 and a LastVH with no data,
 * and getItem returns null for it. Both holder types inflate the same layout.
 */
package com.dalvotix.client.interaction.adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class LikedUsersAdapter extends TempletRecyclerViewAdapter3 {

    public LikedUsersAdapter(PathInfo path, ArrayList list) {
        super(path, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1)
            return new LikedUsersAdapter.VH(inflate3(parent, R.layout.item_user_likes_in, false), this);
        else
            return new LikedUsersAdapter.LastVH(inflate3(parent, R.layout.item_user_likes_in, false), this);
    }

    // 最多显示4个用户头像，末尾固定追加一项
    @Override
    public int getItemCount() {
        // The count is min(n, 4) + 1. Seven users give 5 rows, with positions 0 to 3 as avatars
        // and 4 as the trailing item, and zero users give only the trailing item.
        if (super.getItemCount() > 4) {
            return 5;
        }
        return super.getItemCount() + 1;
    }



    @Override
    public int getItemViewType(int position) {
        // Derived from getItemCount, so the trailing type always lands on the final row whatever
        // the list size.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if( position == getItemCount() - 1) {
            return null;
        }
        return super.getItem(position);
    }

    class VH extends TempletBaseVH2<User> {
        private FrescoDraweeView photoView;

        public VH(View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View view) {
            photoView = (FrescoDraweeView) view.findViewById(R.id.image);
        }

        @Override
        protected void bindView(int position) {
            // Requests a 100x100 copy of the user's photo.
            photoView.setImageURI(ToolUtils.getPhoto(data.getPhoto(), 100, 100));
        }

        @Override
        protected void setupListeners() {
        }


    }

    class LastVH extends TempletBaseVH2 {
        private FrescoDraweeView photoView;

        public LastVH(View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View view) {
            photoView = (FrescoDraweeView) view.findViewById(R.id.image);
            // The trailing item's image is a fixed drawable set once, so bindView has nothing to
            // do.
            photoView.setImageResId(R.drawable.like_oval_6999);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null because the trailing item has no data, and nothing happens when
                    // no listener is set.
                    if (listener != null) {
                        listener.itemCallBack(null);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
        }
    }

}
