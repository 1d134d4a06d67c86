/*
 * A rule dialog with a title, a message, a checkbox and two buttons, whose setters return the
 * dialog so calls can be chained. Each button tap calls its matching listener, if set, and then
 * dismisses the dialog. The checkbox state is read back through isChecked.
 */
package com.dalvotix.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.client.R;

public class StarterRuleDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button exitButton;
    private TextView titleText;
    private TextView messageText;
    private CheckBox checkBox;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    private Context context;

    public StarterRuleDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initViews();
    }

    public StarterRuleDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public StarterRuleDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public StarterRuleDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Sets the label of the exit button, whose tap reaches ConfirmListener.
     */
    public StarterRuleDialog setExitText(String value) {
        exitButton.setText(value);
        return this;
    }

    /**
     * Reads the checkbox directly, so the value is current at the moment of the call, for example
     * inside onConfirm.
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Hides the cancel button together with the lineView divider, leaving only the exit button.
     */
    public StarterRuleDialog hideButtons(boolean value) {
        cancelButton.setVisibility(View.GONE);
        View lineView = findViewById(R.id.lineView);
        lineView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Notified on an exit-button tap, before the dialog dismisses.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Views are bound once from the layout, and touching outside the window does not cancel the
     * dialog.
     */
    private void initViews() {
        setContentView(R.layout.starter_rule_dialog);
        cancelButton = (Button) findViewById(R.id.bt_logout_dailog_cancle);
        exitButton = (Button) findViewById(R.id.bt_logout_dailog_exit);
        messageText = (TextView) findViewById(R.id.tv_title_msg);
        checkBox = (CheckBox) findViewById(R.id.check);

        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_logoutdialog_title);
        setCanceledOnTouchOutside(false);
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    /**
     * This class has no matching method to show the message again.
     */
    public StarterRuleDialog hideMessage() {
        messageText.setVisibility(View.GONE);
        return this;
    }


    /**
     * The listener runs first, and the dismiss below runs for either button whether or not a
     * listener was set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_logout_dailog_cancle:
                if (null != cancelListener) {
                    cancelListener.onCancel();
                }
                break;
            case R.id.bt_logout_dailog_exit:
                if (null != confirmListener) {
                    confirmListener.onConfirm();
                }
                break;
        }
        dismiss();

    }


    /**
     * Notified on a cancel-button tap, before the dialog dismisses.
     */
    public interface CancelListener {
        void onCancel();
    }
}
