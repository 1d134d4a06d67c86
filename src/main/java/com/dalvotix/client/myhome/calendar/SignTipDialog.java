/*
 * Tip dialog that shows a title and the user's remaining beans, with cancel and confirm buttons.
 * Views are bound in the constructor, so setRemainBeans and setListener can be chained before
 * show. Each button click runs its listener, if one is set, and then dismisses the dialog.
 */
package com.dalvotix.client.myhome.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.client.R;

public class SignTipDialog extends Dialog implements View.OnClickListener {
    private TextView titleText, remainText;
    private Button cancelBtn, exitBtn;
    private TextView msgText;
    private CheckBox checkBox;
    private Context context;
    private OnCancelListener cancelListener;
    private OnConfirmListener listener;


    public SignTipDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initView();
    }

    public SignTipDialog setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }
    public SignTipDialog setRemainBeans(String text) {
        // The text goes in unparsed between the prefix and the bean unit, so a null argument
        // prints as "null".
        remainText.setText("剩余:" + text + "豆豆");
        return this;
    }

    private void initView() {
        setContentView(R.layout.dialog_sign_tip);
        cancelBtn = (Button) this
                .findViewById(R.id.bt_logout_dailog_cancle);
        exitBtn = (Button) this
                .findViewById(R.id.bt_logout_dailog_exit);
        msgText = (TextView) this.findViewById(R.id.tv_title_msg);
        checkBox = this.findViewById(R.id.check);

        cancelBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);

        titleText = findViewById(R.id.tv_logoutdialog_title);
        remainText = findViewById(R.id.need_sign_num);

        // Outside taps do not close the dialog, so the two buttons are the way out.
        setCanceledOnTouchOutside(false);

        // Unregisters itself on the first layout pass, so this callback runs once and changes
        // nothing.
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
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
