/*
 * Small popup holding a row of selectable items from the layout; each child's position is stored
 * as its tag, and a click selects that position. selectItem notifies the listener, while
 * setSelectedIndex only updates the highlight. The constructor selects position 1 before any
 * listener can be set, so that first selection is never reported. showAtLocation treats x as the
 * horizontal centre and places the popup above y.
 */
package com.zaltatro.coolshot.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaltatro.coolshot.res.R;

public class CountDownPopup extends PopupWindow implements View.OnClickListener {

    private final LinearLayout container;
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedIndex = -1;
    private SelectListener listener;
    private int verticalOffset;

    public CountDownPopup(Context context) {
        super(context);

        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.coolshot_popup_count_down, null);
        setContentView(container);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Fixed at 44 by 173 dp, converted to pixels with the screen density.
        setHeight((int) (44 * dm.density));
        setWidth((int) (173 * dm.density));
        verticalOffset = (int) (10 * dm.density);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(false);
        setOutsideTouchable(false);
        setTouchable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        int count = container.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = container.getChildAt(i);
            // The tag holds the child's position, and onClick reads it back to know which item was
            // tapped.
            child.setTag(i);
            child.setOnClickListener(this);
        }

        selectItem(1);
    }

    private void selectItem(int index) {
        // Choosing the item that is already selected changes nothing and does not call the
        // listener again.
        if (index != selectedIndex) {
            int count = container.getChildCount();
            for (int i = 0; i < count; ++i) {
                container.getChildAt(i).setSelected(i == index);
            }
            selectedIndex = index;
            if (listener != null) {
                listener.onSelect(selectedIndex);
            }
        }
    }

    /**
     * Updates the highlight without calling the listener, for selections made in code.
     */
    public void setSelectedIndex(int index) {
        if (index != selectedIndex) {
            int count = container.getChildCount();
            for (int i = 0; i < count; ++i) {
                container.getChildAt(i).setSelected(i == index);
            }
            selectedIndex = index;
        }
    }

    @Override
    public int getMaxAvailableHeight(View anchor) {
        return super.getMaxAvailableHeight(anchor);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // x becomes the left edge, |x - width / 2|: with x 500 and width 346 it is 327. The
        // popup's top goes to y - height - offset, e.g. 800 - 88 - 20 = 692.
        super.showAtLocation(parent, gravity, Math.abs(x - getWidth()/2), y - getHeight() - verticalOffset);
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        selectItem(index);
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {

        void onSelect(int index);
    }
}
