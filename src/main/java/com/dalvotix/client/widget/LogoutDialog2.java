/*
 * Shows a two-button confirmation dialog built from a fixed layout, with a settable title and
 * button labels. The constructor inflates the layout and binds the views, so the chained setters
 * work right after construction. Either button runs its registered listener, if one is set, and
 * then the dialog closes itself. Touches outside the dialog do not close it.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ContextDialog;

public class LogoutDialog2 extends ContextDialog implements View.OnClickListener {

    public interface ConfirmListener{

        void onConfirm();
    }

    public interface CancelListener{

        void onCancel();
    }

    /**
     * Both listeners are optional; when one is null its callback is skipped but the dialog still
     * dismisses.
     */
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    private TextView cancelButton;
    private TextView exitButton;
    private TextView titleView;
    private TextView titleMsgView;
    private CheckBox checkBox;
    private TextView secondTipsView;
    private ScrollView scrollView;
    private Context context;

    /**
     * The dialog style is passed to the superclass before initViews sets the content view.
     */
    public LogoutDialog2(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initViews();
    }

    public LogoutDialog2 setConfirmListener(ConfirmListener confirmListener){
        this.confirmListener=confirmListener;
        return this;
    }

    public LogoutDialog2 setCancelListener(CancelListener cancelListener){
        this.cancelListener=cancelListener;
        return this;
    }

    /**
     * Each setter returns this so calls can be chained right after the constructor.
     */
    public LogoutDialog2 setTitle(String title){
        titleView.setText(title);
        return this;
    }

    public LogoutDialog2 setCancelText(String cancelText) {
        cancelButton.setText(cancelText);
        return this;
    }

    public LogoutDialog2 setExitText(String exitText) {
        exitButton.setText(exitText);
        return this;
    }

    /**
     * Must run before any setter is used, because the setters write through these view fields,
     * which stay null until they are found here.
     */
    private void initViews() {
        setContentView(R.layout.dialog_tips_new2);
        cancelButton=(TextView) findViewById(R.id.bt_logout_dailog_cancle);
        exitButton=(TextView) findViewById(R.id.bt_logout_dailog_exit);
        titleMsgView=(TextView) findViewById(R.id.tv_title_msg);
        checkBox= (CheckBox) findViewById(R.id.check);
        secondTipsView= (TextView) findViewById(R.id.second_tips);
        scrollView= (ScrollView) findViewById(R.id.scrollView);
        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        titleView= (TextView) findViewById(R.id.tv_logoutdialog_title);
        this.setCanceledOnTouchOutside(false);
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Only the two bound button ids invoke a listener, but the dismiss at the end runs for every
     * click that reaches this method.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_logout_dailog_cancle:
                if(cancelListener!=null) {
                    cancelListener.onCancel();
                }
                break;
            case R.id.bt_logout_dailog_exit:
                if(confirmListener!=null) {
                    confirmListener.onConfirm();
                }
                break;
        }
        this.dismiss();
    }
}
