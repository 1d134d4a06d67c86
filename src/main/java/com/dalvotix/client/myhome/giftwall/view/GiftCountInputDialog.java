/*
 * A full-width dialog, anchored to the bottom of the screen, where the user types a custom gift
 * count. A text watcher keeps the confirm button enabled only while the field is non-empty. A
 * debounced confirm parses the text as a long, rejects counts of zero or below with a toast, and
 * passes positive counts to the listener. It then cancels the dialog unless dismissOnConfirm is
 * false. Showing the dialog moves focus to the input.
 */
package com.dalvotix.client.myhome.giftwall.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;

/**
 * 自定义礼物赠送数量输入弹窗
 */
public class GiftCountInputDialog extends Dialog {

    private EditText countInput;
    private TextView confirmButton;

    /**
     * Checked only after the listener has run; when false, confirming leaves the dialog open.
     */
    private boolean dismissOnConfirm = true;
    private OnConfirmListener listener;

    public GiftCountInputDialog(Context context) {
        super(context, R.style.TranslucentTheme);
        setContentView(R.layout.gift_count_input_dialog);

        Window window = getWindow();
        // The width must be changed on the window's attributes and written back with setAttributes
        // before it takes effect.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        countInput = (EditText) findViewById(R.id.et_count);
        confirmButton = (TextView) findViewById(R.id.tv_sure);

        // Called after both views are looked up, since the listeners are attached to them.
        bindListeners();
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show() so that the input already sits in an attached
        // window.
        countInput.requestFocus();
    }

    /**
     * 清空输入内容
     */
    public void clearInput() {
        // Setting empty text also triggers afterTextChanged, which disables the confirm button.
        countInput.setText("");
    }

    private void bindListeners() {
        // 输入框监听
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当输入框有内容时启用确定按钮
                if (s != null && s.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        // 确定按钮点击
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String inputText = countInput.getText().toString();
                // The text is non-empty here, since confirm is enabled only while the field has
                // content.
                long count = Long.parseLong(inputText);

                // 数量必须大于0
                if (count <= 0) {
                    ToolUtils.showToast(getContext(), "请输入赠送数量");
                    return;
                }

                if (listener != null) {
                    listener.onConfirm(count);
                }

                // 如果禁用自动取消，就不管了
                if (!dismissOnConfirm) {
                    return;
                }

                // cancel() notifies any cancel listener and then dismisses the dialog.
                cancel();
            }
        });
    }

    /**
     * 设置确认监听器
     * 
     * @param listener 监听器
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 确认监听接口
     */
    public interface OnConfirmListener {

        /**
         * 确认回调
         * 
         * @param count 赠送数量
         */
        void onConfirm(long count);
    }
}
