/*
 * A cancelable dialog offering three text choices, each reporting a fixed reason code to the
 * registered ReasonListener. A tap first closes the dialog and then reports 1, 2 or 3, depending
 * on which text was tapped. Views and click handlers are wired in onCreate, so they exist only
 * once the dialog is first shown. The listener can be set before or after that, because each
 * handler reads it at click time.
 */
package com.dalvotix.client.musician.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;

public class UnpassDialog extends Dialog {

    /**
     * Receives the code of the tapped choice; closing the dialog with back or a touch outside
     * calls nothing here.
     */
    public interface ReasonListener {
        void onReasonSelected(int reason);
    }

    private TextView cantSingText;
    private TextView cantPostText;
    private TextView cantOtherText;
    private ReasonListener listener;
    private Activity activity;

    public UnpassDialog(Activity activity) {
        super(activity, R.style.dialogStyle);
        this.activity = activity;
    }

    public void setListener(ReasonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpass_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViews();
        setClickListeners();
    }

    /**
     * Each handler cancels before reporting, so with no listener set a tap still closes the dialog
     * without error.
     */
    private void setClickListeners() {
        cantSingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onReasonSelected(1);
                }
            }
        });
        cantPostText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onReasonSelected(2);
                }
            }
        });
        cantOtherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onReasonSelected(3);
                }
            }
        });
    }

    private void findViews() {
        cantSingText = (TextView) findViewById(R.id.tv_cant_sing);
        cantPostText = (TextView) findViewById(R.id.tv_cant_post);
        cantOtherText = (TextView) findViewById(R.id.tv_cant_other);
    }
}
