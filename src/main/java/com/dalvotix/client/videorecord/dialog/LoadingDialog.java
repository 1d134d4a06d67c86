/*
 * Shows a loading dialog that cannot be closed by an outside touch but can be cancelled with back,
 * hosting an AVLoadingIndicatorView. The content is built in onCreate, so the view exists only
 * once the dialog has first been shown. Dismissal calls the view's a() and then any listener
 * stored through setOnDismissListener.
 */
package com.dalvotix.client.videorecord.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaltatro.framework.widget.avi.indicators.BallPulseIndicator;
import com.dalvotix.client.R;
import com.dalvotix.client.videorecord.widget.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {
    private AVLoadingIndicatorView loadingView;
    private OnDismissListener dismissListener;

    public LoadingDialog(Context context) {
        super(context, R.style.new_loding);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_loading);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loadingView);
        // Alpha 190 of 255 makes the root background partly transparent.
        findViewById(R.id.rootLayout).getBackground().setAlpha(190);
        loadingView.b();
        setupBehavior();
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    private void setupBehavior() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Installed on the superclass so the overridden setter cannot replace it; it chains to the
        // stored listener.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadingView.a();
                if (null != dismissListener)
                    dismissListener.onDismiss(dialog);
            }
        });
    }

    /**
     * On the first show, onCreate runs inside super.show(), so loadingView is set by the check;
     * every show installs a fresh BallPulseIndicator.
     */
    @Override
    public void show() {
        super.show();
        if (loadingView != null) {
            loadingView.setIndicator(new BallPulseIndicator());
            loadingView.b();
        }
    }
}
