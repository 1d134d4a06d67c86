/*
 * Modal upload progress dialog whose title shows a percentage next to the caption. Setters called
 * before onCreate only store values, and updateViews applies them once the views exist. After the
 * ready flag is set, setProgress moves the bar at once and queues a title refresh through the
 * Handler. The cancel button closes the dialog and then calls ProgressCallback.onCancel.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;

public class UploadProgressDialog extends Dialog implements Handler.Callback {
    private ProgressBar progressBar;
    private TextView titleView;
    private Button cancelButton;
    private int max = 100;
    private int progress = 0;
    private int secondaryProgress = 0;
    private CharSequence title = "正在上传";
    private CharSequence cancelText = "取消";
    private ProgressCallback callback;
    private Handler handler;
    private boolean ready = false;

    public UploadProgressDialog(Context context) {
        super(context, R.style.dialogStyle2);
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        progressBar = findViewById(R.id.progressBar);
        titleView = findViewById(R.id.titleTv);
        cancelButton = findViewById(R.id.cancelBt);
        updateViews();
        bindListeners();
        ready = true;
        // Created without a Looper argument, so messages run on the thread that called onCreate.
        // The Handler forwards each message to this class's Handler.Callback method.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                UploadProgressDialog.this.handleMessage(msg);
            }
        };
    }

    private void updateViews() {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(secondaryProgress);
        // The percentage uses integer division: progress 37 with max 200 gives 3700 / 200 = 18, so
        // the title reads "正在上传 18%". Progress 0 shows the bare title.
        if (progress > 0)
            titleView.setText(title + String.format(" %s", progress * 100 / 
                    max) + "%");
        else
            titleView.setText(title);
        cancelButton.setText(cancelText);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (callback != null) callback.onCancel();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before onCreate only the stored title changes; updateViews shows it later.
        if (ready)
            titleView.setText(title);
        this.title = title;
    }

    public void setMax(int max) {
        if (ready)
            progressBar.setMax(max);
        this.max = max;
    }

    /**
     * While ready, every call updates the bar. The title redraw is deferred and merged through
     * scheduleUpdate.
     */
    public void setProgress(int progress) {
        if (ready) {
            progressBar.setProgress(progress);
            this.progress = progress; 
            scheduleUpdate();
        } else
            this.progress = progress;
    }

    private void scheduleUpdate() {
        // At most one refresh message is pending at a time. Many setProgress calls before the
        // handler runs produce a single title update that reads the latest progress value.
        if (handler != null && !handler.hasMessages(0)) 
            handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            if (progress > 0)
                titleView.setText(title + String.format(" %s", progress * 100 / 
                        max) + "%");
            else
                titleView.setText(title);
        }
        // Returning false tells the caller that the message was not consumed here.
        return false;
    }

    public interface ProgressCallback{
        public void onCancel();
    }
}
