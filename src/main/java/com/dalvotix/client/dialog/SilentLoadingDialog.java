/*
 * Shows a loading dialog with an empty message and a fully transparent backdrop. Outside touches
 * and the back key cannot close it, so only code dismisses it. The view is built in the
 * constructor, so it is ready as soon as the object exists.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;

public class SilentLoadingDialog extends Dialog {

    private LinearLayout background;
    private TextView messageView;
    private ProgressBar progressBar;

    public SilentLoadingDialog(Context context) {
        super(context, R.style.load_dialog);
        initView();
    }
    private void initView(){
        setContentView(R.layout.client_loading_main);
        background = (LinearLayout) findViewById(R.id.bg);
        // Alpha 0 hides the backdrop drawable while the progress bar stays visible.
        background.getBackground().setAlpha(0);
        progressBar = (ProgressBar) findViewById(R.id.footer_progressBar);
        messageView = (TextView) findViewById(R.id.footer_Message);
        this.setCanceledOnTouchOutside(false);//点击外部不可以关闭
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // Consumes back key events and returns false for other keys, so they get default
                // handling.
                if(arg1 == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        messageView.setText("");
    }

    /**
     * Only delegates: a listener set through this replaces the back-blocking one installed by
     * initView.
     */
    @Override
    public void setOnKeyListener(@Nullable OnKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
    }
}
