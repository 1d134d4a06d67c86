/*
 * Holder for one gift cell that shows the gift's name, an image and a sent count. A count of zero
 * switches to the second image. rootView2 exposes the whole row so the adapter can attach its
 * click listener.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.myhome.entity.GiftWallEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

public class GiftWallViewHold extends KKBaseViewHolder<GiftWallEntity> {
    public FrescoDraweeView headImage;
    public TextView senderNameView;
    public TextView giftNameView;
    public LinearLayout topLayout;

    /**
     * Whole row view; GiftWallAdapter sets its click listener on every bind.
     */
    public View rootView2;

    public GiftWallViewHold(View view, PathInfo pathInfo) {
        super(view, pathInfo);
        rootView2 = view;
        topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
        senderNameView = (TextView) view.findViewById(R.id.sender_name_tv);
        giftNameView = (TextView) view.findViewById(R.id.gift_name_tv);
        headImage = (FrescoDraweeView) view.findViewById(R.id.head_img);
    }

    @Override
    public void bindData(GiftWallEntity data, int position) {
        // Logs each bind position through KGLog.
        KGLog.d("GiftWallViewHold  onBind : " + position);

        giftNameView.setText(data.getName());
        // The count picks the image: sum 0 shows img2, and sum 3 shows img.
        if(data.getSum()==0){
            headImage.setImageURI(data.getImg2());
        }else{
            headImage.setImageURI(data.getImg());
        }

        // The count appears in parentheses; for example, sum 3 shows "(3)".
        senderNameView.setText("("+data.getSum()+")");

    }
}
