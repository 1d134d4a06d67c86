/*
 * Provides two pickers. The dialog itself shows an hour and minute picker in a centred window
 * built in onCreate. When the user confirms a non-zero duration, the picker passes the hour and
 * minute to TimeSelectListener and cancels the dialog. Separately, open() launches the platform
 * date picker using the day and limit set earlier, and reports the start of the picked day in
 * milliseconds to OnTimeSetListener. Views exist only after the first show, so methods that touch
 * the time picker check it for null.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import cn.carbs.android.gregorianlunarcalendar.library.view.TimerPickerView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class TimePickerDialog extends Dialog {

    private TimeSelectListener listener;
    private TimerPickerView timePicker;
    private TextView titleView;

    /**
     * No views are built here; the content is created in onCreate when the dialog is first shown.
     */
    public TimePickerDialog(Context context) {
        super(context, R.style.dialogStyle2);
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tm);
        configureWindow();
        timePicker = (TimerPickerView) findViewById(R.id.timepicker_view);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("选择时长");
        findViewById(R.id.button_get_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects only a duration where both hour and minute are zero or less, and the
                // dialog stays open; for example 0h 0m shows a toast, while 0h 15m is accepted.
                if(timePicker.getHour()<=0&&timePicker.getMinute()<=0){
                    ToolUtils.showToast(getContext(),"请选择一个时间吧");
                }else{
                    if (listener != null) {
                        TimePickerDialog.this.listener.onTimeSelected(timePicker.getHour(), timePicker.getMinute());
                    }
                    // cancel() fires any cancel listener as well as dismissing the dialog.
                    TimePickerDialog.this.cancel();
                }
            }
        });
        // The saved time is restored only when both values are non-zero; for example 2h 0m falls
        // through to resetPicker.
        if(hour!=0&&minute!=0){
            if (timePicker != null) {
                timePicker.setTime(hour, minute);
            }
        }else{
            resetPicker();
        }
    }

    /**
     * Both values start at 0, which makes onCreate reset the picker.
     */
    private int hour;
    int minute;

    /**
     * Does nothing before the first show, because the picker does not exist until then.
     */
    public void resetPicker() {
        if (timePicker != null) {
            timePicker.resetToDefault();
        }
    }

    /**
     * Clearing the decor padding makes the width below the real window width. The width is 90% of
     * the screen, capped at 480dp. For example, a 1080 px screen at density 3 gives 972 px, under
     * the 1440 px cap, while a 1600 px screen at density 1 is capped to 480 px.
     */
    private void configureWindow() {
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (0.9 * getScreenWidth(getContext()));
        if (lp.width > dpToPx(getContext(), 480)) {
            lp.width = dpToPx(getContext(), 480);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * Returns the display width in raw pixels.
     */
    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display D = wm.getDefaultDisplay();
        return D.getWidth();
    }

    /**
     * Adding 0.5 rounds to the nearest pixel; for example 480dp at density 2.75 is 1320.5, which
     * becomes 1320.
     */
    private int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /** Told the day picked through open(), as the time in ms at which that day starts. */
    public interface OnTimeSetListener {
        void onTimeSet(long time);
    }

    /**
     * These settings drive only open() and are independent of the hour and minute picker.
     */
    private OnTimeSetListener timeSetListener;
    private boolean dayLimited;
    private int minDays;
    /**
     * Null means open() starts on today.
     */
    private Calendar day;

    /**
     * An overload separate from the TimeSelectListener setter, so both listeners can be set at
     * once.
     */
    public void setListener(OnTimeSetListener listener) {
        this.timeSetListener = listener;
    }

    /** With limit on, open() offers no day before today plus minDays. */
    public void setLimit(boolean limit, int minDays) {
        this.dayLimited = limit;
        this.minDays = minDays;
    }

    /** The day open() shows first. */
    public void setCalendar(Calendar calendar) {
        this.day = calendar;
    }

    /** Forgets the day set, so open() shows today, and resets the hour and minute picker. */
    public void reset() {
        day = null;
        resetPicker();
    }

    /** Opens the day picker; the picked day goes to the OnTimeSetListener. */
    public void open() {
        // The stored Calendar is read when open() runs, so later changes made to it by the caller
        // show up.
        Calendar shown = day != null ? day : Calendar.getInstance();
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getContext(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // clear() zeroes every field, so the millis are midnight of the picked day
                        // in the default time zone; the month is zero-based, as the picker reports
                        // it.
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(year, month, dayOfMonth);
                        if (timeSetListener != null) {
                            timeSetListener.onTimeSet(picked.getTimeInMillis());
                        }
                    }
                }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (dayLimited) {
            // min keeps the current time of day; for example minDays 2 on the 10th makes the 12th
            // the earliest day offered.
            Calendar min = Calendar.getInstance();
            min.add(Calendar.DAY_OF_MONTH, minDays);
            dialog.getDatePicker().setMinDate(min.getTimeInMillis() - 1000);
        }
        // Shows a separate dialog, whether or not this one is showing.
        dialog.show();
    }

    public interface TimeSelectListener {
        void onTimeSelected(int hour, int minute);
    }
}
