/*
 * Builds a titleless dialog in code: centered white text above a full-width horizontal bar.
 * Callers update the text and the bar through the setters while the dialog is shown.
 */
package com.dalvotix.client.vlog.eidtvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The progress dialog shown while a vlog is cut, mixed or uploaded: a message and a bar. */
public class EditVideoLoadingDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView messageView;

    public EditVideoLoadingDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView, which is called
        // at the end of the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // The max starts at 100 and can be changed with setMaxProgress.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * Progress is measured against this max. With max 200, progress 50 fills a quarter of the bar.
     */
    public void setMaxProgress(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
