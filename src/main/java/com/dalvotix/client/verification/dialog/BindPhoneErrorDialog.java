/*
 * Dialog that shows an error message in an AutoWrapTextView; both the close icon and the OK button
 * simply dismiss it. The layout is set and views bound in the constructor, so setTips() can be
 * called before show().
 */
package com.dalvotix.client.verification.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class BindPhoneErrorDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private ImageView closeView;
    private AutoWrapTextView tipsView;
    private TextView okButton;

    public BindPhoneErrorDialog(Context context) {
        super(context, R.style.dialog_play_feature);
        this.context = context;

        setContentView(R.layout.dialog_bind_phone_error_tips);
        initViews();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width comes from ToolUtils.getWidth and height fills the window; the back key and
        // outside touches do not close the dialog.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setTips(String msg) {
        // The text is only split into lines on the view's next draw.
        tipsView.setText(msg);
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
        // Both buttons only dismiss; no result is reported to the caller.
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.ok_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
