/*
 * Shows a non-cancelable error tip whose message callers set through setTipsText. The constructor
 * inflates the layout and binds the views, so the text can be set before show(). The window is
 * sized in onCreate when the dialog is first shown, and the close icon and OK button are the only
 * ways to dismiss it.
 */
package com.dalvotix.client.verification.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class ErrorTipsDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView closeView;
    private AutoWrapTextView tipsView;
    private TextView okButton;


    public ErrorTipsDialog(@NonNull Context context) {
        super(context, R.style.dialog_play_feature);
        this.context = context;
        // This must run before initViews, because findViewById only finds views once a content
        // layout is inflated.
        setContentView(R.layout.dialog_bind_phone_error_tips);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ToolUtils.getWidth(getContext());
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        // With both flags off, neither the back key nor an outside touch closes the dialog, which
        // leaves only the two buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public void setTipsText(String text) {
        tipsView.setText(text);
    }

    private void initViews() {
        closeView = (ImageView) findViewById(R.id.close_iv);
        tipsView = (AutoWrapTextView) findViewById(R.id.tips_tv);
        okButton = (TextView) findViewById(R.id.ok_btn);
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through with no effect.
        switch (v.getId()) {
            case R.id.close_iv:
            case R.id.ok_btn:
                dismiss();
                break;
        }
    }
}
