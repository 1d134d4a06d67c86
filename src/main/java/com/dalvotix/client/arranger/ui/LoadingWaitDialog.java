/*
 * A waiting dialog that shows a title and a progress bar. Setters called before onCreate only
 * store their values in fields. onCreate inflates the layout, pushes the stored values into the
 * views, and then sets ready, so later setters write straight to the views. A Handler created in
 * onCreate forwards its messages to handleMessage, which on what 0 re-applies the stored title.
 * scheduleUpdate posts that message.
 */
package com.dalvotix.client.arranger.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;

/**
 * 等待窗,可精确显示,显示进度
 */
public class LoadingWaitDialog extends Dialog implements Handler.Callback {

    private ProgressBar progressBar;
    private TextView titleText;
    private CharSequence title = "等待中";
    private Handler handler;
    /**
     * False until onCreate has looked up the views and applied the stored state; setters check it
     * to decide whether the views exist yet.
     */
    private boolean ready = false;
    private int max = 100;
    private int progress = 0;
    private int secondaryProgress = 0;

    public LoadingWaitDialog(@NonNull Context context) {
        super(context, R.style.dialogStyle2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_wait_dialog);
        titleText = (TextView) findViewById(R.id.titleTv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadingWaitDialog.this.handleMessage(msg);
            }
        };
        // Runs before ready is set, so values given to setters before the dialog was created still
        // reach the views.
        applyState();
        ready = true;
    }

    private void applyState() {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(secondaryProgress);
        titleText.setText(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (ready) {
            titleText.setText(title);
        }
        // The title is stored in every case, so a later applyState or message 0 shows the latest
        // text.
        this.title = title;
    }

    public void setMax(int max) {
        if (ready) {
            progressBar.setMax(max);
        } else {
            this.max = max;
        }
    }

    public void setProgress(int progress) {
        if (ready) {
            progressBar.setProgress(progress);
            this.progress = progress;
            scheduleUpdate();
        } else {
            this.progress = progress;
        }

    }

    private void scheduleUpdate() {
        // The hasMessages check merges bursts, so many setProgress calls made before the handler
        // runs queue only one message 0.
        if (handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                //更新
                titleText.setText(title);
                break;
        }
        return false;
    }
}
