/*
 * A vertical layout with two rows: equal-weight title TextViews that take the remaining height,
 * and a row holding the indicator. Clicking a tab only reports its index to the listener and does
 * not change the selection, so the selected look changes only through setCurrentItem. The
 * indicator moves by translation, not by layout, using the view's own width divided equally among
 * the tabs.
 */
package com.zaltatro.materialselection.widget.SwipeTabLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip of the picker's pages: one title a tab, the selected one in full colour, and an
 * indicator under it that follows the pager as it swipes.
 */
public class SwipeTabView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private final LinearLayout tabRow;
    private final SwipeTabIndicator indicator;
    private OnTabSelectedListener onTabSelectedListener;
    private int titleColor = Color.WHITE;
    private int indicatorWidth;
    private int currentItem;

    public SwipeTabView(Context context) {
        this(context, null);
    }

    public SwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        // A height of 0 with weight 1 gives the title row all the height left after the indicator
        // row.
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        FrameLayout indicatorRow = new FrameLayout(context);
        indicator = new SwipeTabIndicator(context);
        // The FrameLayout lets the indicator keep its own width and be shifted by translationX
        // without moving anything else.
        indicatorRow.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(indicatorRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** One tab a title, in the order given. */
    public void setTabArrays(int... titleResIds) {
        // Rebuilding replaces every tab. Titles are resource ids, so setText looks them up in the
        // resources.
        tabRow.removeAllViews();
        for (int i = 0; i < titleResIds.length; i++) {
            // Copied into a final local so that each click listener reports its own position.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titleResIds[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(titleColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabSelectedListener != null) {
                        onTabSelectedListener.onTabSelected(index);
                    }
                }
            });
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Reapplies the stored selection so the new tabs get the right alpha and the indicator is
        // placed; with no width yet, the indicator stays where it was.
        setCurrentItem(currentItem);
    }

    public void setTitleColor(int color) {
        titleColor = color;
        // The cast holds because setTabArrays adds only TextViews to this row.
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            ((TextView) tabRow.getChildAt(i)).setTextColor(color);
        }
    }

    public void setTabIndicatorColor(int color) {
        indicator.setBackgroundColor(color);
    }

    public void setCustomWidth(int width) {
        // indicatorWidth is used only to centre the indicator within its tab; the indicator's own
        // size is set through setFitWidth.
        indicatorWidth = width;
        indicator.setFitWidth(width);
        indicator.requestLayout();
    }

    public void setCustomHeight(int height) {
        // The parent is the FrameLayout row made in the constructor, so this sets the height of
        // that row.
        View row = (View) indicator.getParent();
        row.getLayoutParams().height = height;
        row.requestLayout();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    /** Shows the tab at position as selected; the others are dimmed. */
    public void setCurrentItem(int position) {
        currentItem = position;
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            // A position outside the tab range dims every tab.
            tabRow.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
        updateIndicator(position, 0, 0);
    }

    /** Moves the indicator under the tab at position, offset by the pager's swipe fraction. */
    public void updateIndicator(int position, float positionOffset, int positionOffsetPixels) {
        int count = tabRow.getChildCount();
        // Skipped before the first layout, while the width is still 0.
        if (count == 0 || getWidth() == 0) {
            return;
        }
        // Float division keeps fractional tab widths, so the offsets do not drift when the width
        // does not divide evenly.
        float tabWidth = getWidth() * 1f / count;
        // Example: a width of 1080 with three tabs gives 360 per tab. At position 1 with offset
        // 0.5 and an indicator width of 60, the translation is 1.5 × 360 + 150 = 690, which puts
        // the indicator's centre at 720, midway between the second and third tab centres.
        indicator.setTranslationX((position + positionOffset) * tabWidth + (tabWidth - indicatorWidth) / 2f);
    }
}
