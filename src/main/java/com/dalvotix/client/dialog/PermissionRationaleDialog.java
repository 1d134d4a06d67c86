/*
 * Shows a borderless dialog pinned to the top of the screen, spanning its full width, with a bold
 * title and a body text. Both texts are given to the constructor and applied in onCreate. The user
 * can close it with back or by touching outside it.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvotix.client.R;

public class PermissionRationaleDialog extends Dialog {
    private String title;
    private String content;
    private TextView titleView;
    private TextView contentView;

    public PermissionRationaleDialog(Context context, String title, 
                                     String content) {
        super(context, R.style.dialogStyle);
        this.title = title;
        this.content = content;
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        // The fully transparent background means only the inflated layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById, or the lookups return null. The window
        // attributes change only the already-created window.
        setContentView(R.layout.dialog_permission_rational_float);
        applyWindowStyle();
        titleView = findViewById(R.id.permission_rational_dialog_title);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = findViewById(R.id.permission_rational_dialog_content);
        contentView.setText(content);
    }
}
