/*
 * A rules dialog whose views are built in the constructor, so setters such as
 * setRefreshClickListener work before show. Callers switch it between three states: loading
 * (progress visible), refresh (retry text visible) and message (title text set, error view
 * hidden). show() always resets to loading and calls the ShowCallback first, so the callback can
 * start loading content and later call showMessage or showRefresh. The cancel text dismisses the
 * dialog.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;

public class RulesDialog extends Dialog implements View.OnClickListener {

    private TextView cancle;
    private TextView titleTv;
    private TextView tv, refresh;
    private Context context;
    private View error;
    private ProgressBar progress;
    private ShowCallback listener;

    public RulesDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        // Building the views here instead of in onCreate lets the refresh listener be attached
        // right after construction.
        initViews();
    }


    public void setListener(ShowCallback l) {
        this.listener = l;
    }

    public void setRefreshClickListener(View.OnClickListener l){
        refresh.setOnClickListener(l);
    }

    private void initViews() {
        setContentView(R.layout.dialog_rules);
        cancle = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
        error = findViewById(R.id.error);
        titleTv = (TextView) findViewById(R.id.tv_logoutdialog_title);
        tv = (TextView) findViewById(R.id.tv_title_msg);
        refresh = (TextView)findViewById(R.id.click_to_refresh);
        progress = (ProgressBar) findViewById(R.id.progress);
        cancle.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        showLoading();
        // The listener runs before super.show(). It must be set before show is called or it is
        // skipped.
        if (null != listener) listener.onShow();
        super.show();
    }

    public void showMessage(String msg) {
        titleTv.setText(msg);
        // Only the error view is hidden here. The progress bar and refresh text keep whatever
        // visibility they had.
        error.setVisibility(View.GONE);
    }

    public void showLoading() {
        error.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }
    public void showRefresh() {
        error.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        // Only the cancel text is wired to this listener, so any click dismisses the dialog.
        v.getId();
        dismiss();
    }

    public interface ShowCallback {
        void onShow();
    }
}
