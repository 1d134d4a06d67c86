/*
 * Asks whether to turn on automatic lyrics. Tapping the label flips the checkbox, and any change
 * of the box cancels the dialog. On dismissal the box state is saved under the "autoLyric" key. If
 * the box is checked and the setting was off when the dialog was created, the DismissCallback
 * fires once. The box is synced to the stored value in onCreate and again 100 ms after each show.
 */
package com.dalvotix.client.play.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.play.stats.PlayStats;

public class PlayerNetTipsDialog extends Dialog {

    private TextView checkText;
    private CheckBox checkBox;
    private DismissCallback callback;

    public PlayerNetTipsDialog(@NonNull Context context) {
        super(context, R.style.dialogStyle);
    }
    /**
     * Seeded from the stored setting in onCreate. Once it is true, onEnabled won't fire again for
     * this dialog instance.
     */
    private boolean callbackFired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_playernettipswork);
        checkText = (TextView) findViewById(R.id.checkTv);
        checkBox = (CheckBox) findViewById(R.id.check);

        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
                // After the flip, the negation is the state before the tap, and that old state is
                // what gets reported.
                PlayStats.onNetTipsCheckClick(!checkBox.isChecked());
                cancel();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change in either direction closes the dialog, so a single tap both makes and
                // saves the choice.
                cancel();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppPreferences.getInstance().putBoolean("autoLyric", checkBox.isChecked());
                // onEnabled fires only when the user turns the setting on here, not when it was
                // already on.
                if(checkBox.isChecked() && !callbackFired){
                    callbackFired = true;
                    if(callback != null){
                        callback.onEnabled();
                    }
                }
            }
        });
        // A user who already had the setting on starts with this flag true and never triggers
        // onEnabled.
        callbackFired = PlayerNetworkDialog.isAutoLyricEnabled(getContext());
        checkBox.setChecked(callbackFired);
    }

    @Override
    public void show() {
        super.show();
        if(checkBox != null){
            // Re-reads the stored value 100 ms after showing, so the box matches the preference
            // even if it changed since onCreate.
            checkBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkBox.setChecked(PlayerNetworkDialog.isAutoLyricEnabled(getContext()));
                }
            }, 100);
        }
    }

    /**
     * Called from the dismiss handler when automatic lyrics have just been turned on.
     */
    public interface DismissCallback{
        void onEnabled();
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }
}
