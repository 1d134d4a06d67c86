package com.dalvotix.client.dialog;

import android.content.Context;
import android.widget.TimePicker;

import com.dalvotix.client.util.ToolUtils;

import java.util.Calendar;

/**
 * Picks an hour and minute of a day. With a limit set, a time earlier than now plus the given
 * gap on the given day is refused with a toast and not passed on.
 */
public class HourMinutePickerDialog extends android.app.TimePickerDialog {

    public interface OnHourMinuteSetListener {
        void onHourMinuteSet(int hour, int minute);
    }

    private OnHourMinuteSetListener listener;
    private boolean limited;
    private long day;
    private long minGap;

    public HourMinutePickerDialog(Context context) {
        this(context, new Relay());
    }

    private HourMinutePickerDialog(Context context, Relay relay) {
        super(context, relay, 0, 0, true);
        relay.dialog = this;
        reset();
    }

    public void setListener(OnHourMinuteSetListener listener) {
        this.listener = listener;
    }

    /** day: the time in ms at which the day starts; minGap: how far from now, in ms, the earliest time lies. */
    public void setLimit(boolean limit, long day, long minGap) {
        this.limited = limit;
        this.day = day;
        this.minGap = minGap;
    }

    /** Shows the hour and minute of the calendar. */
    public void setCalendar(Calendar calendar) {
        updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /** Shows the current hour and minute. */
    public void reset() {
        setCalendar(Calendar.getInstance());
    }

    private void deliver(int hour, int minute) {
        if (limited && day + (hour * 60 + minute) * 60000L < System.currentTimeMillis() + minGap) {
            ToolUtils.showToast(getContext(), "请选择一个以后的时间");
            return;
        }
        if (listener != null) {
            listener.onHourMinuteSet(hour, minute);
        }
    }

    private static class Relay implements OnTimeSetListener {
        HourMinutePickerDialog dialog;

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (dialog != null) {
                dialog.deliver(hourOfDay, minute);
            }
        }
    }
}
