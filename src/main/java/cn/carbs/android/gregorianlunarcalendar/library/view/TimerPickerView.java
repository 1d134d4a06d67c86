/*
 * A two-wheel picker for a 0–23 hour and a 0–59 minute, inflated from view_timer_picker, with no
 * half-day wheel. It reads the same tpv_ attributes as the three-wheel picker and stores the
 * colours, but initView applies none of them. The colours reach the wheels through setColors,
 * which resetToDefault and setTime call before setHourMinute sets the ranges and values. getHour
 * and getMinute return the wheel values unchanged.
 */
package cn.carbs.android.gregorianlunarcalendar.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.carbs.android.gregorianlunarcalendar.library.R;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;

/**
 * 小时和分钟选择器
 * <p>
 * 有配色，无动画
 */

public class TimerPickerView extends LinearLayout implements NumberPickerView.OnValueChangeListener {

    /**
     * Holds the full 24-hour value. setHourMinute gives it the range 0–23.
     */
    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;

    //配色
    private int gregorianThemeColor = 0xff3388FF;
    private int lunarThemeColor = 0xffEE5544;
    private int normalTextColor = 0xff555555;
    /**
     * The zero-alpha default leaves dividers invisible unless an attribute overrides it.
     */
    private int dividerColor = 0x00000000;

    private boolean scrollAnimation = true;

    //最小值和最大值
    private int hourMinValue = 0;
    private int hourMaxValue = 11;
    private int minuteMinValue = 0;
    private int minuteMaxValue = 59;
    private int extraMinValue = 0;
    private int extraMaxValue = 1;


    /**
     * The field default colours reach the wheels only when resetToDefault, setTime or a colour
     * setter is called.
     */
    public TimerPickerView(Context context) {
        super(context);
        initView(context);
    }

    public TimerPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public TimerPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(HORIZONTAL);
        // Attaches the layout's children to this view, and the lookups below then search them.
        View layout = inflate(context, R.layout.view_timer_picker, this);
        hourPicker = (NumberPickerView) layout.findViewById(R.id.picker_hour);
        minutePicker = (NumberPickerView) layout.findViewById(R.id.picker_minute);

        // The listener does nothing; values are read through the getters.
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Uses the TimePickerView styleable, so both pickers accept the same tpv_ attributes.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimePickerView);
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int index = ta.getIndex(i);
                if (index == R.styleable.TimePickerView_tpv_ScrollAnimation) {
                    scrollAnimation = ta.getBoolean(index, true);
                } else if (index == R.styleable.TimePickerView_tpv_GregorianThemeColor) {
                    gregorianThemeColor = ta.getColor(index, 0xff3388FF);
                }
                if (index == R.styleable.TimePickerView_tpv_LunarThemeColor) {
                    lunarThemeColor = ta.getColor(index, 0xffEE5544);
                }
                if (index == R.styleable.TimePickerView_tpv_NormalTextColor) {
                    normalTextColor = ta.getColor(index, 0xff555555);
                }
                if (index == R.styleable.TimePickerView_tpv_DividerColor) {
                    dividerColor = ta.getColor(index, 0x00000000);
                }
            }
            // Releases the TypedArray after all indices have been read.
            ta.recycle();
        }
    }

    /**
     * No half-day conversion is needed, because the wheel already holds 0–23.
     */
    public int getHour() {
        return this.hourPicker.getValue();
    }

    public int getMinute() {
        return this.minutePicker.getValue();
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        //这个地方可以不用做点啥
    }

    /**
     * Reapplies the stored colours and then shows 02:00.
     */
    public void resetToDefault() {
        setColors(gregorianThemeColor, normalTextColor, dividerColor);
        setHourMinute(2, 0);
    }

    /**
     * Expects a 24-hour hour such as 14 for 2 pm and a minute in 0–59, which are the ranges given
     * to the wheels.
     */
    public void setTime(int hour, int minute) {
        setColors(gregorianThemeColor, normalTextColor, dividerColor);
        setHourMinute(hour, minute);
    }

    private void setHourMinute(int hour, int minute) {
        // Resetting the bounds on each call keeps the ranges at 0–23 and 0–59 whatever they were
        // before.
        setPickerValue(hourPicker, 0, 23, hour);
        setPickerValue(minutePicker, 0, 59, minute);
    }

    public void setTimeBeforeGone(Long mTime) {
    }

    /**
     * The bounds go in before the value so the value is applied within the new range.
     */
    private void setPickerValue(NumberPickerView picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    /**
     * 设置颜色
     */
    public void setColors(int themeColor, int normalColor, int dividerColor) {
        setThemeColor(themeColor);
        setNormalColor(normalColor);
        minutePicker.setDividerColor(dividerColor);
        hourPicker.setDividerColor(dividerColor);
    }

    /**
     * 设置主题颜色
     */
    public void setThemeColor(int color) {
        // Selected text and hint text share the theme colour.
        hourPicker.setSelectedTextColor(color);
        hourPicker.setHintTextColor(color);

        minutePicker.setSelectedTextColor(color);
        minutePicker.setHintTextColor(color);
    }

    /**
     * 设置从未选中字体颜色
     */
    public void setNormalColor(int color) {
        // Sets the colour of unselected entries on both wheels.
        hourPicker.setNormalTextColor(color);
        minutePicker.setNormalTextColor(color);
    }
}
