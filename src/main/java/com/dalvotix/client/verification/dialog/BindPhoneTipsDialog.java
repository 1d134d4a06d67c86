/*
 * Dialog asking the user to bind a phone. The close icon reports onCancel(). The OK button starts
 * BindAccountActivity with extras naming this verification flow as the source, then reports
 * onConfirm(). Both paths dismiss afterwards. Views are bound in the constructor, so setTips(),
 * setChildGravity() and setExtend() can be called before show(). Gravity applies to tip lines
 * built on the next draw after it is set, and extend is read only when OK is tapped.
 */
package com.dalvotix.client.verification.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.setting.bind.BindAccountActivity;
import com.dalvotix.client.util.ToolUtils;

public class BindPhoneTipsDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private ImageView closeView;
    private AutoWrapTextView tipsView;
    private TextView okButton;

    private TipsActionListener callback;

    private String eventId = "";
    private String extend = "";

    /**
     * -10000 is the same sentinel AutoWrapTextView uses for its default vertical centring.
     */
    private int childGravity = -10000;

    public BindPhoneTipsDialog(Context context) {
        super(context, R.style.dialog_play_feature);
        this.context = context;

        // The content view must be set before initViews(), which looks the views up in it.
        setContentView(R.layout.dialog_bind_phone_tips);
        initViews();
    }

    public void setCallback(TipsActionListener callback) {
        this.callback = callback;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        closeView = (ImageView) findViewById(R.id.close_iv);
        tipsView = (AutoWrapTextView) findViewById(R.id.tips_tv);
        okButton = (TextView) findViewById(R.id.ok_btn);

        // Runs in the constructor while childGravity still holds -10000, so the tip lines start
        // with the default gravity.
        tipsView.setChildGravity(childGravity);

        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    public void setChildGravity(int gravity) {
        this.childGravity = gravity;
        // The value is kept in this dialog too, and forwarded only once the tips view has been
        // bound.
        if(tipsView != null){
            tipsView.setChildGravity(gravity);
        }
    }

    public void setTips(String msg) {
        tipsView.setText(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                performAction(1);
                break;
            case R.id.ok_btn:
                // The activity is started before the callback and dismiss, so onConfirm() runs
                // after the bind screen has been requested.
                Intent intent = new Intent(context, BindAccountActivity.class);
                intent.putExtra("from", "From_Verification");
                intent.putExtra("from2", "BindPhoneTipsDialog");
                intent.putExtra("type", "BindDao.BIND_PHONE");
                intent.putExtra("type", "BindDao.BIND_PHONE");
                intent.putExtra("eventId", eventId);
                intent.putExtra("extend", extend);
                context.startActivity(intent);

                performAction(2);
                break;
            default:
                break;
        }
    }

    // 1: closed, 2: confirmed
    private void performAction(int from) {
        // The callback is optional; values other than 1 and 2 only dismiss.
        if (from == 1) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (from == 2) {
            if (callback != null) {
                callback.onConfirm();
            }
        }

        // Dismissed on both paths, after the listener has been told.
        dismiss();
    }

    /**
     * Reports which button closed the dialog; each method runs before dismiss().
     */
    public interface TipsActionListener {
        void onCancel();

        void onConfirm();
    }
}
