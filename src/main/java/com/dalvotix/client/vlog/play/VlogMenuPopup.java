/*
 * A small fixed-size dropdown menu with delete and report entries. The constructor inflates the
 * layout, sets a 106 by 62 dp size, a transparent background, focus and dismissal on outside
 * touch, and then binds the clicks. Each entry calls the matching listener method, if a listener
 * was given, and then dismisses the popup. Callers can hide either entry and show the menu under
 * an anchor view.
 */
package com.dalvotix.client.vlog.play;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

public class VlogMenuPopup extends PopupWindow {
    private LinearLayout deleteLayout, reportLayout;
    public Activity activity;
    private View contentView;
    private MenuActionListener listener;


    public VlogMenuPopup(Activity context, MenuActionListener listener) {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_delete_vlog, null);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);

        // The dp sizes are converted to pixels once. The size stays the same when an entry is
        // hidden.
        setWidth(DisplayUtil.dip2px(context, 106));
        setHeight(DisplayUtil.dip2px(context, 62));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity = context;
        this.listener = listener;
        // Views must be found before bindClicks, which dereferences them.
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.deleteLy);
        reportLayout = (LinearLayout) contentView.findViewById(R.id.ll_report);
        bindClicks();
    }

    private void bindClicks() {
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
                // Dismissal happens even when no listener was passed.
                dismiss();
            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReport();
                }
                dismiss();
            }
        });
    }

    public void setDeleteVisible(boolean visible) {
        deleteLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setReportVisible(boolean visible) {
        reportLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the default dropdown placement under the anchor, with no offset.
     */
    public void showBelow(View anchor) {
        showAsDropDown(anchor);

    }

    public interface MenuActionListener {
        void onDelete();

        void onReport();
    }


}
