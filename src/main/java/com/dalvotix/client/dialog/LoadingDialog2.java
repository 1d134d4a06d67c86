package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalvotix.client.R;

/**
 * A progress dialog with no text, for waits the screen does not describe. Unlike LoadingDialog it
 * leaves the back key to the caller: callers set their own cancel rules.
 */
public class LoadingDialog2 extends Dialog {

    public LoadingDialog2(Context context) {
        super(context, R.style.load_dialog);
        setContentView(R.layout.client_loading_main);
        findViewById(R.id.footer_Message).setVisibility(View.GONE);
    }
}
