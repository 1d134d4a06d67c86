/*
 * Asks a moderator to choose a penalty for a named user. One radio group picks the penalty kind
 * and another the duration. OK closes the dialog and reports both as integers to the
 * ManageUserListener. The two fields change only when a check changes after the group listeners
 * are attached, so without any tap the reported values are the defaults, 1 and 1.
 */
package com.dalvotix.client.community.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;

public class ManageUserDialog extends Dialog {

    /**
     * 1 for the banned_rb option and 2 for the black_house_rb option, as set by the first radio
     * group.
     */
    private int banType = 1;
    /**
     * Duration in days: 1, 7 or 30, with 0 standing for the forever option.
     */
    private int banDays = 1;
    private BoldTextView titleText;
    private String userName;
    private Context context;
    private BoldTextView cancelButton;
    private BoldTextView okButton;
    private RadioGroup bannedGroup;
    private RadioButton bannedRadio;
    private RadioButton blackHouseRadio;
    private RadioGroup dayGroup;
    private RadioButton oneDayRadio;
    private RadioButton sevenDayRadio;
    private RadioButton thirtyDayRadio;
    private RadioButton foreverRadio;
    ManageUserListener resultListener;

    public ManageUserDialog(Context context, String userName) {
        super(context);
        this.context = context;
        this.userName = userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cmy_manager_user);
        initViews();
        android.view.Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dialog is centred and has a fixed width of 330 dp, converted to pixels for the
        // current screen density.
        lp.width = ToolUtils.dip2px(context, 330);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        titleText = (BoldTextView) findViewById(R.id.cmy_manager_title_tv);
        bannedGroup = (RadioGroup) findViewById(R.id.banned_rg);
        bannedRadio = (RadioButton) findViewById(R.id.banned_rb);
        blackHouseRadio = (RadioButton) findViewById(R.id.black_house_rb);
        dayGroup = (RadioGroup) findViewById(R.id.day_rg);
        oneDayRadio = (RadioButton) findViewById(R.id.one_day_rb);
        sevenDayRadio = (RadioButton) findViewById(R.id.seven_day_rb);
        thirtyDayRadio = (RadioButton) findViewById(R.id.thirty_day_rb);
        foreverRadio = (RadioButton) findViewById(R.id.forever_rb);
        cancelButton = (BoldTextView) findViewById(R.id.cancel_btn);
        okButton = (BoldTextView) findViewById(R.id.ok_btn);
        // Replaced by the listener set below
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
            }
        });

        // userName is put into the title through %s unchanged; a null name is printed as the text
        // null.
        titleText.setText(String.format("确定对%s用户进行处理", userName));
        // Cancel uses a plain click listener, so unlike OK it reacts to every tap without
        // debouncing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The dialog is cancelled before the listener runs, and the listener receives
                // whatever values the radio groups last set.
                cancel();
                if (resultListener != null) {
                    resultListener.onConfirm(banType, banDays);
                }
            }
        });
        bannedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id outside these cases leaves the current value unchanged; the same
                // holds for the day group below.
                switch (checkedId) {
                    case R.id.banned_rb:
                        banType = 1;
                        break;
                    case R.id.black_house_rb:
                        banType = 2;
                        break;
                }
            }
        });

        dayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.one_day_rb:
                        banDays = 1;
                        break;
                    case R.id.seven_day_rb:
                        banDays = 7;
                        break;
                    case R.id.thirty_day_rb:
                        banDays = 30;
                        break;
                    case R.id.forever_rb:
                        banDays = 0;
                        break;

                }
            }
        });
    }

    public void setResultListener(ManageUserListener listener) {
        this.resultListener = listener;
    }

    public interface ManageUserListener {
        void onConfirm(int type, int days);
    }
}
