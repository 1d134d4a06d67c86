/*
 * Places a TextView's compound drawables so that each one sits beside, above or below the text as
 * one centred group, instead of against the view's edges. After every measure pass and every text
 * change, it reads the measured size and the text's width and height. It then rewrites the bounds
 * of each drawable that is present, using an offset derived from those values. Nothing is kept
 * between passes except the fixed gap.
 */
package com.zaltatro.coolshot.maven.mv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

    /**
     * Gap in pixels kept between each drawable and the text; it is fixed at construction from 3 dp
     * and truncated, so at density 2.75 it is 8.
     */
    private int spacing; // 图片和文字的间隔

    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spacing = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutDrawables();
    }

    private void layoutDrawables() {
        Layout textLayout = getLayout();
        // Before the first layout there is no Layout to read, so the drawables keep whatever
        // bounds they already had.
        if (textLayout == null) {
            return;
        }
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        float textWidth = 0;
        int textHeight = 0;

        int length = length();
        // With empty text, width and height stay 0, so each drawable is centred on its own and
        // then shifted by the gap.
        if (length > 0) {
            textWidth = getPaint().measureText(getText().toString());
            textHeight = textLayout.getHeight();
        }

        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable top = drawables[1];
        Drawable right = drawables[2];
        Drawable bottom = drawables[3];

        int leftPad = 0, topPad = 0, rightPad = 0, bottomPad = 0;
        int tempPos = 0;

        // 定位left突出
        if (left != null) {
            // Left edge of a centred icon-plus-text group, minus the gap: width 200, icon 24 and
            // text 80 give (200 - 24 - 80) / 2 = 48, then 45 at density 1.
            leftPad = (int) ((width - left.getIntrinsicWidth() - textWidth) * 0.5f) - spacing;
            left.setBounds(
                    leftPad,
                    0,
                    left.getIntrinsicWidth() + leftPad,
                    left.getIntrinsicHeight());
        }

        // 定位top突出
        if (top != null) {
            topPad = (int) ((height - top.getIntrinsicHeight() - textHeight) * 0.5f) - spacing;
            tempPos = topPad + top.getIntrinsicHeight();
            top.setBounds(
                    0,
                    topPad,
                    top.getIntrinsicWidth(),
                    tempPos);
        }

        // 定位right突出
        if (right != null) {
            // With the same sizes this gives (200 - 24 + 80) / 2 = 128, plus 3, so the right
            // drawable starts at 131.
            rightPad = (int) ((width - right.getIntrinsicWidth() + textWidth) * 0.5f) + spacing;
            right.setBounds(
                    rightPad,
                    0,
                    rightPad + right.getIntrinsicWidth(),
                    right.getIntrinsicHeight());
        }

        // 定位bottom突出
        if (bottom != null) {
            bottomPad = (int) ((height - bottom.getIntrinsicHeight() + textHeight) * 0.5f) + spacing;
            tempPos = bottomPad + bottom.getIntrinsicHeight();
            bottom.setBounds(
                    0,
                    bottomPad,
                    bottom.getIntrinsicWidth(),
                    tempPos);
        }
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(pad);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The text width feeds the offsets, so bounds are recomputed at once rather than waiting
        // for the next measure.
        layoutDrawables();
    }
}
