package com.dalvotix.client.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ContextDialog;

/**
 * Two-button question dialog: a message, an optional title and checkbox, a left (cancel) and a
 * right (confirm) button. Either button calls its listener and then closes the dialog. The
 * setters return the dialog so that calls can be chained.
 */
public class ConfirmDialog extends ContextDialog implements View.OnClickListener {

    /** Called when the right (confirm) button is tapped. */
    public interface RightClickListener {
        void rightClick();
    }

    public interface ConfirmListener extends RightClickListener {
    }

    public interface OnRightClickListener extends RightClickListener {
    }

    /** Called when the left (cancel) button is tapped. */
    public interface LeftClickListener {
        void leftClick();
    }

    public interface ConfirmDialogListener extends LeftClickListener {
    }

    private TextView leftButton;
    private TextView rightButton;
    private TextView messageText;
    private TextView titleText;
    private CheckBox checkBox;
    private View lineView;
    private LeftClickListener leftListener;
    private RightClickListener rightListener;
    private View.OnClickListener leftViewListener;
    private View.OnClickListener rightViewListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialogStyle);
        setupView();
    }

    /** Builds the views once; later calls do nothing. */
    public ConfirmDialog setupView() {
        if (messageText != null) {
            return this;
        }
        setContentView(R.layout.dialog_logout);
        leftButton = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
        rightButton = (TextView) findViewById(R.id.bt_logout_dailog_exit);
        messageText = (TextView) findViewById(R.id.tv_logoutdialog_title);
        titleText = (TextView) findViewById(R.id.tv_title_msg);
        checkBox = (CheckBox) findViewById(R.id.check);
        lineView = findViewById(R.id.lineView);
        leftButton.setText("取消");
        rightButton.setText("确定");
        titleText.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        return this;
    }

    // ------------------------------------------------------------------ texts

    public ConfirmDialog setMessage(CharSequence message) {
        messageText.setText(message);
        return this;
    }

    /** With fromHtml the message's tags (<b>, <font>…) are rendered. */
    public ConfirmDialog setMessage(String message, boolean fromHtml) {
        messageText.setText(fromHtml && message != null ? Html.fromHtml(message) : message);
        return this;
    }

    public ConfirmDialog setMessageGravity(int gravity) {
        messageText.setGravity(gravity);
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        titleText.setText(title);
        titleText.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setLeftText(String text) {
        leftButton.setText(text);
        return this;
    }

    public ConfirmDialog setRightText(String text) {
        rightButton.setText(text);
        return this;
    }

    public ConfirmDialog setConfirmTextColor(int color) {
        rightButton.setTextColor(color);
        return this;
    }

    // ------------------------------------------------------------------ buttons and checkbox

    /** Only the right button is shown. */
    public ConfirmDialog setSingleButton(boolean single) {
        leftButton.setVisibility(single ? View.GONE : View.VISIBLE);
        if (lineView != null) {
            lineView.setVisibility(single ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public ConfirmDialog setCheckBoxVisible(boolean visible) {
        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConfirmDialog setCheckBoxText(String text) {
        checkBox.setText(text);
        return this;
    }

    public boolean isChecked() {
        return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
    }

    public ConfirmDialog setOutsideCancel(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    // ------------------------------------------------------------------ listeners

    public ConfirmDialog setLeftClickListener(LeftClickListener listener) {
        leftListener = listener;
        return this;
    }

    public ConfirmDialog setRightClickListener(RightClickListener listener) {
        rightListener = listener;
        return this;
    }

    /** The left button's click goes to the view listener, which closes the dialog itself. */
    public ConfirmDialog setCancelClickListener(View.OnClickListener listener) {
        leftViewListener = listener;
        return this;
    }

    /** The right button's click goes to the view listener, which closes the dialog itself. */
    public ConfirmDialog setOnOkListener(View.OnClickListener listener) {
        rightViewListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton && leftViewListener != null) {
            leftViewListener.onClick(v);
            return;
        }
        if (v == rightButton && rightViewListener != null) {
            rightViewListener.onClick(v);
            return;
        }
        if (v == leftButton) {
            if (leftListener != null) {
                leftListener.leftClick();
            }
        } else if (v == rightButton) {
            if (rightListener != null) {
                rightListener.rightClick();
            }
        }
        dismiss();
    }
}
