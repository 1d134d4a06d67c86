// Stand-in for RollingText (com.yy.mobile.rollingtextview, not served by Maven Central): only the members this project calls.
package com.yy.mobile.rollingtextview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.yy.mobile.rollingtextview.a.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Text whose characters roll to their new values: a character found in the character order rolls
 * up (or down) through the characters between its old and new one; any other character just
 * changes. Columns are aligned to the right, as for numbers.
 */
public class RollingTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder charOrder = new StringBuilder();
    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();
    private String oldText = "";
    private String text = "";
    private float progress = 1f;
    private long duration = 750;
    private ValueAnimator animator;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        int color = Color.BLACK;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.textSize, android.R.attr.textColor});
            size = ta.getDimension(0, size);
            color = ta.getColor(1, color);
            ta.recycle();
        }
        paint.setTextSize(size);
        paint.setColor(color);
    }

    /** Adds characters to the order the rolling goes through, e.g. "0123456789". */
    public void a(String order) {
        if (order != null) {
            charOrder.append(order);
        }
    }

    /**
     * The strategy argument is ignored in this stub, which always rolls through the character
     * order. The library instead uses the strategy it is given to choose how each character
     * changes.
     */
    public void setCharStrategy(g strategy) {
        // The only strategy: rolling through the character order.
    }

    public void setAnimationDuration(long duration) {
        this.duration = duration;
    }

    public void a(Animator.AnimatorListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Shows text, rolling to it. */
    public void setText(CharSequence text) {
        a(text == null ? "" : text.toString(), true);
    }

    /** Shows text, rolling to it when animate is true, at once otherwise. */
    public void a(String newText, boolean animate) {
        if (newText == null) {
            newText = "";
        }
        if (animator != null) {
            animator.cancel();
        }
        oldText = animate ? text : newText;
        text = newText;
        requestLayout();
        if (!animate || oldText.equals(text)) {
            progress = 1f;
            invalidate();
            return;
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        for (Animator.AnimatorListener l : listeners) {
            animator.addListener(l);
        }
        animator.start();
    }

    private float charWidth() {
        float w = paint.measureText("0");
        for (int i = 0; i < charOrder.length(); i++) {
            w = Math.max(w, paint.measureText(String.valueOf(charOrder.charAt(i))));
        }
        return w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columns = Math.max(text.length(), oldText.length());
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(columns * charWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int columns = Math.max(text.length(), oldText.length());
        float cw = charWidth();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float baseline = getPaddingTop() - fm.ascent;
        float right = getWidth() - getPaddingRight();
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), right, getHeight() - getPaddingBottom());
        for (int c = 0; c < columns; c++) {
            // Column c counted from the right.
            char from = charAt(oldText, c);
            char to = charAt(text, c);
            float x = right - (c + 1) * cw;
            int a = from == 0 ? -1 : charOrder.indexOf(String.valueOf(from));
            int b = to == 0 ? -1 : charOrder.indexOf(String.valueOf(to));
            if (progress >= 1f || from == to) {
                drawChar(canvas, to, x, cw, baseline);
            } else if (a >= 0 && b >= 0) {
                int steps = b - a;
                float pos = a + steps * progress;
                int lo = (int) Math.floor(pos);
                float frac = pos - lo;
                drawChar(canvas, charOrder.charAt(lo), x, cw, baseline - frac * lineHeight);
                if (lo + 1 < charOrder.length()) {
                    drawChar(canvas, charOrder.charAt(lo + 1), x, cw, baseline + (1 - frac) * lineHeight);
                }
            } else {
                drawChar(canvas, progress < 0.5f ? from : to, x, cw, baseline);
            }
        }
        canvas.restore();
    }

    private static char charAt(String s, int fromRight) {
        int i = s.length() - 1 - fromRight;
        return i >= 0 ? s.charAt(i) : 0;
    }

    private void drawChar(Canvas canvas, char ch, float x, float cw, float baseline) {
        if (ch == 0) {
            return;
        }
        String s = String.valueOf(ch);
        canvas.drawText(s, x + (cw - paint.measureText(s)) / 2f, baseline, paint);
    }
}
