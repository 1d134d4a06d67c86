/*
 * Confirmation dialog that asks whether to spend a given number of beans on a make-up sign-in for
 * the day. The constructor inflates the layout and binds the views, so setSignCostText and
 * setListener can be chained right after construction. Confirm runs the OnConfirmListener if one
 * is set, and every button click then dismisses the dialog.
 */
package com.dalvotix.client.myhome.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.client.R;

public class PaidSignDialog extends Dialog implements View.OnClickListener {
    private TextView signPageText;
    private Button cancelBtn, exitBtn;
    private TextView msgText;
    private CheckBox checkBox;
    private Context context;
    private OnCancelListener cancelListener;
    private OnConfirmListener listener;


    public PaidSignDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initView();
    }

    public PaidSignDialog setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public PaidSignDialog setSignCostText(String text) {
        // The cost string is inserted as given, with no number check; e.g. "20" puts 20 into the
        // question as the amount.
        signPageText.setText("使用" + text + "豆豆补签当日?");
        return this;
    }

    private void initView() {
        setContentView(R.layout.dialog_sign_paid);
        cancelBtn = (Button) this
                .findViewById(R.id.bt_logout_dailog_cancle);
        exitBtn = (Button) this
                .findViewById(R.id.bt_logout_dailog_exit);
        msgText = (TextView) this.findViewById(R.id.tv_title_msg);
        checkBox = this.findViewById(R.id.check);

        cancelBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        // Bound last, but still on the constructor path, so setSignCostText never meets a null
        // field.
        signPageText = findViewById(R.id.sign_page);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_logout_dailog_cancle:
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                break;
            case R.id.bt_logout_dailog_exit:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
        // Closes the dialog after either button, whether or not a listener was registered.
        dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
