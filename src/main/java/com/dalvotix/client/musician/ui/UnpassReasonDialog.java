/*
 * Shows a cancelable choice dialog with three tappable text views. Each tap closes the dialog and
 * then sends a fixed code (1, 2 or 3) to an optional listener. onCreate loads the layout, looks up
 * the views and then attaches the click handlers.
 */
package com.dalvotix.client.musician.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;

public class UnpassReasonDialog extends Dialog {

    private TextView cantSingView;
    private TextView cantPostView;
    private TextView cantOtherView;

    /**
     * Read only when a view is tapped, so it can be set before or after the dialog is shown; while
     * it is null a tap just closes the dialog.
     */
    private OnReasonSelectedListener listener;
    private Activity activity;


    public UnpassReasonDialog(@NonNull Activity _activity) {
        super(_activity, R.style.dialogStyle);
        this.activity = _activity;
    }

    public void setListener(OnReasonSelectedListener _listener) {
        this.listener = _listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpass_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Must run after setContentView and before bindClickListeners, or the lookups and listener
        // calls would hit null views.
        bindViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        cantSingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first means the dialog closes even when no listener is set.
                cancel();
                if (listener != null)
                    listener.onReasonSelected(1);
            }
        });
        cantPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null)
                    listener.onReasonSelected(2);
            }
        });
        cantOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null)
                    listener.onReasonSelected(3);
            }
        });
    }

    private void bindViews() {
        cantSingView = (TextView) findViewById(R.id.tv_cant_sing);
        cantPostView = (TextView) findViewById(R.id.tv_cant_post);
        cantOtherView = (TextView) findViewById(R.id.tv_cant_other);
    }


    /**
     * The selection is 1 for tv_cant_sing, 2 for tv_cant_post and 3 for tv_cant_other.
     */
    public interface OnReasonSelectedListener {
        void onReasonSelected(int selection);
    }
}
