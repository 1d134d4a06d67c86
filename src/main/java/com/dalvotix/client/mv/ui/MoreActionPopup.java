/*
 * A small drop-down menu built on PopupWindow: the constructor inflates the item_action_pop_more
 * layout, makes this class the click handler of the report row, and makes the window focusable and
 * closable by outside touches. A click on the report row calls the registered OnReportListener, if
 * there is one, and every click then closes the popup.
 */
package com.dalvotix.client.mv.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalvotix.client.R;

public class MoreActionPopup extends PopupWindow implements View.OnClickListener {
    public Context context;
    private LinearLayout reportLayout;
    private View contentLayout;
    private OnReportListener reportListener;

    public interface OnReportListener {
        void onReport();
    }

    public void setOnReportListener(OnReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public MoreActionPopup(Context context) {
        // PopupWindow needs a view when it is built; this placeholder is replaced by the inflated
        // layout in initView.
        super(new View(context));
        this.context = context;
        initView();
    }

    /**
     * init views
     */
    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_action_pop_more, null);
        contentLayout = contentView.findViewById(R.id.ll_content);
        reportLayout = (LinearLayout) contentView.findViewById(R.id.report_layout);
        reportLayout.setOnClickListener(this);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void setContentBackground(int color) {
        // The argument goes to setBackgroundResource, so it must be a resource id, not an ARGB
        // color value.
        this.contentLayout.setBackgroundResource(color);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report_layout) {
            if (reportListener != null) {
                reportListener.onReport();
            }
        }
        dismiss();
    }

}
