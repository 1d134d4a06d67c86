/*
 * Builds a centered horizontal row of gray star images whose count, size and spacing come from the
 * start_rank XML attributes, then lets setStartRank show the first stars as filled. An instance
 * built without attributes holds no stars, so setStartRank with any positive rank throws.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

/**
 * 星数排行  linearlayout
 */
public class StartRankLinearLayout extends LinearLayout {

    private int starCount;//总共多少颗星
    private float itemMargin;//颗星之间间隙
    private float itemWidth;
    private float itemHeight;

    public StartRankLinearLayout(Context context) {
        super(context);
        readAttributes(null);
    }

    public StartRankLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public StartRankLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Orientation and gravity are set before the early return, so instances built in code are
        // also laid out centered.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        if (attrs == null) {
            return;
        }
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.start_rank);
        // 索引: 0 item_height, 1 item_margin, 2 item_width, 3 startNms
        starCount = attributeArray.getInt(3, 0);
        itemMargin = attributeArray.getDimension(1, 0f);
        itemWidth = attributeArray.getDimension(2, 0f);
        itemHeight = attributeArray.getDimension(0, 0f);
        KGLog.d("startNms :" + starCount + "  item_margin:" + itemMargin + " item_width:" + itemWidth + " item_height" + itemHeight);
        attributeArray.recycle();
        if (starCount > 0) {
            for (int i = 0; i < starCount; i++) {
                ImageView mImageView = new ImageView(getContext());
                mImageView.setImageResource(R.drawable.scoutgrade_stargray_d);
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Dimensions are truncated to whole pixels.
                LayoutParams lp = new LayoutParams((int) itemWidth, (int) itemHeight);
                // Only stars before the last get a right margin: 5 stars with a 4 px margin give 4
                // gaps, 16 px in total.
                if ((i + 1) < starCount) {
                    lp.setMargins(0, 0, (int) itemMargin, 0);
                }
                addView(mImageView, lp);
            }
        }
    }

    /**
     * Sets stars 0 to startRank - 1 to the filled image; zero or a negative rank does nothing.
     * Stars from startRank on keep whatever image they already had.
     */
    public void setStartRank(int startRank) throws Exception {
        if (startRank > getChildCount()) {
            // A rank above the child count throws before any star changes.
            throw new Exception("startRank more than getChildCount");
        }
        for (int i = 0; i < startRank; i++) {
            ImageView mImageView = (ImageView) this.getChildAt(i);
            mImageView.setImageResource(R.drawable.scoutgrade_star_d);
        }
    }
}
