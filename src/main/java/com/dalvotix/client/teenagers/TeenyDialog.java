/*
 * Non-cancelable notice dialog with two buttons. Each button stores today's date as a yyyy-MM-dd
 * string under KEY_TEENY_DIALOG_SHOW_TIME and closes the dialog. The open button then starts the
 * teeny info screen through ActivityUtils, while the other button only closes.
 */
package com.dalvotix.client.teenagers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ActivityUtils;

import java.text.SimpleDateFormat;

public class TeenyDialog extends Dialog {


    private TextView openButton;
    private TextView knowButton;

    public TeenyDialog(Context context) {
        super(context, R.style.teenyDialogStyle);
        initViews();
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        setCancelable(false);
    }

    private void initViews() {

        setContentView(R.layout.dialog_teeny);


        openButton = (TextView) findViewById(R.id.open_teeny_btn);
        openButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // SimpleDateFormat formats the current millis as a zero-padded year-month-day
                // string in the default time zone.
                PrefsHelper.putString(MyApplication.getContext(), "KEY_TEENY_DIALOG_SHOW_TIME", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
                TeenyDialog.this.dismiss();
                // The screen is started from the clicked view's context after the dialog is
                // dismissed.
                ActivityUtils.startTeenyInfo(v.getContext());
            }
        });

        knowButton = (TextView) findViewById(R.id.know_btn);
        knowButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Stores the same record as the open button, so either choice saves the day the
                // notice was answered.
                PrefsHelper.putString(MyApplication.getContext(), "KEY_TEENY_DIALOG_SHOW_TIME", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
                TeenyDialog.this.dismiss();
            }
        });
    }


}
