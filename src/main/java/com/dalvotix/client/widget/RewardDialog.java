/*
 * A two-button dialog with a settable title. Each button tap calls its matching listener, if set,
 * and then dismisses the dialog.
 */
package com.dalvotix.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.client.R;

public class RewardDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button exitButton;
    private TextView titleText;
    private CheckBox checkBox;

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    private Context context;

    public RewardDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initViews();
    }

    public RewardDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public RewardDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Sets the text view bound to tv_title2, the only text this dialog exposes for change.
     */
    public RewardDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Notified when the exit button is tapped, just before the dialog dismisses.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Views are bound once here from the layout, and touching outside the window does not cancel
     * the dialog.
     */
    private void initViews() {
        setContentView(R.layout.dialog_reward);
        cancelButton = (Button) findViewById(R.id.bt_logout_dailog_cancle);
        exitButton = (Button) findViewById(R.id.bt_logout_dailog_exit);
        titleText = (TextView) findViewById(R.id.tv_title2);
        checkBox = (CheckBox) findViewById(R.id.check);

        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }


    /**
     * Cancel calls onCancel and exit calls onConfirm. The dismiss below runs after either one,
     * even with no listener set.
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
     * Notified when the cancel button is tapped, just before the dialog dismisses.
     */
    public interface CancelListener {
        void onCancel();
    }

}
