/*
 * Dialog bound to the "autoLyric" preference through a checkbox. Tapping the label toggles the
 * box, and any change to the box cancels the dialog. On dismiss the box's state is written back to
 * the preference. The confirm callback fires at most once per instance and only when the box ends
 * up checked while callbackFired is still false. show re-reads the preference 100 ms after the
 * dialog appears so the box matches it.
 */
package com.dalvotix.client.play.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.play.statistics.PlayPageStatistics;

public class PlayerNetworkDialog extends Dialog {
    private TextView titleMsg;
    private TextView checkTv;
    private CheckBox checkBox;

    /**
     * Starts true when the preference is already on, so the confirm callback only fires when the
     * option is newly turned on.
     */
    private boolean callbackFired;
    private PlayerNetworkTipsDialog.ConfirmCallback callback;

    protected PlayerNetworkDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_playernetwork);
        checkTv = (TextView) findViewById(R.id.checkTv);
        titleMsg = (TextView) findViewById(R.id.tv_title_msg);
        checkBox = (CheckBox) findViewById(R.id.check);
        checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the box also triggers its change listener, which cancels as well.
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
                // Whatever the box shows at dismissal becomes the stored preference, whether the
                // dialog closed by tap or by cancel.
                AppPreference.getInstance().putBoolean("autoLyric", checkBox.isChecked());
                if(checkBox.isChecked() && !callbackFired){
                    callbackFired = true;
                    if(callback!=null){
                        callback.onConfirm();
                    }
                }
            }
        });
        callbackFired = isAutoLyricEnabled(getContext());
        // Initial box state and the once-only guard come from the same stored value.
        checkBox.setChecked(callbackFired);

        // Lets links in the title text respond to taps.
        titleMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
        public void show() {
            super.show();
            if (checkBox != null) {
                // The 100 ms post runs after show returns and sets the box from the stored
                // preference.
                checkBox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkBox.setChecked(isAutoLyricEnabled(getContext()));
                    }
                }, 100);

            }

        }
    /**
     * Reads the "autoLyric" flag with a default of false; the context argument is not used.
     */
    public static boolean isAutoLyricEnabled(Context context){
        return AppPreference.getInstance().getBoolean("autoLyric", false);
    }
}
