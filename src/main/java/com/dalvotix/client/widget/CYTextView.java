/*
 * TextView that measures and draws its own text with a separate Paint, wrapping lines by character
 * width. The constructor reads size, colour, line spacing and typeface from styled attributes and
 * sets a static textWidth from the screen width minus fixed margins. measureHeight runs
 * updateTextHeight to count wrapped lines, onMeasure sets the size and installs RelativeLayout
 * margins, and onDraw splits the text again by the same rules and draws each line. textWidth and
 * textHeight are static, so every instance shares and overwrites them.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;

import java.util.Vector;

public class CYTextView extends TextView {

    /**
     * Shared by all instances: textWidth is the wrap limit in pixels from the most recent
     * constructor, textHeight the height from the latest measure or draw.
     */
    public static int textWidth = 0;
    public static int textHeight = 0;
    private Paint paint = null;
    private String text = "";
    private float lineSpacing = 0;
    private int marginLeft,marginRight,marginBottom;

    public CYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.CYTextView);

        int screenWidth = dm.widthPixels;
        // Fixed 29-pixel margins; textWidth subtracts the left and right ones from the screen
        // width, e.g. 1080 - 29 - 29 = 1022.
        marginLeft = marginRight = marginBottom = 29;
        // Attributes are read by raw index, so they depend on the order of the CYTextView
        // styleable; defaults are 34 px text, white, 15 px line spacing and typeface 0.
        float fontSize = ta.getDimension(2, 34);
        int fontColor = ta.getColor(1, getResources().getColor(R.color.white));
        float lineSpacing = ta.getDimension(0, 15);
        int typeface_style = ta.getColor(4, 0);
        ta.recycle();

        textWidth = (screenWidth-marginLeft-marginRight);
        this.lineSpacing = lineSpacing;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(fontColor);
        paint.setTextSize(fontSize);
        // Values 0 to 3 pick default, sans serif, serif and monospace; any other value falls back
        // to default.
        switch (typeface_style) {
            case 0:
                paint.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                paint.setTypeface(Typeface.SANS_SERIF);
                break;
            case 2:
                paint.setTypeface(Typeface.SERIF);
                break;
            case 3:
                paint.setTypeface(Typeface.MONOSPACE);
                break;
            default:
                paint.setTypeface(Typeface.DEFAULT);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Copies getText() into the private text field and draws it on top of whatever super drew.
        Vector<String> vText = new Vector<String>();
        int width = 0;// 累计一行的字符宽度
        int start = 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Row height is the font span from top to descent rounded up, plus line spacing, e.g. top
        // -32.4 and descent 8.2 give 41 + 15 = 56.
        int textRowHeight = (int) Math.ceil(fm.descent - fm.top) + (int) lineSpacing;
        int lineCount = 0;
        text = getText().toString();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each char is measured alone and its width rounded up before it is added, so a line's
            // total can exceed the measured width of the same string as a whole.
            float[] tArr = new float[1];
            String str = String.valueOf(c);
            paint.getTextWidths(str, tArr);
            // A newline ends the current line without being part of it, so two newlines in a row
            // give an empty line.
            if (c =='\n') {
                lineCount += 1;
                vText.addElement(text.substring(start, i));
                start = i + 1;
                width = 0;
                continue;
            } else {
                width += (int) Math.ceil(tArr[0]);
                if (width <= textWidth) {
                    // The last character closes the final line only when it fits; if it overflows,
                    // the break branch steps back and the loop sees it again to close the line.
                    if (i == text.length() - 1) {
                        lineCount += 1;
                        vText.addElement(text.substring(start, text.length()));
                    }
                    continue;
                }else {
                    // line is full: break before this character and measure it again on the next line
                    lineCount += 1;
                    vText.addElement(text.substring(start, i));
                    start = i;
                    width = 0;
                    i--;
                }
            }
        }
        // The same 2-pixel pad and line rules as updateTextHeight keep the drawn height equal to
        // the measured one.
        textHeight = lineCount * textRowHeight +  2;
        int t = 0;
        for (int m = 0; m < lineCount; m++) {
            String text = (String)vText.elementAt(m);
            // Lines start at x = 2 with the first baseline at y = 30 and each next one a row
            // lower, e.g. 30, 86 and 142 for a 56-pixel row.
            canvas.drawText(text, 2, (t * textRowHeight + 30 ), paint);
            t += 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are computed here and the setMeasuredDimension after super.onMeasure wins, so
        // the base TextView's own measurement is discarded.
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Inside a RelativeLayout, a measure pass replaces the layout params with RelativeLayout
        // params when they differ, so the margins take effect only inside a RelativeLayout.
        if (getParent() instanceof RelativeLayout && !hasLayoutParams(width, height)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = marginLeft;
            layoutParams.rightMargin = marginRight;
            layoutParams.bottomMargin = marginBottom;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * True only when the current params are RelativeLayout params already holding this width,
     * height and the three margins; any other params type counts as a mismatch.
     */
    private boolean hasLayoutParams(int width, int height) {
        ViewGroup.LayoutParams current = getLayoutParams();
        if (!(current instanceof RelativeLayout.LayoutParams)) {
            return false;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) current;
        return params.width == width && params.height == height
                && params.leftMargin == marginLeft && params.rightMargin == marginRight
                && params.bottomMargin == marginBottom;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        updateTextHeight();
        int result = textHeight;
        // AT_MOST takes the whole offered height instead of the text height, while EXACTLY and
        // UNSPECIFIED both use the text height.
        if (specMode==MeasureSpec.AT_MOST){
            result = specSize;
        }
        return result;
    }

    private void updateTextHeight() {
        textHeight = 0;
        int width = 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        int h = (int) Math.ceil(fm.descent - fm.top) + (int) lineSpacing;
        int raw = 0;
        text = getText().toString();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            float[] tArr = new float[1];
            String str = String.valueOf(c);
            paint.getTextWidths(str, tArr);
            if ((c) == '\n') {
                raw += 1;
                width = 0;
                continue;
            } else {
                width += (int) Math.ceil(tArr[0]);
                if (width <= textWidth) {
                    if (i == text.length() - 1) {
                        raw += 1;
                    }
                    continue;
                } else {
                    raw += 1;
                    width = 0;
                    i--;
                }
            }
            width = 0;
        }
        // Three wrapped rows at a 56-pixel row height give 3 * 56 + 2 = 170; empty text gives 2.
        textHeight = (raw) * h + 2;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // An UNSPECIFIED spec falls back to 500 pixels, while AT_MOST and EXACTLY use the offered
        // size whole, whatever the text.
        int result = 500;
        if (specMode==MeasureSpec.AT_MOST){
            result = specSize;
        }else if (specMode==MeasureSpec.EXACTLY){
            result = specSize;
        }
        return result;
    }

}
