/*
 * Page-title listener that marks the selected title by switching it to skin colour b_color_b9 at
 * 18dp and setting other titles to b_color_c39 at 16dp. The swipe-progress callbacks are empty, so
 * colour and size jump on selection rather than animate.
 */
package com.dalvotix.client.util.magicIndicator;

import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class WorkPagerTitleChangelistener implements CommonPagerTitleView.OnPagerTitleChangeListener {
    private TextView titleText;
    private ImageView tipsIv;
    private float mMinScale;

    public WorkPagerTitleChangelistener(TextView titleText, ImageView tipsIv, float mMinScale) {
        this.titleText = titleText;
        this.tipsIv = tipsIv;
        this.mMinScale = mMinScale;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        titleText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b9));
        // COMPLEX_UNIT_DIP gives the size in density-independent pixels, so it does not follow the
        // user's font-scale setting.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c39));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

}
