/*
 * Shows a full-width, non-cancellable dialog holding a web page and an agree button that stays
 * disabled until a five-second countdown ends. Callers set the address, title and agree listener
 * before show(). onCreate loads the page and applies any stored texts, and show() starts the
 * countdown that relabels the button and then enables it. Tapping the enabled button notifies the
 * listener first and then cancels the dialog.
 */
package com.dalvotix.client.inducted;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.listener.DebouncedClickListener;

public class ClauseDialog extends Dialog {

    private TopicWebView webView;
    private String url;
    private TextView titleView;
    private TextView tipsView;
    private CharSequence titleText;
    private CharSequence tipsText;
    private CountDownTimer countDownTimer;
    private OnAgreeListener agreeListener;

    public ClauseDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clause);
        // Only the width is changed; the height keeps the window's existing value.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        bindViews();
        bindListeners();
        applyTexts();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // An empty address loads nothing. setUrl must come before the first show(), because
        // onCreate is the only place the page is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        tipsView = (TextView) findViewById(R.id.tips);
        webView = (TopicWebView) findViewById(R.id.webView);
        // Starts disabled; only the countdown's onFinish turns it on, so an agree tap cannot fire
        // early.
        tipsView.setEnabled(false);
    }

    private void bindListeners() {
        tipsView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (agreeListener != null) {
                    agreeListener.onAgree();
                }
                cancel();
            }
        });
        // Ticks every second for five seconds, and onTick rounds up: 4,998 ms left gives (4998 +
        // 1000) / 1000 = 5, and 1,998 ms gives 2.
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tipsView.setText(String.format("同意并修改(%s)",(millisUntilFinished+1000)/1000));
            }

            @Override
            public void onFinish() {
                // The isEnabled check applies the finish step once; a later finish finds the
                // button already enabled and leaves it alone.
                if (!tipsView.isEnabled()){
                    tipsView.setText("同意并修改");
                    tipsView.setBackgroundResource(R.drawable.b_shape_normal_cicle);
                    tipsView.setEnabled(true);
                }

            }
        };

    }

    protected void applyTexts() {
        applyText(titleText, titleView);
        applyText(tipsText, tipsView);
    }
    public void setUrl(String url){
        this.url=url;
    }

    /**
     * Safe to call before onCreate: the view is still null, so applyText skips it, and applyTexts
     * sets the stored value later.
     */
    public void setTitleText(CharSequence title) {
        titleText = title;
        applyText(titleText, titleView);
    }


    private void applyText(CharSequence value, TextView textView) {
        if (textView != null && !TextUtils.isEmpty(value)) {
            textView.setText(value);
        }
    }

    public void setOnAgreeListener(OnAgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    @Override
    public void show() {
        super.show();
        countDownTimer.start();
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
