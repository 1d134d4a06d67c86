// Stand-in for NumberPickerView (cn.carbswang.android.numberpickerview, not served by Maven Central): only the members this project calls.
package cn.carbswang.android.numberpickerview.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * A wheel of the whole numbers from the minimum to the maximum value: five rows shown, the middle
 * one is the value. Drag or fling to turn it; the listener is told each change of value.
 */
public class NumberPickerView extends View {
    private static final int ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedTextColor = 0xFF3388FF;
    private int normalTextColor = 0xFF555555;
    private int hintTextColor = 0xFF555555;
    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    /** Wheel position in rows from minValue: 3.0 shows minValue + 3 in the middle. */
    private float position;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator settle;
    private OnValueChangeListener listener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        setValueInternal(value, false);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(maxValue, minValue);
        setValueInternal(value, false);
    }

    /**
     * In this stub, a value outside the range is moved to the nearest bound by setValueInternal.
     * NumberPickerView's setValue instead throws IllegalArgumentException for a value below the
     * minimum or above the maximum.
     */
    public void setValue(int value) {
        setValueInternal(value, false);
    }

    public int getValue() {
        return value;
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /** Colour of the hint text; this stand-in draws no hint text. */
    public void setHintTextColor(int color) {
        hintTextColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    private void setValueInternal(int newValue, boolean fromUser) {
        newValue = Math.max(minValue, Math.min(newValue, maxValue));
        int old = value;
        value = newValue;
        if (!fromUser) {
            if (settle != null) {
                settle.cancel();
            }
            position = value - minValue;
        }
        invalidate();
        if (fromUser && old != newValue && listener != null) {
            listener.onValueChange(this, old, newValue);
        }
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (textPaint.measureText("0000") + getPaddingLeft() + getPaddingRight());
        int height = (int) (rowHeight() * ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int count = maxValue - minValue + 1;
        int chosen = Math.round(position);
        for (int i = Math.max(0, chosen - ROWS / 2 - 1); i <= Math.min(count - 1, chosen + ROWS / 2 + 1); i++) {
            float y = centerY + (i - position) * rowHeight;
            textPaint.setColor(i == chosen ? selectedTextColor : normalTextColor);
            canvas.drawText(String.valueOf(minValue + i), centerX, y + baseline, textPaint);
        }
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int count = maxValue - minValue + 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settle != null) {
                    settle.cancel();
                }
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                position -= (event.getY() - lastY) / rowHeight();
                position = Math.max(-0.5f, Math.min(position, count - 0.5f));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                float target = Math.round(position - velocity * 0.15f / rowHeight());
                settleTo(Math.max(0, Math.min(target, count - 1)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settleTo(final float target) {
        settle = ValueAnimator.ofFloat(position, target);
        settle.setDuration(250);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
                if (animation.getAnimatedFraction() >= 1f) {
                    setValueInternal(minValue + Math.round(target), true);
                }
            }
        });
        settle.start();
    }

    /** Told each change of value made on the wheel. */
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
