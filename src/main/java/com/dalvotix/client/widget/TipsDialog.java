/*
 * A tips dialog with a title, a message, two buttons and an empty-data link, whose setters return
 * the dialog so calls chain. Taps on the cancel or exit button call the matching listener, if set.
 * A tap on the empty-data text opens FarmTopicActivity with a Topic describing a fixed help page.
 * Every tap handled by onClick ends by dismissing the dialog.
 */
package com.dalvotix.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;

public class TipsDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView exitButton;
    private TextView titleText;
    private TextView messageText;
    private CheckBox checkBox;
    private TextView dataEmptyText;

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    private Context context;

    public TipsDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initViews();
    }

    public TipsDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public TipsDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public TipsDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Takes a CharSequence, so styled or spanned text keeps its formatting, unlike setTitle.
     */
    public TipsDialog setTitleText(CharSequence title) {
        titleText.setText(title);
        return this;
    }

    public TipsDialog setCancelText(String value) {
        cancelButton.setText(value);
        return this;
    }

    public TipsDialog setExitText(String value) {
        exitButton.setText(value);
        return this;
    }

    /**
     * Hides the cancel button and the lineView divider; the exit button stays.
     */
    public TipsDialog hideButtons(boolean value) {
        cancelButton.setVisibility(View.GONE);
        View lineView = findViewById(R.id.lineView);
        lineView.setVisibility(View.GONE);
        return this;
    }

    public TipsDialog setMessage(String msg) {
        messageText.setText(msg);
        return this;
    }

    /**
     * Toggles between visible and gone, and gone also removes the space the text took.
     */
    public TipsDialog setDataEmptyVisible(boolean flag) {
        if (flag) {
            dataEmptyText.setVisibility(View.VISIBLE);
        } else {
            dataEmptyText.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Notified when the exit button is tapped, before dismissal.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Notified when the cancel button is tapped, before dismissal.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * The empty-data text shares the buttons' click listener, so onClick also handles its taps.
     * Touching outside the window does not cancel the dialog.
     */
    private void initViews() {
        setContentView(R.layout.dialog_tips_new);
        cancelButton = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
        exitButton = (TextView) findViewById(R.id.bt_logout_dailog_exit);
        messageText = (TextView) findViewById(R.id.tv_title_msg);
        checkBox = (CheckBox) findViewById(R.id.check);

        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_logoutdialog_title);
        dataEmptyText = (TextView) findViewById(R.id.tv_data_is_zero);
        dataEmptyText.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    public TipsDialog hideMessage() {
        messageText.setVisibility(View.GONE);
        return this;
    }

    /**
     * Reverses hideMessage, so the message takes up its space again.
     */
    public TipsDialog showMessage() {
        messageText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Skips the change when the title view was not found in the layout.
     */
    public TipsDialog setTitleGravity(int gravity) {
        if (titleText != null) {
            titleText.setGravity(gravity);
        }
        return this;
    }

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
            // Builds an explicit intent for FarmTopicActivity from the dialog's context and
            // attaches a Topic built from fixed values under the extra key "topic".
            case R.id.tv_data_is_zero:
                Intent intent = new Intent();
                intent.setClass(getContext(), FarmTopicActivity.class);
                String url = "https://music.example/subject/activity_tpl/describe.html";
                Topic topic = new Topic("-1", "什么是创建比赛", url, null, (long) -1, null);
                intent.putExtra("topic", topic);
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
        // Dismissal follows every branch, including the help link and unknown ids.
        dismiss();

    }


}
