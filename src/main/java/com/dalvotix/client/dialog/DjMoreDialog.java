/*
 * Shows a bottom sheet with two actions and a cancel entry, all wired in the constructor. Tapping
 * an action first dismisses the sheet, then reports 0 for add or 1 for manage to the listener. The
 * full-width, bottom-anchored window layout is applied in onCreate, which runs when the dialog is
 * first shown.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvotix.client.R;

public class DjMoreDialog extends Dialog {
    private TextView addDjView;
    private TextView manageDjView;
    private TextView cancelView;
    /**
     * Stays null until setListener is called; a click with no listener only closes the sheet.
     */
    DjOptionListener listener;

    public DjMoreDialog(@NonNull Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.dialog_dj_more);
        addDjView = (TextView) findViewById(R.id.tv_add_dj);
        manageDjView = (TextView) findViewById(R.id.tv_manager_dj);
        cancelView = (TextView) findViewById(R.id.tv_no);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DjMoreDialog.this.dismiss();
            }
        });
        addDjView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the sheet closes even when no listener is
                // set.
                DjMoreDialog.this.dismiss();
                if (listener != null)
                    listener.onOptionSelected(0);
            }
        });
        manageDjView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DjMoreDialog.this.dismiss();
                if (listener != null)
                    listener.onOptionSelected(1);
            }
        });
    }

    /**
     * Closing with back or an outside tap dismisses the sheet without calling the listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimationDialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    public void setListener(DjOptionListener l) {
        listener = l;
    }

    /**
     * The option is 0 for the add entry and 1 for the manage entry.
     */
    public interface DjOptionListener {
        void onOptionSelected(int option);
    }
}
