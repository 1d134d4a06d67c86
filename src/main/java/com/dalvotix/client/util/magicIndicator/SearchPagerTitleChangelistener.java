/*
 * Page-title listener that recolours only the title text on selection but scales the whole custom
 * layout during swipes, so any other views in that layout shrink and grow with the title. Scaling
 * runs between 1 and mMinScale around the layout's bottom centre.
 */
package com.dalvotix.client.util.magicIndicator;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class SearchPagerTitleChangelistener implements CommonPagerTitleView.OnPagerTitleChangeListener {
    private View customLayout;
    private TextView titleText;
    private float mMinScale;

    public SearchPagerTitleChangelistener(View customLayout, TextView titleText, float mMinScale) {
        this.customLayout = customLayout;
        this.titleText = titleText;
        this.mMinScale = mMinScale;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // Selected titles take skin colour b_color_t1 and deselected ones b_color_t2, read from
        // the current skin on each call.
        titleText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // With mMinScale 0.8, leavePercent 0.25 gives 1 - 0.2 * 0.25 = 0.95.
        float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
        customLayout.setPivotX(customLayout.getWidth() / 2);
        customLayout.setPivotY(customLayout.getHeight());
        customLayout.setScaleX(scale);
        customLayout.setScaleY(scale);

    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Reverse of onLeave: the layout starts at mMinScale at enterPercent 0 and reaches full
        // size at 1.
        float scale = mMinScale + (1.0f - mMinScale) * enterPercent;
        customLayout.setPivotX(customLayout.getWidth() / 2);
        customLayout.setPivotY(customLayout.getHeight());
        customLayout.setScaleX(scale);
        customLayout.setScaleY(scale);
    }

}
