/*
 * Modal prompt with a title, a remaining-count line and two buttons. The builder-style setters
 * return the dialog so calls can be chained before show. Views are bound in the constructor, so
 * the setters work right after construction. Either button runs its listener, if one is set, and
 * then dismisses the dialog.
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

public class NeedSignDialog extends Dialog implements View.OnClickListener {
    private TextView titleText, remainText;
    private Button cancelBtn, exitBtn;
    private TextView msgText;
    private CheckBox checkBox;
    private Context context;
    private OnCancelListener cancelListener;
    private OnSignListener listener;
    private int signDay;
    private int signCount;

    public NeedSignDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initView();
    }

    public NeedSignDialog setListener(OnSignListener listener) {
        this.listener = listener;
        return this;
    }
    public NeedSignDialog setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    public NeedSignDialog setRemainCount(int remainCount) {
        // Builds the prefix, the number and the unit suffix; e.g. 3 is shown as the prefix, 3,
        // then the suffix, with no range check, so a negative count prints as given.
        remainText.setText("剩余:" + remainCount + "张");
        return this;
    }

    private void initView() {
        setContentView(R.layout.dialog_need_sign);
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

        // Outside taps do not close the dialog, so the two buttons are the intended way out.
        setCanceledOnTouchOutside(false);

        // The callback unregisters itself on the first layout pass and does nothing else, so it
        // runs at most once.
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
                    // Hands the listener the current values of the signDay and signCount fields.
                    listener.onSign(signDay, signCount);
                }
                break;
        }
        // Runs after either button, even when no listener is registered, so every click closes the
        // dialog.
        dismiss();
    }

    /**
     * 签到监听接口
     */
    public interface OnSignListener {
        void onSign(int signDay, int signCount);
    }

    /**
     * 取消监听接口
     */
    public interface OnCancelListener {
        void onCancel();
    }
}
