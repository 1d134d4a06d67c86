/*
 * Shows a guide overlay sized to the full screen and anchored at the top. Back presses and outside
 * taps are disabled, so the tips_know button is the only way to close it; that button first stores
 * false under the preference key and then cancels.
 */
package com.dalvotix.client.community;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;

public class GuideCommunityDialog extends Dialog {

    public GuideCommunityDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide_community);
        Window window = getWindow();
        // Width and height are edited on the fetched attributes and only take effect once
        // setAttributes writes them back.
        WindowManager.LayoutParams parmas = window.getAttributes();
        window.setGravity(Gravity.TOP);
        parmas.width = ToolUtils.getWidth(getContext());
        parmas.height = ToolUtils.getHeight(getContext());
        window.setAttributes(parmas);
        // With both disabled, the preference write in the button handler runs for each close the
        // user can make.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tips_know).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AppPreference.getInstance().putBoolean("GuideCommunityDialog_show610960", false);
                cancel();
            }
        });
    }
}
