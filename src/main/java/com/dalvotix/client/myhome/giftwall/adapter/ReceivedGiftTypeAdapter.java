/*
 * Binds received-gift log entries into rows of a recycler list. The adapter inflates one row
 * layout and passes it to a private view holder, with the adapter itself as the path info. The
 * holder looks up its child views once in initViews. It registers a row click that opens the
 * sender's visitor page. In bindView it fills the gift image, count, time and sender from the
 * bound GiftLogEntity, and switches an extra label and the sender block's top margin by coin type.
 */
package com.dalvotix.client.myhome.giftwall.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.giftwall.GiftWallUmsTracker;
import com.dalvotix.client.myhome.giftwall.MyGiftWallActivity;
import com.dalvotix.client.myhome.giftwall.entity.GiftLogEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class ReceivedGiftTypeAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * Keeps no state of its own; the path info and the list go straight to the base adapter.
     */
    public ReceivedGiftTypeAdapter(PathInfo pathInfo, ArrayList mData) {
        super(pathInfo, mData);
    }

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int type) {
        // Every row uses the same layout, and the type argument is not consulted. The adapter
        // itself serves as the holder's PathInfo.
        return new VH(inflate3(parent, R.layout.adapter_received_gift, false),this);
    }

    /**
     * Typed to GiftLogEntity, so data in the callbacks below is the entry this recycled holder is
     * currently bound to.
     */
    private class VH extends TempletBaseVH2<GiftLogEntity> {

        private LinearLayout userLayout;
        private FrescoDraweeView userIcon;
        private TextView userName;
        private TextView sendTv;
        private FrescoDraweeView giftImage;
        private TextView sendNum;
        private TextView jdTv;
        private TextView timeTv;

        public VH(View view,PathInfo pathInfo) {
            super(view,pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            userIcon = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            sendTv = (TextView) itemView.findViewById(R.id.send_tv);
            giftImage=(FrescoDraweeView)itemView.findViewById(R.id.gift_iv);
            sendNum=(TextView)itemView.findViewById(R.id.send_num);
            jdTv=(TextView)itemView.findViewById(R.id.jd_tv);
            timeTv=(TextView)itemView.findViewById(R.id.time_tv);
            userLayout=(LinearLayout)itemView.findViewById(R.id.user_layout);
        }

        @Override
        protected void setupListeners() {
            // The listener reads data at click time, so it always acts on the entry currently
            // bound rather than the one bound when it was registered. An entry with no user makes
            // the click do nothing. Tracking runs only when the context is MyGiftWallActivity,
            // recording its current tab with the user id, but navigation happens in either case.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getUser() != null) {
                        if (getContext() instanceof MyGiftWallActivity) {
                            GiftWallUmsTracker.trackTypeIvarClick(((MyGiftWallActivity) getContext()).getTab(),String.valueOf(data.getUser().getId()));
                        }
                        ActivityUtils.toVisitorActivity(getContext(), data.getUser().getId(),null);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Background alternates by position parity: odd positions (1, 3, ...) take a parsed
            // color, and even positions (0, 2, ...) are transparent.
            if (position % 2 == 1) {
                itemView.setBackgroundColor(Color.parseColor(""));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            giftImage.setImageURI(ToolUtils.getPhoto(data.getImage1(), 50, 50));
            sendNum.setText(String.format("", data.getNum()));
            timeTv.setText(data.getAdd_time());
            // Name and avatar are set only when the entry carries a user. The avatar passes 100,
            // 100 to getPhoto, while the gift image above passes 50, 50.
            if (data.getUser() != null) {
                userName.setText(data.getUser().getName());
                userIcon.setImageURI(ToolUtils.getPhoto(data.getUser().getPhoto(), 100,100));
            }
            // The sender layout's existing params object is changed in place rather than replaced.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) userLayout.getLayoutParams();
            // Coin type 2 hides the extra label and sets a 13dp top margin. Type 1 shows the label
            // with a 2dp margin. Any other value leaves both as this recycled row last had them.
            if (data.getCoin_type() == 2) {
                jdTv.setVisibility(View.GONE);
                layoutParams.topMargin = DisplayUtil.dip2px(getContext(),13);
            } else if (data.getCoin_type() == 1) {
                jdTv.setVisibility(View.VISIBLE);
                layoutParams.topMargin = DisplayUtil.dip2px(getContext(),2);
            }
        }
    }

}
