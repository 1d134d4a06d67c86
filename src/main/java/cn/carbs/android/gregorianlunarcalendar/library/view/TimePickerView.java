/*
 * A three-wheel time picker, with wheels for the hour within a half day (0–11), the minute (0–59)
 * and the half day (0 or 1), inflated from view_time_picker. Constructors that receive XML
 * attributes call readAttributes first and then initView, so the stored colours are in place
 * before initView applies them to the new wheels. getHour joins the hour and half-day wheels into
 * a 0–23 hour, and setConfigs splits a Calendar's hour the reverse way.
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

import java.util.Calendar;

/**
 * 时间选择器
 */

public class TimePickerView extends LinearLayout implements NumberPickerView.OnValueChangeListener {

    /**
     * Holds the hour within a half day. The half-day wheel supplies the 12-hour offset.
     */
    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;
    /**
     * Value 0 means before noon and 1 means after. Both getHour and setConfigs depend on this
     * encoding.
     */
    private NumberPickerView halfDayPicker;

    //配色
    private int gregorianThemeColor = 0xff3388FF;
    private int lunarThemeColor = 0xffEE5544;
    private int normalTextColor = 0xff555555;
    /**
     * The default has zero alpha, so dividers are invisible unless tpv_DividerColor is set.
     */
    private int dividerColor = 0x00000000;

    private boolean scrollAnimation = true;

    //最小值和最大值
    private int hourMinValue = 0;
    private int hourMaxValue = 11;
    private int minuteMinValue = 0;
    private int minuteMaxValue = 59;
    private int halfDayMinValue = 0;
    private int halfDayMaxValue = 1;


    /**
     * This constructor skips readAttributes, so the field initialisers are the colours that get
     * applied.
     */
    public TimePickerView(Context context) {
        super(context);
        initView(context);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(HORIZONTAL);
        // Inflating with this view as root attaches the layout's children to it. The findViewById
        // calls then search those children.
        View layout = inflate(context, R.layout.view_time_picker, this);
        hourPicker = (NumberPickerView) layout.findViewById(R.id.picker_hour);
        minutePicker = (NumberPickerView) layout.findViewById(R.id.picker_minute);
        halfDayPicker = (NumberPickerView) layout.findViewById(R.id.picker_half_day);

        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
        halfDayPicker.setOnValueChangedListener(this);

        // Runs after the wheels exist. It uses the gregorian theme colour, which readAttributes
        // has already filled in.
        setThemeColor(gregorianThemeColor);
        setNormalColor(normalTextColor);
        setDividerColor(dividerColor);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray must be released by the recycle call once the loop ends.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimePickerView);
            int n = ta.getIndexCount();
            // Only attributes present in the XML are visited, so any attribute left out keeps its
            // field initialiser.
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
            ta.recycle();
        }
    }

    /**
     * Converts to 24-hour time. For example, hour wheel 3 with half day 1 gives 15, hour 0 with
     * half day 0 gives 0 (midnight), and hour 0 with half day 1 gives 12 (noon).
     */
    public int getHour() {
        if (halfDayPicker.getValue() == 0) {
            return hourPicker.getValue();
        } else {
            return 12 + hourPicker.getValue();
        }
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    /**
     * Registered on all three wheels. Values are read on demand through getHour and getMinute
     * instead.
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        //这个地方可以不用做点啥
    }

    /**
     * 设置部分相关属性
     */
    private void setConfigs(Calendar calendar) {
        //h表示上下午
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // For 15:40, hour 15 is at least 12, so h becomes 1.
        int h = 0;
        if (hour < 12) {
            h = 0;
        } else {
            h = 1;
        }
        // Maps HOUR_OF_DAY (0–23) onto the 0–11 wheel, so 15 becomes 3 and 12 becomes 0. getHour
        // then restores 3 with half day 1 to 15.
        hour = hour % 12;

        // Ranges are reapplied on every call before each value is set.
        setPickerValue(hourPicker, 0, 11, hour);
        setPickerValue(minutePicker, 0, 59, minute);
        setPickerValue(halfDayPicker, 0, 1, h);
    }

    public void setTimeBeforeGone(Long mTime) {
    }

    /**
     * The bounds are set before the value, so the value is applied against the new range rather
     * than the old one.
     */
    private void setPickerValue(NumberPickerView picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    /**
     * 设置分割线颜色
     */
    public void setDividerColor(int color) {
        // All three wheels share one divider colour.
        minutePicker.setDividerColor(color);
        hourPicker.setDividerColor(color);
        halfDayPicker.setDividerColor(color);
    }

    /**
     * 设置主题颜色
     */
    public void setThemeColor(int color) {
        // Selected text and hint text both take the theme colour on every wheel.
        hourPicker.setSelectedTextColor(color);
        hourPicker.setHintTextColor(color);

        minutePicker.setSelectedTextColor(color);
        minutePicker.setHintTextColor(color);

        halfDayPicker.setSelectedTextColor(color);
        halfDayPicker.setHintTextColor(color);
    }

    /**
     * 设置从未选中字体颜色
     */
    public void setNormalColor(int color) {
        // Sets the colour of the unselected entries on all three wheels.
        hourPicker.setNormalTextColor(color);
        minutePicker.setNormalTextColor(color);
        halfDayPicker.setNormalTextColor(color);
    }
}
