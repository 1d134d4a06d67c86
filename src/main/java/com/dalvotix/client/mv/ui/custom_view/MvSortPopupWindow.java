/*
 * A full-width dropdown popup that lists MV type names as tappable labels and reports which one is
 * picked. The constructor inflates the layout and closes the popup on taps outside it or on the
 * other area. populateTitles then builds one label per MVTypes entry, kept in titleViews in list
 * order so indexes match. showAtPosition colours the current index and drops the window below an
 * anchor. A label tap recolours the labels, passes the index and type number to the listener, and
 * dismisses the popup.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.content.Context;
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

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.MVTypes;
import com.dalvotix.client.setting.ui.WarpLinearLayout;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class MvSortPopupWindow extends PopupWindow {

    private OnTypeSelectedListener listener;
    private LinearLayout otherLayout;
    public Context context;
    /**
     * Labels in the order of the list given to populateTitles, so a list index is also a type
     * index.
     */
    private ArrayList<TextView> titleViews;
    private WarpLinearLayout titlesLayout;
    private LinearLayout sortLayout;

    public MvSortPopupWindow(Context context, OnTypeSelectedListener listener) {
        super();

        View view = LayoutInflater.from(context).inflate(R.layout.pop_mv_sort, null);
        titlesLayout = (WarpLinearLayout) view.findViewById(R.id.layout_titles);
        otherLayout = (LinearLayout) view.findViewById(R.id.other_ll);
        sortLayout = (LinearLayout) view.findViewById(R.id.mv_sort_ll);
        titlesLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        // Bottom padding is in raw pixels, not dp.
        titlesLayout.setPadding(0, 0, 0, 25);

        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A fixed 1000dp height; on Android N and later showAsDropDown replaces it with the
        // measured space below the anchor.
        setHeight(DisplayUtil.dip2px(context, 1000));
        // A background drawable is needed on older Android releases for outside touches to dismiss
        // the popup.
        setBackgroundDrawable(new BitmapDrawable());
        this.context = context;
        this.listener = listener;
        titleViews = new ArrayList<>();

        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Calling it again appends a second set of labels, since neither titlesLayout nor titleViews
     * is cleared.
     */
    public void populateTitles(final ArrayList<MVTypes> types) {
        for (int i = 0; i < types.size(); i++) {
            final int index = i;
            TextView textView = new TextView(context);
            textView.setTextSize(16);
            textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp), 0,
                    context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp), 0);
            // Labels start in colour c8, the same colour highlightPosition gives the selected one.
            textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.b_color_c8, null));
            textView.setText(types.get(index).getKind());
            textView.setGravity(Gravity.CENTER);
            titleViews.add(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightPosition(index);
                    if (listener != null) {
                        listener.selectPosition(index, types.get(index).getNumber());
                    }
                    dismiss();
                }
            });
            titlesLayout.addView(textView);
        }
        titlesLayout.requestFocus();
    }

    /**
     * An index outside the label range leaves every label in colour t1.
     */
    public void showAtPosition(View anchor, int index) {
        highlightPosition(index);
        this.showAsDropDown(anchor);
    }


    public void highlightPosition(int index) {
        for (int i = 0; i < titleViews.size(); i++) {
            if (i == index) {
                titleViews.get(i).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.b_color_c8, null));
            } else {
                titleViews.get(i).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.b_color_t1, null));
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: a 1920 px tall display with the anchor's visible bottom at 300 gives 1620
            // px, so the popup ends at the screen bottom.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    public interface OnTypeSelectedListener {
        void selectPosition(int position, int type);
    }
}
