/*
 * Shows a centered, animated dialog built from dialog_popular_desc, whose close view cancels it;
 * onCreate sizes the window to the width and height ToolUtils returns and limits the scrollLayout
 * view to two thirds of that height.
 */
package com.dalvotix.client.myhome.visitor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalvotix.client.R;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.util.ToolUtils;

public class PopularDescDialog extends Dialog {
    public PopularDescDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popular_desc);
        // Uses cancel rather than dismiss, so any cancel listener set on the dialog also runs.
        findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PopularDescDialog.this.cancel();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = ToolUtils.getWidth(getContext());
        int height = ToolUtils.getHeight(getContext());
        params.width = width;
        params.height = height;
        window.setWindowAnimations(R.style.AnimationDialog);
        // The edited params only take effect once they are written back here.
        window.setAttributes(params);

        View mScrollLayout = findViewById(R.id.scrollLayout);
        ViewGroup.LayoutParams layoutParams = mScrollLayout.getLayoutParams();
        // Division runs before multiplication, so a height of 1000 gives 333 * 2 = 666.
        layoutParams.height = height / 3 * 2;
        mScrollLayout.setLayoutParams(layoutParams);
    }
}
