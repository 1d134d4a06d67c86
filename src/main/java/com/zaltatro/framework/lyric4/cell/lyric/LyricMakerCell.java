package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyric's contributors under the rows, one centred line each for the producer, the translator
 * and the transliterator that are named, each followed by the arrow icon when one is given. The
 * cell is at least the given height; lines are spaced by the text height times the line spacing.
 */
public class LyricMakerCell extends Cell {
    public static final int TYPE_PRODUCER = 0;
    public static final int TYPE_TRANSLATOR = 1;
    public static final int TYPE_TRANSLITER = 2;

    private final int mMinHeight;
    private final List<String> mLines = new ArrayList<String>();
    private final List<Integer> mTypes = new ArrayList<Integer>();
    private final int mIconRes;
    private Bitmap mIcon;
    private float mLineSpacing = 1.5F;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LyricMakerCell(Context context, int height, String lyricProducerName, String lyricTranslatorName,
                          String lyricTransliterName, AttachInfo attachInfo, int iconRes) {
        super(context, attachInfo);
        this.mMinHeight = height;
        this.mIconRes = iconRes;
        addLine("歌词制作：", lyricProducerName, TYPE_PRODUCER);
        addLine("翻译：", lyricTranslatorName, TYPE_TRANSLATOR);
        addLine("音译：", lyricTransliterName, TYPE_TRANSLITER);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void addLine(String label, String name, int type) {
        if (!TextUtils.isEmpty(name)) {
            mLines.add(label + name);
            mTypes.add(type);
        }
    }

    /**
     * Multiplies the text height to give the distance between two lines.
     */
    public void setLineSpacing(float lineSpacingMultiplier) {
        this.mLineSpacing = lineSpacingMultiplier;
    }

    private Paint getTextPaint() {
        mPaint.setColor(mAttachInfo.getFooterTextColor());
        mPaint.setTextSize(mAttachInfo.getFooterTextSize());
        mPaint.setAlpha(getAlphaValue());
        return mPaint;
    }

    private float getLineStep() {
        Paint.FontMetrics fontMetrics = getTextPaint().getFontMetrics();
        return (fontMetrics.bottom - fontMetrics.top) * mLineSpacing;
    }

    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        setMeasuredSize(widthSize, Math.max(mMinHeight, (int) Math.ceil(getLineStep() * mLines.size())));
    }

    private float getLinesTop() {
        return getCellRect().top + (getHeight() - getLineStep() * mLines.size()) / 2.0F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIcon == null && mIconRes != 0) {
            mIcon = BitmapFactory.decodeResource(mContext.getResources(), mIconRes);
        }
        Rect rect = getCellRect();
        Paint paint = getTextPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float step = getLineStep();
        float top = getLinesTop();
        for (int i = 0; i < mLines.size(); i++) {
            float lineTop = top + step * i + (step - (fontMetrics.bottom - fontMetrics.top)) / 2.0F;
            float baseline = lineTop - fontMetrics.top;
            canvas.drawText(mLines.get(i), rect.centerX(), baseline, paint);
            if (mIcon != null) {
                float left = rect.centerX() + paint.measureText(mLines.get(i)) / 2.0F;
                float iconTop = lineTop + ((fontMetrics.bottom - fontMetrics.top) - mIcon.getHeight()) / 2.0F;
                canvas.drawBitmap(mIcon, left, iconTop, paint);
            }
        }
    }

    /**
     * The type (TYPE_PRODUCER, TYPE_TRANSLATOR or TYPE_TRANSLITER) of the line at the point, in
     * content coordinates; -1 when the point is on no line.
     */
    public int calculateIndex(float x, float y) {
        float step = getLineStep();
        if (step <= 0) {
            return -1;
        }
        int line = (int) Math.floor((y - getLinesTop()) / step);
        if (line < 0 || line >= mLines.size()) {
            return -1;
        }
        return mTypes.get(line);
    }
}
