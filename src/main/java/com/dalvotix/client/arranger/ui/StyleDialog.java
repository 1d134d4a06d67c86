/*
 * Shows a style-picking grid in a dialog pinned to the bottom of the screen and tells the caller
 * when it closes. The caller owns both the adapter, which supplies the style cells, and the
 * handler; the dialog only lays them out and posts one message when it is dismissed.
 */
package com.dalvotix.client.arranger.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalvotix.client.R;
import com.dalvotix.client.arranger.adapter.ArrangerStyleAdapter;
import com.dalvotix.client.util.ToolUtils;

/**选择风格dialog: the styles of the given adapter at the bottom of the screen. Closing it reports
 * ArrangerActivity.MSG_STYLE_CANCEL to the caller's handler.*/
public class StyleDialog extends Dialog {
    private ArrangerStyleAdapter styleAdapter;
    private Handler handler;

    public StyleDialog(Context context, ArrangerStyleAdapter styleAdapter, Handler handler) {
        super(context, R.style.dialogStyle2);
        this.styleAdapter = styleAdapter;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView styleRecycler = new RecyclerView(getContext());
        // Four styles per row; the grid grows downward as the adapter's item count grows.
        styleRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        styleRecycler.setAdapter(styleAdapter);
        setContentView(styleRecycler);
        // The window is pinned to the bottom edge, as wide as ToolUtils.getWidth reports, and only
        // as tall as the grid's rows.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Runs on every dismissal, whether by the back key, a touch outside or a call to dismiss,
        // so the handler cannot tell these apart from the message alone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.sendEmptyMessage(ArrangerActivity.MSG_STYLE_CANCEL);
            }
        });
    }
}
