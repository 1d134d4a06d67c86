/*
 * Asks about automatic lyrics on the player page and owns the shared read of that setting.
 * isAutoLyricEnabled returns the "autoLyric" boolean, which PlayerNetTipsDialog and
 * LyricSettingDialog also use. Tapping the label flips the checkbox, any change of the box cancels
 * the dialog, and dismissal saves the box state under that key. On dismissal the callback fires
 * only when the box is checked and the setting was off at creation. The title view gets
 * LinkMovementMethod so links in its text respond to taps.
 */
package com.dalvotix.client.play.ui.view;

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
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.play.stats.PlayStats;

/**
 * 播放页网络dialog
 */
public class PlayerNetworkDialog extends Dialog {

    private TextView checkText;
    private TextView titleMsgView;
    private CheckBox checkBox;
    private boolean callbackFired;
    private PlayerNetTipsDialog.DismissCallback callback;

    /**
     * Protected, so instances can only be created from this package or from subclasses.
     */
    protected PlayerNetworkDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_playernetwork);
        checkText = (TextView) findViewById(R.id.checkTv);
        titleMsgView = (TextView) findViewById(R.id.tv_title_msg);
        checkBox = (CheckBox) findViewById(R.id.check);

        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
                // After the flip, the negation is the state before the tap, which is the value
                // logged.
                PlayStats.onNetTipsCheckClick(!checkBox.isChecked());
                cancel();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change closes the dialog, which then saves through the dismiss listener.
                cancel();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppPreferences.getInstance().putBoolean(AUTO_LYRIC_KEY, checkBox.isChecked());
                // callbackFired ensures onEnabled runs at most once per dialog instance, and only
                // on a switch from off to on.
                if(checkBox.isChecked() && !callbackFired){
                    callbackFired = true;
                    if(callback != null){
                        callback.onEnabled();
                    }
                }
            }
        });
        // Seeded from the stored value, so a setting that was already on never triggers the
        // callback.
        callbackFired = isAutoLyricEnabled(getContext());
        checkBox.setChecked(callbackFired);
        titleMsgView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void show() {
        super.show();
        if(checkBox != null){
            // Re-syncs the box with the stored value 100 ms after each show.
            checkBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkBox.setChecked(isAutoLyricEnabled(getContext()));
                }
            }, 100);
        }
    }

    /**
     * The same key appears as the literal "autoLyric" in PlayerNetTipsDialog and
     * LyricSettingDialog. Changing it here alone would split the setting across two keys.
     */
    private static final String AUTO_LYRIC_KEY = "autoLyric";
    public static boolean isAutoLyricEnabled(Context context){
        // Read from the AppPreferences singleton, and false when it was never written.
        return AppPreferences.getInstance().getBoolean(AUTO_LYRIC_KEY, false);
    }
}
