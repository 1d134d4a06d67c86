/*
 * Shows a follow-up dialog after the device information permission is refused, with the close
 * button relabeled "continue anyway". Below API 29 its body lists the consequence in red next to a
 * red bullet. As in PermissionOpenDialog, the button actions come only from the two setters, and
 * back presses and outside taps are disabled.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.find.release.richmodule.view.RoundBulletSpan;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.util.DisplayUtil;

public class PermissionRefuseDialog extends Dialog {
    private View openButton;
    private TextView closeButton;
    private TextView titleView;

    public PermissionRefuseDialog(Context ctx) {
        super(ctx, R.style.dialogStyle);
        setContentView(R.layout.dialog_permission_refuse);
        TextView permission_open_text = (TextView) findViewById(R.id.permission_open_text);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        // On API 29 and above the builder stays empty, so the body shows no text.
        if(Build.VERSION.SDK_INT<29){
            stringBuilder.append("\n");
            SpannableString s = new SpannableString("未授权设备信息会有以下问题：");
            // With the dip flag set to true, 13 is read as 13dp rather than pixels.
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(13, true);
            s.setSpan(span, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(s);
            stringBuilder.append("\n");
            SpannableStringBuilder spannableStringBuilder = buildWarningText("无法保障您的账号安全");
            stringBuilder.append(spannableStringBuilder);
        }
        permission_open_text.setText(stringBuilder);
        titleView = (TextView) findViewById(R.id.titleTv);
        titleView.setGravity(Gravity.LEFT);
        openButton = findViewById(R.id.permission_open);
        closeButton = (TextView) findViewById(R.id.permission_close);
        closeButton.setText("仍然继续");
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private SpannableStringBuilder buildWarningText(String warning){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The three leading spaces make room for the bullet. The bullet span covers index 1 to 2,
        // the middle space, so the warning text starts at index 3.
        SpannableString s = new SpannableString("   "+warning);
        // mutate gives this dialog its own drawable state, so the red filter does not tint other
        // users of the same resource.
        Drawable red_dot = SkinManager.getInstance().getDrawable(R.drawable.b_shape_circle_t9).mutate();
        red_dot.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#d92c22"), PorterDuff.Mode.SRC_ATOP));
        // 3dp is converted to pixels and used as both width and height, which gives the dot a
        // square bound.
        int widthandheiht= DisplayUtil.dip2px(getContext(),3.0f);
        red_dot.setBounds(0, 0, widthandheiht, widthandheiht);
        RoundBulletSpan span = new RoundBulletSpan(red_dot,2);
        s.setSpan(span, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan normal = new AbsoluteSizeSpan(14, true);
        // The size and color spans cover the whole string, spaces included, so the entire warning
        // line is 14dp and red.
        s.setSpan(normal, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan =new ForegroundColorSpan(Color.parseColor("#d92c22"));
        s.setSpan(foregroundColorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(s);
        return builder;
    }

    public void setOpenClickListener(View.OnClickListener l){
        openButton.setOnClickListener(l);
    }

    public void setCloseClickListener(View.OnClickListener l){
        closeButton.setOnClickListener(l);
    }
}
