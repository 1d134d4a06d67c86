/*
 * One gift cell on the gift wall. It shows the gift name, the received count in parentheses, and
 * an icon that switches between two images depending on whether the count is zero.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.myhome.entity.GiftWallEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

public class GiftWallItemHolder extends BaseViewHolder2<GiftWallEntity> {

    public View rootView;
    public FrescoDraweeView headImage;
    public LinearLayout topLayout;
    public TextView giftNameText;
    public TextView senderNameText;

    public GiftWallItemHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        senderNameText = (TextView) rootView.findViewById(R.id.sender_name_tv);
        giftNameText = (TextView) rootView.findViewById(R.id.gift_name_tv);
        headImage = (FrescoDraweeView) rootView.findViewById(R.id.head_img);
    }

    @Override
    public void bind(GiftWallEntity object, int position) {
        // Logs the bound position at debug level on every bind.
        KGLog.d("GiftWallViewHold  onBind : " + position);
        giftNameText.setText(object.getName());
        // A count of 0 uses getImg2 and any other count uses getImg. Example: a sum of 3 shows
        // getImg and the text "(3)".
        if (object.getSum() == 0) {
            headImage.setImageURI(object.getImg2());
        } else {
            headImage.setImageURI(object.getImg());
        }
        senderNameText.setText("(" + object.getSum() + ")");
    }
}
