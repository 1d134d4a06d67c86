/*
 * Shows a non-cancellable notice dialog with two ways out: tapping the tips view, or tapping a
 * coloured contact-support link built as a clickable span. The link logs a click, opens
 * FarmTopicActivity with a Topic for the feedback page, and cancels the dialog. show() logs an
 * exposure every time it is called.
 */
package com.dalvotix.client.inducted;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.listener.DebouncedClickListener;

public class NotFoundDialog extends Dialog {
    private TextView kefuTitleView;
    private TextView tipsView;

    public NotFoundDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inducted_not_found);
        bindViews();
        bindListeners();
        buildContent();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        kefuTitleView = (TextView) findViewById(R.id.title_kefu);
        tipsView = (TextView) findViewById(R.id.tips);
    }

    private void bindListeners() {
        tipsView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Builds the line from a plain lead-in followed by the link text, with spans set on the link
     * part (from 0 to its own length) before it is appended.
     */
    protected void buildContent() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String title1 = "若还有问题，请 ";
        stringBuilder.append(title1);
        //客服提示
        String title2 = "联系客服>";
        SpannableString ss = new SpannableString(title2);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1E0000")), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span covers only the link text, so taps on the lead-in do nothing.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                InductedEventTracker.trackClick4115();
                Topic topic = new Topic("", "联系客服", "https://web.example/topic/feedback/#/feedback", "", -1L, "");
                Intent intent = new Intent();
                intent.setClass(getContext(), FarmTopicActivity.class);
                // The Topic is passed under the extra key "topic" for FarmTopicActivity to read.
                intent.putExtra("topic", topic);
                getContext().startActivity(intent);
                cancel();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                ds.clearShadowLayer();
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(ss);
        kefuTitleView.setText(stringBuilder);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan, and
        // the link would never open.
        kefuTitleView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void show() {
        super.show();
        // Runs on each show() call, so showing the same dialog again logs another exposure.
        InductedEventTracker.trackExposure4114();
    }
}
