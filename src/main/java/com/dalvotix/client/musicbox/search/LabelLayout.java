/*
 * Lays visible child views out left to right in rows and starts a new row when the next child
 * would pass the content width, with pixel gaps between children and between rows. onMeasure
 * repeats the same wrapping pass as onLayout to get its height, so the two loops must stay in step
 * or labels get clipped or leave empty space. GONE children are skipped in both passes.
 */
package com.dalvotix.client.musicbox.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvotix.client.R;

import java.util.ArrayList;

/**
 * 标签流式布局
 */
public class LabelLayout extends RelativeLayout {

    /**
     * Gap in pixels added after each child in a row. It is read from the first attribute of the
     * LabelLayout styleable.
     */
    private int horizontalSpacing;
    /**
     * Gap in pixels added between rows. It is read from the second attribute of the LabelLayout
     * styleable.
     */
    private int verticalSpacing;

    private ArrayList<String> labels;

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        horizontalSpacing = 0;
        verticalSpacing = 0;

        // Indexes 0 and 1 are the first two attributes of R.styleable.LabelLayout, and a missing
        // attribute gives 0 px. recycle hands the TypedArray back to the framework pool, so it
        // must not be read afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelLayout);
        horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();

    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        horizontalSpacing = 0;
        verticalSpacing = 0;

        // This constructor reads the attributes the same way as the two-argument constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelLayout);
        horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();

    }

    /**
     * A null argument is replaced by an empty list. A non-null list is stored by reference, so
     * later changes by the caller show through getLabels.
     */
    public void setLabels(ArrayList<String> labels) {
        if (labels == null) {
            this.labels = new ArrayList<>();
        } else {
            this.labels = labels;
        }
    }

    /**
     * Creates the list on first use, so this never returns null.
     */
    public ArrayList<String> getLabels(){
        if (labels == null) {
            labels = new ArrayList<>();
        }
        return labels;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int top = getPaddingTop();
        int lineLeft = 0;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();

            // 当前行放不下时换行
            if (lineLeft + measuredWidth > contentWidth) {
                // Example with contentWidth 300, child widths of 100 and horizontalSpacing 10:
                // after two children lineLeft is 220, and 220 + 100 = 320 > 300, so the third
                // child starts a new row. The step down uses the height of the child that starts
                // the new row.
                lineLeft = 0;
                top += measuredHeight + verticalSpacing;
            }

            // lineLeft is advanced before layout so that it marks the child's right edge, and the
            // left edge is that value minus the width. The spacing is added afterwards, so the
            // next fit test includes the gap.
            lineLeft += measuredWidth;
            childView.layout(getPaddingLeft() + lineLeft - measuredWidth, top, getPaddingLeft() + lineLeft,
                    top + measuredHeight);
            lineLeft += horizontalSpacing;
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against a very large AT_MOST height rather than the parent's
        // limit. The real height is set below from the wrapped rows.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // RelativeLayout stacks the labels in one row, so the height is taken from the rows that
        // onLayout wraps them into.
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int lineLeft = 0;
        int bottom = top;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            if (lineLeft + childView.getMeasuredWidth() > contentWidth) {
                lineLeft = 0;
                top += childView.getMeasuredHeight() + verticalSpacing;
            }
            lineLeft += childView.getMeasuredWidth() + horizontalSpacing;
            // bottom keeps the lowest child edge seen so far. With no visible children it stays at
            // the top padding, so the height is only the vertical padding.
            bottom = Math.max(bottom, top + childView.getMeasuredHeight());
        }
        setMeasuredDimension(getMeasuredWidth(), bottom + getPaddingBottom());
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * The spacing setters only store the value and do not request a new layout. The change shows
     * on the next measure and layout pass.
     */
    public void setHorizontalSpacing( int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
