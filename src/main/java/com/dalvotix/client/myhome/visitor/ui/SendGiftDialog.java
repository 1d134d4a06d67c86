/*
 * A dialog for sending a gift. It shows a title and message, a balance line, a number field and
 * pay, exit and cancel buttons, and hands each button press to a listener set by the caller. The
 * setters return the dialog so they can be chained before show. Callers read the entered amount
 * through getNumber, which maps empty input to 0 and unparsable input to -1. Only the cancel
 * button dismisses the dialog itself; exit and pay leave that to their listeners.
 */
package com.dalvotix.client.myhome.visitor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SendGiftDialog extends Dialog implements View.OnClickListener {
    private TextView titleText;
    private Button cancelButton;
    private Button exitButton;
    private CancelListener cancelListener;
    private ExitListener exitListener;
    private PayListener payListener;
    private TextView titleMsgText;
    private Context context;
    private EditText numberEdit;
    private TextView accountText;
    private double balance;
    private TextView payButton;

    /**
     * Views are looked up and wired in the constructor, so the setters below work as soon as the
     * dialog exists.
     */
    public SendGiftDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initDialogViews();

    }

    public EditText getNumberEdit() {
        return numberEdit;
    }

    /**
     * A moneyType of 1 labels the balance in 金豆; any other value labels it in 豆豆.
     */
    public void setBalance(double balance, int moneyType) {
        this.balance = balance;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setGroupingSize(0);
        // Rounds down to at most two decimals with no digit grouping, so 1234.567 shows as
        // "1234.56" and the balance is never overstated.
        df.setRoundingMode(RoundingMode.FLOOR);
        if (accountText != null) {
            if (moneyType == 1) {
                String text = "余额: " + df.format(balance) + "金豆";
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff950b"));
                // The span starts at 4, the length of "余额: ", and ends after the number, so only
                // the amount is coloured.
                builder.setSpan(colorSpan, 4, ("余额: " + df.format(balance)).length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                accountText.setText(builder);
            } else {
                String text = "余额: " + df.format(balance) + "豆豆";
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff950b"));
                builder.setSpan(colorSpan, 4, ("余额: " + df.format(balance)).length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                accountText.setText(builder);
            }
        }
    }

    public void setPayText(String text) {
        payButton.setText(text);
    }

    public interface CancelListener {

        public void onCancel();
    }

    public interface ExitListener {

        public void onExit();
    }

    public interface PayListener {
        public void onPay();
    }

    public SendGiftDialog setExitListener(ExitListener listener) {
        exitListener = listener;
        return this;
    }

    /**
     * Returns 0 for an empty field and -1 when the text is not a valid int, for example a value
     * beyond Integer.MAX_VALUE. Callers must check for both before using the result.
     */
    public int getNumber() {
        if (TextUtils.isEmpty(numberEdit.getText().toString())) {
            return 0;
        }
        int num;
        try {
            num = Integer.valueOf(numberEdit.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        return num;
    }

    public SendGiftDialog setPayListener(PayListener listener) {
        payListener = listener;
        return this;
    }

    public SendGiftDialog setTitle(String text) {
        titleText.setText(text);
        return this;
    }

    public SendGiftDialog setTitleMsg(SpannableStringBuilder builder) {
        titleMsgText.setText(builder);
        return this;
    }

    private void initDialogViews() {
        setContentView(R.layout.dialog_send_gift);

        cancelButton = (Button) findViewById(R.id.bt_logout_dailog_cancle);
        exitButton = (Button) findViewById(R.id.bt_logout_dailog_exit);
        titleMsgText = (TextView) findViewById(R.id.tv_title_msg);
        numberEdit = (EditText) findViewById(R.id.edit_num);
        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_logoutdialog_title);
        // Touching outside closes the dialog without going through the cancel listener.
        setCanceledOnTouchOutside(true);
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        accountText = (TextView) findViewById(R.id.account);
        payButton = (TextView) findViewById(R.id.pay_btn);
        payButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_logout_dailog_exit:
                if (exitListener != null) {
                    exitListener.onExit();
                }
                break;
            case R.id.bt_logout_dailog_cancle:
                // Cancel notifies its listener first and then dismisses the dialog.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
                break;
            case R.id.pay_btn:
                // Pay only calls the listener. The dialog stays open unless the listener dismisses
                // it.
                if (payListener != null) {
                    payListener.onPay();
                }
                break;
            default:
                break;
        }
    }
}
