/*
 * Horizontal row of dot indicators. setPointCount rebuilds the row of ImageViews using the
 * point_selector drawable and records each in the points list; setPoint enables just one entry of
 * that list and disables the rest, so the selector can show the current dot.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class PointWidget extends LinearLayout {
    /**
     * Dots added by setPointCount, in order; emptied only by clearPoints, not by removeAllViews.
     */
    ArrayList<View> points = new ArrayList<View>();
    int paddingLeft = 2;
    int paddingRight = 2;
    int paddingTop;
    int paddingBottom;
    int spacing = 2;
    int itemSpacing = 2;
    LinearLayout.LayoutParams itemParams;
    ImageView currentImage;
    Context context;


    public PointWidget(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public PointWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public void clearPoints() {
        if (points != null) {
            points.clear();
        }
    }

    private void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        // The field defaults of 2 are replaced by ToolUtils.dip2px(2) results here.
        paddingLeft = ToolUtils.dip2px(getContext(), 2);
        paddingRight = ToolUtils.dip2px(getContext(), 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = ToolUtils.dip2px(getContext(), 10);
        params.rightMargin = ToolUtils.dip2px(getContext(), 10);
        setLayoutParams(params);
        itemParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.leftMargin = ToolUtils.dip2px(getContext(), 10);
        itemParams.rightMargin = ToolUtils.dip2px(getContext(), 10);
    }

    public void setPointCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            currentImage = new ImageView(context);
            currentImage.setImageResource(R.drawable.point_selector);
            currentImage.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // The last dot gets 10 extra px of right padding, in raw pixels rather than through
            // dip2px.
            if (i == (count - 1)) {
                currentImage.setPadding(paddingLeft, paddingTop, paddingRight + 10, paddingBottom);
            }
            // Custom params are built only after setPointSize changed the width; otherwise addView
            // gives the dot default LinearLayout params.
            if (itemParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                currentImage.setLayoutParams(new LayoutParams(itemParams.width, itemParams.height));
            }
            // Each new dot starts disabled and the entry at index 0 is enabled, so the first dot
            // starts selected.
            currentImage.setEnabled(false);
            if (points.size() == 0) {
                currentImage.setEnabled(true);
            } else {
                points.get(0).setEnabled(true);
            }
            points.add(currentImage);
            this.addView(currentImage);
        }
    }

    public void setImageResource(int res) {
        // Replaces the drawable on every dot, including the point_selector used for the enabled
        // state.
        for (View view : points) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(res);
            }
        }
    }


    /**
     * An index outside 0..size-1 leaves every dot disabled.
     */
    public void setPoint(int index) {
        for (int i = 0; i < points.size(); i++) {
            if (i == index) {
                points.get(index).setEnabled(true);
            } else {
                points.get(i).setEnabled(false);
            }
        }
    }

    public int getPointLenth() {
        if (points == null) {
            return 0;
        }
        return points.size();
    }

    /**
     * Like setPointSize, these reach only dots built by a later setPointCount; top and bottom stay
     * 0 until set here.
     */
    public void setItemPadding(int left, int top, int right, int bottom) {
        paddingLeft = ToolUtils.dip2px(context, left);
        paddingTop = ToolUtils.dip2px(context, top);
        paddingRight = ToolUtils.dip2px(context, right);
        paddingBottom = ToolUtils.dip2px(context, bottom);
    }

    /**
     * Takes dp; sizes the dots created by a later setPointCount.
     */
    public void setPointSize(int width, int height) {
        itemParams.width = ToolUtils.dip2px(context, width);
        itemParams.height = ToolUtils.dip2px(context, height);
    }
}
