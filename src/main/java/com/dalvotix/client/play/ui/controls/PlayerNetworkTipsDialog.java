/*
 * Prompt dialog whose checkbox mirrors the "autoLyric" preference. Tapping the label or changing
 * the box cancels the dialog, and the dismiss handler then stores the box's state. If the box ends
 * up checked while the preference started off, the dismiss handler calls the ConfirmCallback once.
 * After show, the box is re-synced with the stored preference 100 ms later.
 */
package com.dalvotix.client.play.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.play.statistics.PlayPageStatistics;

public class PlayerNetworkTipsDialog extends Dialog {


    public PlayerNetworkTipsDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    private TextView checkTv;
    private CheckBox checkBox;

    /**
     * Seeded from the preference in onCreate, so the callback fires only when the option goes from
     * off to on.
     */
    private boolean callbackFired = false;
    private ConfirmCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_playernettipswork);
        checkTv = (TextView) findViewById(R.id.checkTv);
        checkBox = (CheckBox) findViewById(R.id.check);
        checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box sets off its change listener, which also cancels the dialog.
                checkBox.setChecked(!checkBox.isChecked());
                PlayPageStatistics.reportSetInspireClick(!checkBox.isChecked());
                cancel();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cancel();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The box state at dismissal is stored, however the dialog was closed.
                AppPreference.getInstance().putBoolean("autoLyric", checkBox.isChecked());
                // callbackFired is set before the callback runs, so a second dismissal of this
                // instance will not confirm again.
                if (checkBox.isChecked() && !callbackFired) {
                    callbackFired = true;
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            }
        });
        callbackFired = PlayerNetworkDialog.isAutoLyricEnabled(getContext());
        checkBox.setChecked(callbackFired);
    }

    @Override
    public void show() {
        super.show();
        if (checkBox != null) {
            // Runs 100 ms after showing and sets the box from the stored preference.
            checkBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkBox.setChecked(PlayerNetworkDialog.isAutoLyricEnabled(getContext()));
                }
            }, 100);

        }

    }

    /**
     * Optional listener; a null callback means only the preference is written on dismiss.
     */
    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * Called when the user has just enabled the option through this dialog.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }
}
