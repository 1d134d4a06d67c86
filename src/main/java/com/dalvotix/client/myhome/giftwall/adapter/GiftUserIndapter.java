/*
 * Shows a short strip of fan avatars, each item a photo string, capped at four entries. When a
 * user is set, tapping any avatar reports a bean click. It then opens the fans gift rank page for
 * that user with the adapter's rankKind and rankType.
 */
package com.dalvotix.client.myhome.giftwall.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.giftwall.GiftWallUmsTracker;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class GiftUserIndapter extends TempletRecyclerViewAdapter3 {
    private int rankKind;
    private User user;
    private int rankType;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Passes null for both PathInfo and list to the base adapter. The constructor is protected, so
     * instances come from subclasses or from this package.
     */
    protected GiftUserIndapter() {
        super(null, null);
    }

    public TempletBaseVH2 buildViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate3(parent, R.layout.item_user_fans_in, false), this);
    }

    @Override
    public int getItemCount() {
        // Caps the visible count at four: seven items show four, and two items show two.
        if (super.getItemCount() > 4) {
            return 4;
        } else {
            return super.getItemCount();
        }
    }


    class VH extends TempletBaseVH2<String> {
        private FrescoDraweeView avatarView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            avatarView = rootView.findViewById(R.id.image);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no user set the tap does nothing, since the rank page needs one.
                    if (user != null) {
                        GiftWallUmsTracker.trackBeanClick();
                        ActivityUtils.toFansGiftRankActivity(
                                getContext(), user, rankKind, rankType);
                    }

                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Each item is a photo string, turned into a 100 by 100 avatar URL.
            avatarView.setImageURI(ToolUtils.getPhoto(data, 100, 100));
        }

    }
}
