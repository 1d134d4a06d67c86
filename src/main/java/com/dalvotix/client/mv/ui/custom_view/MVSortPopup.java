/*
 * A full-width popup that lists sort options as tappable text rows in a wrapping layout. Tapping a
 * row turns it green, reports its index and that option's number to the listener, and closes the
 * popup. Rows must be added with setTypes before showAtPosition, because highlighting only
 * recolours rows that already exist. A tap on the area outside the rows also closes the popup. The
 * height starts at a large fixed value and, from API 24 on, is cut to the screen space below the
 * anchor.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.MVTypes;
import com.dalvotix.client.setting.ui.WarpLinearLayout;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class MVSortPopup extends PopupWindow {
    public Context context;
    private SortSelectListener listener;
    private ArrayList<TextView> textViews;
    private LinearLayout sortLayout;
    private WarpLinearLayout titleLayout;
    private LinearLayout otherLayout;

    public MVSortPopup(final Context context, SortSelectListener listener) {

        View view = LayoutInflater.from(context).inflate(R.layout.pop_mv_sort, null);
        titleLayout = (WarpLinearLayout) view.findViewById(R.id.layout_titles);
        otherLayout=(LinearLayout)view.findViewById(R.id.other_ll);
        sortLayout = (LinearLayout) view.findViewById(R.id.mv_sort_ll);
        titleLayout.setBackgroundColor(Color.WHITE);
        titleLayout.setPadding(0,0,0,25);
        setContentView((view));
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtil.dip2px(context, 1000));
        // A non-null background lets taps outside the popup dismiss it on older platform versions.
        // An empty drawable keeps the popup transparent.
        setBackgroundDrawable(new BitmapDrawable());
        this.context = context;
        this.listener = listener;
        textViews = new ArrayList<>();
       otherLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dismiss();
           }
       });
    }

    /**
     * Each row's list index matches its index in types, which is the position passed to
     * highlightSelected and to the listener.
     */
    public void setTypes(final ArrayList<MVTypes> types) {
        for (int i = 0; i < types.size(); i++) {
            TextView layout = new TextView(context);
            layout.setTextSize(16);
            layout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp),0,context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp),0);
            layout.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.colorTextPrimary,null));
            layout.setText(types.get(i).getKind());
            layout.setGravity(Gravity.CENTER);
            textViews.add(layout);
            // The loop variable is copied into a final local so the click handler can capture it.
            final int position = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightSelected(position);
                    // Tapping the third row sends 2 and that type's getNumber(). The listener is
                    // optional, but the popup still closes.
                    if (listener != null)
                        listener.selectPosition(position, types.get(position).getNumber());
                    dismiss();
                }
            });
            titleLayout.addView(layout);
        }
        titleLayout.requestFocus();
    }

    /**
     * The position should index the rows built by setTypes. Before setTypes runs, nothing is
     * highlighted.
     */
    public void showAtPosition(View parent, int position) {
        highlightSelected(position);
        showAsDropDown(parent);
    }

    /**
     * Every row is reset, so only one stays green. A position out of range, such as -1, leaves all
     * rows in the primary colour.
     */
    public void highlightSelected(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            if (i == position)
                textViews.get(i).setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.colorTextGreen,null));
            else
                textViews.get(i).setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.colorTextPrimary,null));
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 on, limit the height to the screen space below the anchor
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // On a screen 1920 px tall with the anchor's visible bottom at 300, the height becomes
            // 1620.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }


    /**
     * Receives the tapped row's index and its option's number.
     */
    public interface SortSelectListener {
        void selectPosition(int position, int sortBy);
    }
}
