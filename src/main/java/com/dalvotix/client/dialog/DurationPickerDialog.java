/*
 * Shows a centered dialog with a TimerPickerView for choosing a duration in hours and minutes.
 * setDuration can be called before or after the dialog is created: it stores the values and also
 * applies them once the picker exists. onCreate applies the stored values, or resets the picker
 * when both are zero. Confirming with a zero duration shows a toast and keeps the dialog open.
 * Otherwise the hour and minute go to the listener and the dialog is cancelled.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.carbs.android.gregorianlunarcalendar.library.view.TimerPickerView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class DurationPickerDialog extends Dialog {

    private TimerPickerView timePicker;
    private TextView titleText;
    /**
     * Holds the last values passed to setDuration, so onCreate can apply them to the picker.
     */
    private int initialHour;
    int initialMinute;
    private OnDurationSelectedListener listener;

    public DurationPickerDialog(Context context) {
        super(context, R.style.dialogStyle2);
    }

    public void setOnDurationListener(OnDurationSelectedListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tm);
        initWindow();

        timePicker = (TimerPickerView) findViewById(R.id.timepicker_view);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("选择时长");
        findViewById(R.id.button_get_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A duration of 0 h 0 min is rejected with a toast. 0 h 5 min is accepted.
                if (timePicker.getHour() <= 0 && timePicker.getMinute() <= 0) {
                    ToolUtils.showToast(getContext(), "请选择一个时间吧");
                    return;
                }
                if (listener != null) {
                    listener.onDurationSet(timePicker.getHour(), timePicker.getMinute());
                }
                cancel();
            }
        });

        // Stored initial values are applied unless both are zero. Otherwise reset() runs.
        if (initialHour == 0 && initialMinute == 0) {
            reset();
        } else if (timePicker != null) {
            timePicker.setTime(initialHour, initialMinute);
        }
    }

    /** The duration the picker shows: at once if it is open, else when it opens. */
    public void setDuration(int hour, int minute) {
        initialHour = hour;
        initialMinute = minute;
        if (timePicker != null) {
            timePicker.setTime(hour, minute);
        }
    }

    /**
     * Does nothing before onCreate, because the picker does not exist yet.
     */
    public void reset() {
        if (timePicker != null) {
            timePicker.resetToDefault();
        }
    }

    private void initWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        // The width is 90% of the screen, capped at 480 dp. For example, a 1080 px screen at
        // density 3 gives 972 px, which is below the 1440 px cap. A 2560 px screen at density 2 is
        // capped to 960 px.
        lp.width = (int) (getScreenWidth(getContext()) * 0.9);

        if (lp.width > dpToPx(getContext(), 480)) {
            lp.width = dpToPx(getContext(), 480);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of cutting off the
        // fraction. For example, 1.7 px plus 0.5 is 2.2, which becomes 2 instead of 1.
        return (int) (dp * scale + 0.5f);
    }

    public interface OnDurationSelectedListener {

        void onDurationSet(int hour, int minute);
    }
}
