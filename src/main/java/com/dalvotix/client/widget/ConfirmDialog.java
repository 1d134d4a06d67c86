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

    public ConfirmDialog setSpannableMessage(CharSequence message) {
        return setMessage(message);
    }

    public ConfirmDialog withMessage(CharSequence message) {
        return setMessage(message);
    }

    public ConfirmDialog setMessageText(String message) {
        return setMessage(message);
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

    /** Same as setTitleText; returns the dialog, unlike Dialog.setTitle. */
    public ConfirmDialog setTitle(String title) {
        return setTitleText(title);
    }

    public ConfirmDialog withTitle(String title) {
        return setTitleText(title);
    }

    public ConfirmDialog setLeftText(String text) {
        leftButton.setText(text);
        return this;
    }

    public ConfirmDialog setLeftButtonText(String text) {
        return setLeftText(text);
    }

    public ConfirmDialog withLeftText(String text) {
        return setLeftText(text);
    }

    public ConfirmDialog setCancelText(String text) {
        return setLeftText(text);
    }

    public ConfirmDialog setNegativeText(String text) {
        return setLeftText(text);
    }

    public ConfirmDialog setRightText(String text) {
        rightButton.setText(text);
        return this;
    }

    public ConfirmDialog withRightText(String text) {
        return setRightText(text);
    }

    public ConfirmDialog setRightButtonText(String text) {
        return setRightText(text);
    }

    public ConfirmDialog setConfirmText(String text) {
        return setRightText(text);
    }

    public ConfirmDialog setOkText(String text) {
        return setRightText(text);
    }

    public ConfirmDialog setPositiveText(String text) {
        return setRightText(text);
    }

    public ConfirmDialog setExitText(String text) {
        return setRightText(text);
    }

    /** Text of the one button left by setSingleButton. */
    public ConfirmDialog setSingleButtonText(String text) {
        return setRightText(text);
    }

    public ConfirmDialog setConfirmTextColor(int color) {
        rightButton.setTextColor(color);
        return this;
    }

    /** Text colour of the right (confirm) button. */
    public ConfirmDialog setButtonColor(int color) {
        return setConfirmTextColor(color);
    }

    // ------------------------------------------------------------------ buttons and checkbox

    public ConfirmDialog setLeftButtonVisible(boolean visible) {
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (lineView != null) {
            lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /** Only the right button is shown. */
    public ConfirmDialog setSingleButton() {
        return setLeftButtonVisible(false);
    }

    public ConfirmDialog setSingleButton(boolean single) {
        return setLeftButtonVisible(!single);
    }

    public ConfirmDialog singleButton() {
        return setSingleButton();
    }

    public ConfirmDialog setCheckBoxVisible(boolean visible) {
        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConfirmDialog setCheckVisible(boolean visible) {
        return setCheckBoxVisible(visible);
    }

    public ConfirmDialog setCheckText(String text) {
        return setCheckBoxText(text);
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

    public ConfirmDialog setOnLeftClickListener(LeftClickListener listener) {
        return setLeftClickListener(listener);
    }

    public ConfirmDialog setLeftListener(LeftClickListener listener) {
        return setLeftClickListener(listener);
    }

    public ConfirmDialog withLeftListener(LeftClickListener listener) {
        return setLeftClickListener(listener);
    }

    public ConfirmDialog setRightClickListener(RightClickListener listener) {
        rightListener = listener;
        return this;
    }

    public ConfirmDialog setOnRightClickListener(RightClickListener listener) {
        return setRightClickListener(listener);
    }

    public ConfirmDialog setRightListener(RightClickListener listener) {
        return setRightClickListener(listener);
    }

    public ConfirmDialog setConfirmListener(RightClickListener listener) {
        return setRightClickListener(listener);
    }

    public ConfirmDialog setListener(RightClickListener listener) {
        return setRightClickListener(listener);
    }

    public ConfirmDialog withRightListener(RightClickListener listener) {
        return setRightClickListener(listener);
    }

    /** The left button's click goes to the view listener, which closes the dialog itself. */
    public ConfirmDialog setCancelListener(View.OnClickListener listener) {
        leftViewListener = listener;
        return this;
    }

    public ConfirmDialog setCancelClickListener(View.OnClickListener listener) {
        return setCancelListener(listener);
    }

    /** The right button's click goes to the view listener, which closes the dialog itself. */
    public ConfirmDialog setConfirmListener(View.OnClickListener listener) {
        rightViewListener = listener;
        return this;
    }

    public ConfirmDialog setOkClickListener(View.OnClickListener listener) {
        return setConfirmListener(listener);
    }

    public ConfirmDialog setOnOkClickListener(View.OnClickListener listener) {
        return setConfirmListener(listener);
    }

    public ConfirmDialog setOnOkListener(View.OnClickListener listener) {
        return setConfirmListener(listener);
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
