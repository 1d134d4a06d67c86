/*
 * Shows a titled dialog whose error area holds either a progress bar or a refresh link. show()
 * switches to the loading state and runs the retry callback before the window appears. Callers
 * then call showRefresh to offer a retry, or showTitle to hide the error area. An outside tap does
 * not close it, while the cancel button dismisses it.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;

public class ErrorRefreshDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView cancelButton;
    private TextView titleView;
    private TextView messageView;
    private TextView refreshView;
    private ProgressBar progressBar;
    private RetryCallback retryCallback;
    private View errorView;

    public interface RetryCallback {
        void onRetry();
    }

    public ErrorRefreshDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initViews();
    }

    public void setRetryCallback(RetryCallback callback) {
        this.retryCallback = callback;
    }

    /**
     * The dialog takes no action of its own on a refresh tap, so the caller's listener must start
     * the retry.
     */
    public void setRefreshClickListener(View.OnClickListener listener) {
        refreshView.setOnClickListener(listener);
    }

    private void initViews() {
        // Called from the constructor, so the views exist and every setter works before the first
        // show().
        setContentView(R.layout.dialog_rules);
        cancelButton = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
        this.errorView = findViewById(R.id.error);
        titleView = (TextView) findViewById(R.id.tv_logoutdialog_title);
        this.messageView = (TextView) findViewById(R.id.tv_title_msg);
        this.refreshView = (TextView) findViewById(R.id.click_to_refresh);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Loading is set before the callback runs, so the callback can switch to showRefresh or
     * showTitle before the dialog is drawn.
     */
    @Override
    public void show() {
        showLoading();
        if (retryCallback != null) retryCallback.onRetry();
        super.show();
    }

    /**
     * Hides the whole error area, including the progress bar and the refresh link.
     */
    public void showTitle(String title) {
        titleView.setText(title);
        errorView.setVisibility(View.GONE);
    }

    public void showLoading() {
        errorView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showRefresh() {
        errorView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only the cancel button is registered here, so any click that reaches this method dismisses
     * the dialog.
     */
    @Override
    public void onClick(View view) {
        view.getId();
        dismiss();
    }
}
