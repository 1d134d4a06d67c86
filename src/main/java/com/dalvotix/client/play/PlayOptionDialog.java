/*
 * A dialog whose two centered text rows are built in its constructor: the first dismisses it and
 * shows a TimingDialog, the second dismisses it and starts QualityActivity_. The activity is kept
 * because both actions are run on it rather than on the dialog's own context.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.setting.QualityActivity_;
import com.dalvotix.client.util.AppUtil;

/**
 * Play settings of NewPlayActivity (message 589831): the sleep timer (TimingDialog) and the
 * quality settings page.
 */
class PlayOptionDialog extends Dialog {

    private final Activity activity;

    PlayOptionDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        addItem(list, "定时关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The timer dialog is created on the activity, not on this dialog, so it remains
                // usable after this one is dismissed.
                new TimingDialog(PlayOptionDialog.this.activity).show();
            }
        });
        addItem(list, "音质设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PlayOptionDialog.this.activity.startActivity(new Intent(PlayOptionDialog.this.activity, QualityActivity_.class));
            }
        });
        setContentView(list);
        // Touching outside the rows closes the dialog without running either action.
        setCanceledOnTouchOutside(true);
    }

    private void addItem(LinearLayout list, String label, View.OnClickListener listener) {
        // Each row fills the dialog width with 14dp padding on every side, converted to pixels for
        // the screen density.
        TextView item = new TextView(getContext());
        int padding = AppUtil.dip2px(getContext(), 14.0F);
        item.setText(label);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(listener);
        list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
