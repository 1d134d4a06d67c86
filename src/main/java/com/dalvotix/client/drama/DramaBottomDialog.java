/*
 * A dialog styled with the app's dialogStyle that can be pinned to the bottom of the screen.
 * Callers invoke applyWindowLayout to make the window full width and a fixed height, with the dark
 * animation and no decor padding.
 */
package com.dalvotix.client.drama;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

public class DramaBottomDialog extends Dialog {


    public DramaBottomDialog(Context context) {
        super(context, R.style.dialogStyle);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void applyWindowLayout() {
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.DarkAnimation);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is a constant 485 dip converted to pixels by DisplayUtil, so it does not
        // follow screen size or content.
        layoutParams.height = DisplayUtil.dip2px(getContext(), 485);
        dialogWindow.setAttributes(layoutParams);
        View decorView = dialogWindow.getDecorView();
        // Zeroing the decor view's padding lets the content run to the window edges.
        decorView.setPadding(0, 0, 0, 0);
    }
}
