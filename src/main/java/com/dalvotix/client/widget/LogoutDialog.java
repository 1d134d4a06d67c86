/*
 * A two-button confirmation dialog whose title, message, secondary tip, checkbox and button labels
 * are set through chained setters that each return the dialog. initViews binds every view once
 * from the layout during construction. A tap on either button first calls its listener, if set,
 * and then dismisses the dialog. The checkbox state is read back with isChecked, and
 * setCheckBoxVisible also reshapes the spacing around the checkbox.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ContextDialog;
import com.dalvotix.client.util.DisplayUtil;

public class LogoutDialog extends ContextDialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView exitButton;
    private TextView titleText;
    private TextView messageText;
    private CheckBox checkBox;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private TextView secondTips;
    private ScrollView scrollView;
    private View rootView;

    private Context context;

    public LogoutDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initViews();
    }

    public LogoutDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public LogoutDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * The arguments go straight to TextView.setLineSpacing, whose first parameter is the extra
     * spacing and second the multiplier.
     */
    public LogoutDialog setLineSpacing(float spacingAdd, float spacingMult) {
        titleText.setLineSpacing(spacingAdd, spacingMult);
        return this;
    }

    /**
     * Has the same effect as setTitleGravity, but without its null check on the title view.
     */
    public LogoutDialog setGravity(int gravity) {
        titleText.setGravity(gravity);
        return this;
    }

    public LogoutDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * With fromHtml true, the title is parsed as HTML, so tags such as <b> render as styling
     * instead of showing literally.
     */
    public LogoutDialog setTitleWithHtml(String title, boolean fromHtml) {
        if (fromHtml) {
            titleText.setText(Html.fromHtml(title));
        } else {
            titleText.setText(title);
        }
        return this;
    }

    public LogoutDialog setTitleText(CharSequence title) {
        titleText.setText(title);
        return this;
    }

    public LogoutDialog setMaxHeight(int height) {
        titleText.setMaxHeight(height);
        return this;
    }

    public LogoutDialog setTextSize(float size) {
        titleText.setTextSize(size);
        return this;
    }

    /**
     * The link movement method is what lets ClickableSpans in the builder respond to taps.
     * setTitleText alone would show them without reacting.
     */
    public LogoutDialog setLinkText(SpannableStringBuilder ssb) {
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText.setText(ssb);
        return this;
    }

    public LogoutDialog setCancelText(String value) {
        cancelButton.setText(value);
        return this;
    }

    public LogoutDialog setExitText(String value) {
        exitButton.setText(value);
        return this;
    }

    /**
     * Changing visibility here also adjusts the surrounding spacing through adjustLayout.
     */
    public LogoutDialog setCheckBoxVisible(boolean value) {
        checkBox.setVisibility(value ? View.VISIBLE : View.GONE);
        adjustLayout(value);
        return this;
    }

    private void adjustLayout(boolean isCheckBoxVisible) {
        // Both views come from initViews; if the layout lacks either id, the adjustment is
        // skipped.
        if (rootView == null || checkBox == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
        int height = 0;
        int bottom = 0;
        // When visible, the checkbox gets no top margin and a fixed 50dp height, and the root gets
        // no bottom padding. When hidden, it gets a 9dp top margin and wrap-content height, and
        // the root gets 30dp bottom padding. All dp values pass through DisplayUtil.dip2px.
        if (isCheckBoxVisible) {
            layoutParams.topMargin = 0;
            height = DisplayUtil.dip2px(getContext(), 50f);
        } else {
            bottom = DisplayUtil.dip2px(getContext(), 30f);
            layoutParams.topMargin = DisplayUtil.dip2px(getContext(), 9f);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Only the bottom padding changes; the other three sides keep their current values.
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), bottom);
        layoutParams.height = height;
        checkBox.setLayoutParams(layoutParams);
    }

    public LogoutDialog setCheckBoxText(String text) {
        checkBox.setText(text);
        return this;
    }

    public LogoutDialog setSecondTipsVisible(boolean visible) {
        secondTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public LogoutDialog setSecondTipsText(String tips) {
        secondTips.setText(tips);
        return this;
    }

    /**
     * Reflects the checkbox's state even while it is hidden.
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Hides the cancel button and the divider view with id lineView, leaving the exit button in
     * place.
     */
    public LogoutDialog hideButtons(boolean value) {
        cancelButton.setVisibility(View.GONE);
        View lineView = findViewById(R.id.lineView);
        lineView.setVisibility(View.GONE);
        return this;
    }

    public LogoutDialog setMessage(String msg) {
        messageText.setText(msg);
        return this;
    }

    public LogoutDialog setMessageGravity(int gravity) {
        messageText.setGravity(gravity);
        return this;
    }

    public LogoutDialog setMessageColor(int color) {
        messageText.setTextColor(color);
        return this;
    }

    public LogoutDialog setExitButtonText(String exitBtn) {
        exitButton.setText(exitBtn);
        return this;
    }

    public LogoutDialog setExitColor(int color) {
        exitButton.setTextColor(color);
        return this;
    }

    /**
     * Unlike hideButtons, this keeps the divider visible.
     */
    public LogoutDialog hideCancel() {
        cancelButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * Called by onClick when the exit button is tapped, before dismissal.
     */
    public interface ConfirmListener {
        void rightClick();
    }

    /**
     * Called by onClick when the cancel button is tapped, before dismissal.
     */
    public interface CancelListener {
        void leftClick();
    }

    /**
     * Touching outside the window does not cancel this dialog.
     */
    private void initViews() {
        setContentView(R.layout.dialog_logout);
        cancelButton = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
        exitButton = (TextView) findViewById(R.id.bt_logout_dailog_exit);
        messageText = (TextView) findViewById(R.id.tv_title_msg);
        checkBox = (CheckBox) findViewById(R.id.check);
        secondTips = (TextView) findViewById(R.id.second_tips);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rootView = findViewById(R.id.rootView);

        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_logoutdialog_title);
        setCanceledOnTouchOutside(false);
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    public LogoutDialog hideMessage() {
        messageText.setVisibility(View.GONE);
        return this;
    }


    public LogoutDialog setTitleGravity(int gravity) {
        if (titleText != null) {
            titleText.setGravity(gravity);
        }
        return this;
    }

    /**
     * Buttons are told apart by view id, and the matching listener runs before the dialog is
     * dismissed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_logout_dailog_cancle:
                if (null != cancelListener) {
                    cancelListener.leftClick();
                }
                break;
            case R.id.bt_logout_dailog_exit:
                if (null != confirmListener) {
                    confirmListener.rightClick();
                }
                break;
        }
        // Every click that reaches this listener ends with dismissal, whether or not a listener
        // was set.
        dismiss();

    }

    public LogoutDialog setMargins(int i, int i2, int i3, int i4) {
        return this;
    }
}
