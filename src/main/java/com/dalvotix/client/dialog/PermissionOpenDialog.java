/*
 * Shows a prompt that explains why device information is needed. The view is built in the
 * constructor, and both button actions are left to the caller through the two setters. Back
 * presses and outside taps are disabled, so only those listeners can close it.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;

public class PermissionOpenDialog extends Dialog {
    private View openButton;
    private View closeButton;

    public PermissionOpenDialog(Context ctx) {
        super(ctx, R.style.dialogStyle);
        setContentView(R.layout.dialog_permission_open);
        ((TextView) findViewById(R.id.permission_open_text)).setText(Html.fromHtml("5sing音乐需要获取设备信息以防止您的账号被异常登录。"));
        openButton = findViewById(R.id.permission_open);
        closeButton = findViewById(R.id.permission_close);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setOpenClickListener(View.OnClickListener l){
        openButton.setOnClickListener(l);
    }

    public void setCloseClickListener(View.OnClickListener l){
        closeButton.setOnClickListener(l);
    }
}
