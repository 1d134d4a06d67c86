/*
 * Page-title listener for a CommonPagerTitleView that holds a title and a count label. Selection
 * switches the title between two skin colours. During swipes both views scale around their bottom
 * centre between 1 and mMinScale, and the count label moves down in step with the shrink. onLeave
 * and onEnter cover the same scale range in opposite directions.
 */
package com.dalvotix.client.util.magicIndicator;

import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class NewsPagerTitleChangelistener implements CommonPagerTitleView.OnPagerTitleChangeListener {
    private TextView titleText;
    private TextView news_num_tv;
    private float mMinScale;

    public NewsPagerTitleChangelistener(TextView titleText, TextView news_num_tv, float mMinScale) {
        this.titleText = titleText;
        this.news_num_tv = news_num_tv;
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
        // The title shrinks linearly from 1 at leavePercent 0 to mMinScale at 1; with mMinScale
        // 0.8 and leavePercent 0.5 the scale is 0.9.
        float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
        titleText.setPivotX(titleText.getWidth() / 2);
        titleText.setPivotY(titleText.getHeight());
        news_num_tv.setPivotX(news_num_tv.getWidth() / 2);
        news_num_tv.setPivotY(news_num_tv.getHeight());
        titleText.setScaleX(scale);
        titleText.setScaleY(scale);
        news_num_tv.setScaleX(scale);
        news_num_tv.setScaleY(scale);

        // The offset is the height the title loses at full shrink, scaled by how far the shrink
        // has gone; mMinScale must be below 1 or the division gives no usable number. With height
        // 40 and mMinScale 0.8, marginBottom is 8, and a scale of 0.9 gives a downward shift of 4.
        float marginBottom = titleText.getHeight() * (1.0f - mMinScale);
        float marginLeft = (1 - scale) / (1.0f - mMinScale) * marginBottom;
        news_num_tv.setTranslationY(marginLeft);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        float scale = mMinScale + (1.0f - mMinScale) * enterPercent;
        titleText.setPivotX(titleText.getWidth() / 2);
        titleText.setPivotY(titleText.getHeight());
        news_num_tv.setPivotX(news_num_tv.getWidth() / 2);
        news_num_tv.setPivotY(news_num_tv.getHeight());
        titleText.setScaleX(scale);
        titleText.setScaleY(scale);
        news_num_tv.setScaleX(scale);
        news_num_tv.setScaleY(scale);
        float marginBottom = titleText.getHeight() * (1.0f - mMinScale);
        // The offset falls from marginBottom at enterPercent 0 to 0 at enterPercent 1, the reverse
        // of onLeave; negative results are clamped to 0 so the label never rises above its resting
        // place.
        float marginTop = marginBottom - (scale - mMinScale) / (1.0f - mMinScale) * marginBottom;
        news_num_tv.setTranslationY(marginTop > 0 ? marginTop : 0);
    }

}
