/*
 * Progress dialog that shows a CircleProgressWheel with a message line. The setters can be called
 * before the dialog is shown: values are kept in fields and pushed to the views in onCreate, and
 * once the views exist the setters update them directly. setProgress posts its update to the
 * wheel, and the posted runnable reads the field when it runs, so several quick calls show the
 * latest value.
 */
package com.zaltatro.coolshot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolshot.res.R;

/**
 * 圆形进度条dialog
 */
public class CircleProgressDialog extends Dialog {
    public final String tag = "CircleProgressDialog";
    private CircleProgressWheel progressWheel;
    private TextView messageView;
    private String message;
    private int maxProgress;
    private int progress;

    public CircleProgressDialog(Context context) {
        this(context, R.style.CircleProgressDialogStyle);
    }

    public CircleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.coolshot_dialog_circle_progress, null, false);
        setContentView(layout);
        progressWheel = (CircleProgressWheel) layout.findViewById(R.id.coolshot_circle_dialog_progress);
        messageView = (TextView) layout.findViewById(R.id.coolshot_tv_dialog_txt);

        // Progress is applied before the maximum; the wheel recomputes its sweep in both setters,
        // so after the second call the arc matches both values.
        progressWheel.setProgress(progress);
        progressWheel.setMaxProgress(maxProgress);
        messageView.setText(message);
    }

    /**
     * 设置进度条上面的文字
     *
     * @param message 显示文字
     */
    public void setMessage(String message) {
        this.message = message;
        // Null until onCreate has run; the stored field is then used there instead.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * 设置进度的最大值
     *
     * @param max 最大值
     */
    public void setMaxProgress(int max) {
        this.maxProgress = max;
        if (progressWheel != null) {
            progressWheel.setMaxProgress(max);
        }
    }

    /**
     * 设置当前进度
     *
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressWheel != null) {
            // Runs on the wheel's UI thread and reads the field at that moment, not the argument,
            // so the newest value wins.
            progressWheel.post(new Runnable() {

                @Override
                public void run() {
                    progressWheel.setProgress(CircleProgressDialog.this.progress);
                }
            });
        }
    }
}
