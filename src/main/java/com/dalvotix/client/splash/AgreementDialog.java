/*
 * Shows a modal dialog that cannot be canceled, presenting the service and privacy terms with
 * inline links to each policy page, and reports the user's choice through AgreementListener.
 * onCreate inflates the layout, binds the views, builds the styled message and wires the two
 * buttons. The dialog never dismisses itself, so the listener's onAgree or onDisagree decides what
 * happens next. A stored preference flag decides whether the title reads as a first agreement or
 * as updated terms.
 */
package com.dalvotix.client.splash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.ClickableSpanMovement;

public class AgreementDialog extends Dialog {

    private TextView messageText;
    private TextView yesText;
    private TextView noText;
    /**
     * Supplied at construction and may be null; both click handlers check it before calling, so a
     * null listener leaves the buttons without effect and the dialog can then only be closed from
     * code.
     */
    private AgreementListener listener;
    private BoldTextView titleText;

    /**
     * Each callback receives the dialog itself so the handler can dismiss it or keep it open;
     * neither is called on back press or outside touch because cancelation is turned off.
     */
    public interface AgreementListener {
        void onAgree(Dialog dialog);
        void onDisagree(Dialog dialog);
    }

    public AgreementDialog(Context context, AgreementListener listener) {
        super(context, R.style.dialogStyle);
        this.listener = listener;
    }

    private void initViews() {
        titleText = findViewById(R.id.titleTv);
        messageText = (TextView) findViewById(R.id.messageTv);
        yesText = (TextView) findViewById(R.id.yesTv);
        noText = (TextView) findViewById(R.id.noTv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById finds nothing until the
        // content view exists; initMessage in turn needs the bound views.
        setContentView(R.layout.dialog_agreement);
        initViews();
        // Both cancel paths are disabled, so the user has to answer with one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initMessage();
        // DebouncedClickListener filters rapid repeat taps, so a double tap does not report the
        // same choice twice.
        noText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    listener.onDisagree(AgreementDialog.this);
                }
            }
        });
        yesText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    listener.onAgree(AgreementDialog.this);
                }
            }
        });

    }

    /**
     * Builds the agreement text with clickable links to each policy document.
     */
    private void initMessage(){
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Each linked title gets two spans over its full length: a color span for the tint and a
        // ProtocolSpan for the tap. ProtocolSpan only removes the underline when drawing, so
        // without the color span the links would look like plain text. EXCLUSIVE_EXCLUSIVE keeps
        // text appended later from inheriting either span.
        SpannableString sp_protocol = new SpannableString("《用户协议》");
        sp_protocol.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10)), 0, sp_protocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp_protocol.setSpan(new ProtocolSpan("https://activity.example/voo/v-f92f41ae/index.html", "用户服务协议",true), 0, sp_protocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString sp_privacy = new SpannableString("《隐私政策》");
        sp_privacy.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10)), 0, sp_privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp_privacy.setSpan(new ProtocolSpan("https://activity.example/privacy/v-a683ce18/index.html", "隐私政策",true), 0, sp_privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString sp_private = new SpannableString("《5sing音乐APP收集个人信息清单》");
        sp_private.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10)), 0, sp_private.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp_private.setSpan(new ProtocolSpan("https://activity.example/voo/v-32f6ac2d/index.html", "5sing音乐APP收集个人信息清单",true), 0, sp_private.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString sp_right = new SpannableString("《应用权限说明》");
        sp_right.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10)), 0, sp_right.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp_right.setSpan(new ProtocolSpan("https://activity.example/agreement/v-20dcec0d/right.html", "应用权限说明",true), 0, sp_right.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString sp_thirdparty = new SpannableString("《5sing音乐第三方共享信息清单》");
        sp_thirdparty.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10)), 0, sp_thirdparty.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp_thirdparty.setSpan(new ProtocolSpan("https://activity.example/voo/v-56698b2b/index.html", "5sing音乐第三方共享信息清单",true), 0, sp_thirdparty.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString sp_children = new SpannableString("《儿童隐私政策》");
        sp_children.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10)), 0, sp_children.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp_children.setSpan(new ProtocolSpan("https://activity.example/voo/v-88dbdd12/index.html", "儿童隐私政策",true), 0, sp_children.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Document names in this opening paragraph are plain text; only the SpannableString pieces
        // appended below are tappable.
        ssb.append("    感谢您信任并使用5sing音乐！5sing音乐由示例音频工作室（以下简称“我们”）研发和运营，我们将通过《用户服务协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。在使用过程中，请您特别关注：\n");
        ssb.append("1.为向您提供音视频的浏览、发布内容、评论互动、用户注册等相关服务，我们会根据您使用服务的具体功能需要，收集必要的用户个人信息；您可以通过").append(sp_private).append("了解我们收集个人信息的情况。\n");
        ssb.append("2.基于您对系统权限的授权同意，我们可能会获取您的设备信息（以保障您账号与交易安全）等，您有权拒绝或取消授权；您可以通过").append(sp_right).append("查看我们调用应用权限的情况。\n");
        ssb.append("3.未经您同意，我们不会与第三方共享或对外提供您的个人信息；您可以通过").append(sp_thirdparty).append("查看我们与第三方共享个人信息的情况。\n");
        ssb.append("4.如果您未满14周岁，您还需要通知您的监护人共同阅读").append(sp_children).append("。\n");
        ssb.append("5.您可以查询、更正、删除您的个人信息，我们也提供账号注销的渠道。\n");
        ssb.append("您可以通过阅读完整版").append(sp_protocol).append("和").append(sp_privacy).append("了解详细信息。");
        // A transparent highlight stops the TextView from painting a colored box behind a link
        // while it is pressed.
        messageText.setHighlightColor(Color.TRANSPARENT);
        messageText.setText(ssb);
        // Without a movement method the TextView does not route touches to ClickableSpans, so the
        // links would not respond.
        messageText.setMovementMethod(ClickableSpanMovement.getInstance());

        // The flag defaults to true, so when it has never been written the layout's own title
        // stays; only an explicit false switches to the update wording.
        if(!PrefsHelper.getBoolean(getContext(), "agreement_key_61051", true)){
            titleText.setText("更新协议与政策");
        }
    }
}
