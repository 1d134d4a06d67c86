/*
 * Vertical layout that shows a string as a stack of single-line TextViews, breaking the text by
 * measured pixel width instead of using TextView wrapping. Colour, size and line limit come from
 * android-namespace XML attributes. setText() stores the trimmed text and flags a rebuild, and
 * onSizeChanged() records the inner width. The next dispatchDraw() then runs layoutText(), which
 * replaces every child with one line each. Gravity is read when a line is created, so a gravity
 * change only affects lines built after it.
 */
package com.dalvotix.client.verification.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AutoWrapTextView extends LinearLayout {
    private final String androidNs = "http://schemas.android.com/apk/res/android";
    private final String textColorAttr = "textColor";
    private final String textSizeAttr = "textSize";
    private final String maxLinesAttr = "maxLines";
    private final int defaultTextColor = 0x88000000;

    private String text = "";

    private boolean needsLayout = false;

    private int availableWidth;
    private Context context;
    // -10000 means no gravity was set for the child lines
    private int childGravity = -10000;

    private int maxLines;
    private int textColor;
    private int textSize;

    public AutoWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Without attributes, maxLines, textColor and textSize stay 0, and maxLines 0 counts as no
        // limit in layoutText().
        if (attrs != null) {
            // Any value of 0 or below, including the default -1, means unlimited lines.
            maxLines = attrs.getAttributeIntValue(androidNs, maxLinesAttr, -1);
            textColor = attrs.getAttributeIntValue(androidNs, textColorAttr, defaultTextColor);
            String tmpStr = attrs.getAttributeValue(androidNs, textSizeAttr);
            // A '.' at index 0 also falls back to 12.
            if (TextUtils.isEmpty(tmpStr) || tmpStr.lastIndexOf(".") <= 0) {
                textSize = 12;
            } else {
                // Keeps the part before the last '.', e.g. "14.0sp" gives 14. A value without '.'
                // uses the default of 12.
                textSize = Integer.parseInt(tmpStr.substring(0, tmpStr.lastIndexOf(".")));
            }
        }

        configure();

        // One empty line is added so the layout has a child before any text is set.
        addTextView();
    }

    private void configure() {
        setOrientation(LinearLayout.VERTICAL);
        // The container draws nothing itself, but dispatchDraw() still runs for its children,
        // which is where the rebuild is triggered.
        setWillNotDraw(true);
    }

    private void addTextView() {
        TextView textView = createTextView();
        addView(textView);
    }

    public void setChildGravity(int gravity) {
        this.childGravity = gravity;
    }

    private TextView createTextView() {
        TextView textView = new TextView(context);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The -10000 sentinel falls back to vertical centring.
        if (childGravity != -10000) {
            textView.setGravity(childGravity);
        } else {
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);

        return textView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The rebuild waits for drawing so availableWidth has been set by onSizeChanged(); the
        // flag is cleared afterwards so each setText() rebuilds only once.
        if (needsLayout) {
            layoutText();
            needsLayout = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lines are broken against the width inside the horizontal padding.
        availableWidth = w - getPaddingLeft() - getPaddingRight();
    }

    public void setText(String text) {
        // Null or empty text is ignored, so the view cannot be cleared this way. The comparison is
        // against the stored trimmed text, so " a" differs from "a" and still triggers a rebuild.
        if (!TextUtils.isEmpty(text) && !this.text.equals(text)) {
            this.text = text.trim();
            needsLayout = true;
            invalidate();
        }
    }

    // Splits the text into one single-line TextView per line that fits the available width
    private void layoutText() {
        removeAllViews();
        String lineText;
        int beforeIndex = 0;
        // A throwaway TextView gives a Paint with the same text size the visible lines use, so the
        // measurements match.
        Paint paint = createTextView().getPaint();
        // The loop stops when all text is used or a line measures zero characters, e.g. width 0
        // before onSizeChanged(), which keeps it from spinning forever.
        do {
            int afterIndex;
            TextView textView = createTextView();
            if (maxLines > 0) {
                // The last allowed line takes all the remaining text and its END ellipsis hides
                // the overflow. For example, with maxLines 2 the first line is broken by width and
                // the second gets the rest.
                if (getChildCount() == maxLines - 1) {
                    lineText = text.substring(beforeIndex);
                    beforeIndex = text.length();
                } else {
                    // breakText counts forward from beforeIndex and returns how many characters
                    // fit in availableWidth; that count advances beforeIndex.
                    afterIndex = paint.breakText(text, beforeIndex, text.length(), true, availableWidth, null);
                    lineText = text.substring(beforeIndex, beforeIndex + afterIndex);
                    beforeIndex = beforeIndex + afterIndex;
                }
            } else { //不限制行数
                afterIndex = paint.breakText(text, beforeIndex, text.length(), true, availableWidth, null);
                lineText = text.substring(beforeIndex, beforeIndex + afterIndex);
                beforeIndex = beforeIndex + afterIndex;
            }
            textView.setText(lineText);
            addView(textView);

        } while (beforeIndex < text.length() && lineText.length() != 0);
    }
}
