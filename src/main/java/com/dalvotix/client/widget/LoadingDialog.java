/*
 * A blocking progress dialog with a message line. It cannot be cancelled by touching outside or by
 * pressing back, so only code can close it.
 */
package com.dalvotix.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;

public class LoadingDialog extends Dialog {
    private LinearLayout background;
    private TextView messageText;


    public LoadingDialog(Context context) {
        super(context, R.style.load_dialog);
        initViews();
    }


    private void initViews() {
        setContentView(R.layout.send_gift_loading_dialog);
        background = (LinearLayout) findViewById(R.id.bg);
        // An alpha of 200 out of 255 leaves the background slightly see-through.
        background.getBackground().setAlpha(200);

        messageText = (TextView) findViewById(R.id.footer_Message);
        setCanceledOnTouchOutside(false);



        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the back key, so it never reaches the dialog's default
                // cancel handling.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * The message is set right after showing, and each call replaces the previous text.
     */
    public void showWithMessage(String mess) {
        LoadingDialog.super.show();
        messageText.setText(mess);
    }

}
