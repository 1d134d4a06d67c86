/*
 * Shows a tips dialog that the user cannot dismiss by back press or outside touch, with a title, a
 * clickable tips line and a close button. It reports which of the two was tapped through
 * TipsListener and then cancels itself. Setters may run before or after show: each stores its
 * value in a field and writes it to a view only when that view exists. onCreate then calls
 * refresh, which applies the stored title, tips, close visibility and urgent background once the
 * layout is inflated. setUrgent must run before setTitleWithIcon to tint the icon, and before show
 * to get the red background.
 */
package com.dalvotix.client.inducted;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;

public class InductedTipsDialog extends Dialog {

    private TextView titleView;
    /**
     * Set only by setUrgent; read when tinting the title icon and when refresh picks the tips
     * background.
     */
    private boolean urgent;
    private TextView tipsView;
    private ImageView closeView;
    private CharSequence title;
    private CharSequence tips;
    private TipsListener listener;
    private boolean closeHidden;

    public InductedTipsDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById looks up the ids in this
        // content view.
        setContentView(R.layout.dialog_inducted_tips);
        bindViews();
        bindClickListeners();
        refresh();
        // Back presses and outside touches are ignored, so the dialog closes only through the
        // close or tips click handlers, or through code that dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        tipsView = findViewById(R.id.tips);
        closeView = findViewById(R.id.close);
    }

    private void bindClickListeners() {
        // Both click handlers notify the listener first and then cancel; with no listener set, a
        // click just closes the dialog.
        closeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                cancel();
            }
        });

        tipsView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onTipsClicked();
                }
                cancel();
            }
        });
    }

    protected void refresh() {
        setTextIfNotEmpty(title, titleView);
        // The hook runs before the tips text is applied, so a subclass can prepare the view before
        // the text lands on it.
        onTipsViewBound(tipsView);
        setTextIfNotEmpty(tips, tipsView);
        updateCloseVisibility();
        bindViews();
        updateTipsBackground();
    }

    private void updateTipsBackground() {
        if (tipsView == null) {
            return;
        }
        if (urgent) {
            tipsView.setBackgroundResource(R.drawable.b_shape_normal_cicle_red);
        } else {
            tipsView.setBackgroundResource(R.drawable.b_shape_normal_cicle);
        }
    }

    public void setUrgent() {
        this.urgent = true;
    }

    public void setTitleWithIcon(CharSequence text, boolean urgent) {
        // The icon is added only when the urgent argument is true and the text is non-empty;
        // otherwise the text is stored unchanged. The argument is separate from the urgent field,
        // which only decides the tint below.
        if (urgent && !TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Placeholder characters: the ImageSpan set below covers all of them, so they are
            // drawn as the icon and not as text.
            SpannableString spannableString = new SpannableString("str");
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.dialog_tips_icon);
            if (this.urgent) {
                drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c38), PorterDuff.Mode.SRC_ATOP));
            }
            // Gives the icon a 16dp square; the draw override below depends on these bounds.
            int w = ToolUtils.dip2px(getContext(), 16);
            drawable.setBounds(0, 0, w, w);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE) {
                @Override
                public void draw(Canvas canvas, CharSequence seq, int start, int end, float x, int top, int y,
                        int bottom, Paint paint) {
                    // Centre the icon vertically on the text line
                    Drawable icon = getDrawable();
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    // Moves the icon's centre to the middle of the ascent-descent band. For
                    // example, with ascent -28, descent 8 and 48px bounds, transY = y - 10 - 24 =
                    // y - 34, so the icon spans y-34 to y+14 and is centred on y-10.
                    int transY = y + (fm.descent + fm.ascent) / 2 - icon.getBounds().bottom / 2;
                    canvas.save();
                    canvas.translate(x, transY);
                    icon.draw(canvas);
                    canvas.restore();
                }
            };
            spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The result is the icon, one space, then the caller's text.
            builder.append(spannableString).append(" ").append(text);
            this.title = builder;
        } else {
            this.title = text;
        }
        // Before onCreate, titleView is null, so the title is only stored here and refresh applies
        // it later.
        setTextIfNotEmpty(this.title, titleView);
    }

    public void setTips(CharSequence value) {
        tips = value;
        setTextIfNotEmpty(value, tipsView);
    }

    private void setTextIfNotEmpty(CharSequence text, TextView view) {
        // Null or empty text leaves the view's current text in place, so this path cannot clear a
        // view.
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        view.setText(text);
    }

    private void updateCloseVisibility() {
        if (closeView != null) {
            if (closeHidden) {
                closeView.setVisibility(View.GONE);
            } else {
                closeView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideClose() {
        closeHidden = true;
        // Takes effect now if the views are bound; otherwise refresh applies it in onCreate.
        updateCloseVisibility();
    }

    @Override
    public void show() {
        super.show();
    }

    public void setListener(TipsListener listener) {
        this.listener = listener;
    }

    public interface TipsListener {
        void onClose();
        void onTipsClicked();
    }

    /**
     * No-op by default; subclasses override it to adjust the tips view before its text is set.
     */
    protected void onTipsViewBound(TextView view) {
        // override it
    }
}
