/*
 * Bottom-anchored dialog for choosing a sleep timer. Its rows come from a string array: row 0
 * turns the timer off, rows 1 to 4 map to fixed minute counts, and row 5 opens a custom duration
 * picker. Clicks and the timer-finished callback all go through applyTimer, which tells
 * SleepTimerManager to start or cancel and stores the selected row index there. The dialog
 * registers as a TimerListener on every show and unregisters on dismiss. On show it either
 * restores the highlighted row from the manager or, if the timer has finished, resets to the off
 * row.
 */
package com.dalvotix.client.play;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.DurationPickerDialog;
import com.dalvotix.client.setting.SleepTimerManager;
import com.dalvotix.client.util.ToolUtils;

public class TimingDialog extends Dialog implements SleepTimerManager.TimerListener {
    /**
     * Row labels loaded in onCreate; their count sets getItemCount, so the list must not be bound
     * before onCreate has run.
     */
    public String[] timings;
    private TextView timerText;
    private RecyclerView list;
    private TimingAdapter adapter;
    private DurationPickerDialog timePicker;
    /**
     * Index of the highlighted row, where 0 is the off row; it is stored in SleepTimerManager
     * through applyTimer and read back in show.
     */
    private int selectedIndex = 0;

    /**
     * Minutes for rows 1 to 4: the row at position p uses presetMinutes[p - 1], e.g. row 2 starts
     * a 30-minute timer.
     */
    private int[] presetMinutes = {15, 30, 60, 90};

    public TimingDialog(Context context) {
        super(context, R.style.dialogStyle2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timings = getContext().getResources().getStringArray(R.array.timing_list);
        setContentView(R.layout.dialog_timming);
        timerText = (TextView) findViewById(R.id.timming_key);
        list = (RecyclerView) findViewById(R.id.xlv);
        adapter = new TimingAdapter();
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The dialog spans the width returned by ToolUtils.getWidth and is only as tall as its
        // content, sitting at the bottom of the screen.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);
        dialogWindow.setAttributes(lp);
        // Matches the addListener call in show, so a dismissed dialog stops receiving timer
        // callbacks.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SleepTimerManager.getInstance().removeListener(TimingDialog.this);
            }
        });
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so timerText and adapter exist before
        // applyTimer and notifyDataSetChanged use them below.
        super.show();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Added on every show and removed on every dismiss, so each show/dismiss pair registers
        // and unregisters once.
        SleepTimerManager.getInstance().addListener(TimingDialog.this);
        // A finished timer resets the highlight to row 0 and cancels. Otherwise the stored index
        // is restored, falling back to 0 when the manager returns a negative value.
        if(SleepTimerManager.getInstance().isTimerFinished()){
            applyTimer(0, 0);
            selectedIndex = 0;
            adapter.notifyDataSetChanged();
        }else {
            selectedIndex = SleepTimerManager.getInstance().getSelectedMinutes()>-1?
                SleepTimerManager.getInstance().getSelectedMinutes():0;
            adapter.notifyDataSetChanged();
        }
    }

    private class TimingAdapter extends RecyclerView.Adapter<TimingViewHolder>{
        @Override
        public TimingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.timing_item,parent,false));
        }

        @Override
        public void onBindViewHolder(TimingViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return timings.length;
        }
    }

    private class TimingViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView arrow;
        public TimingViewHolder(View itemView) {
            super(itemView);
            // clickListener is an instance field whose initializer runs before this constructor
            // body, so it is already non-null here.
            itemView.setOnClickListener(clickListener);
            label = (TextView) itemView.findViewById(R.id.type);
            arrow = (ImageView) itemView.findViewById(R.id.arrow1);
        }

        /**
         * Only the row equal to selectedIndex shows the arrow and the c8 skin color; every other
         * row hides the arrow and uses t2.
         */
        public void bind(int position){
            label.setText(timings[position]);
            if (selectedIndex == position) {
                arrow.setVisibility(View.VISIBLE);
                label.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                arrow.setVisibility(View.GONE);
                label.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.d("","position 2:" + getAdapterPosition() );
                // A negative adapter position means the holder is no longer bound to a row, so the
                // click is ignored.
                if(getAdapterPosition() <0){
                    return;
                }
                    switch (getAdapterPosition()) {
                        case 0:
                            selectedIndex = getAdapterPosition();
                            adapter.notifyDataSetChanged();
                            applyTimer(0, selectedIndex);
                            break;
                        // For the custom row, the picker is created once and reused. Its callback
                        // marks the last row selected and converts the result to minutes, e.g. 1 h
                        // 20 min gives 1 * 60 + 20 = 80.
                        case 5:
                            if (timePicker == null) {
                                timePicker = new DurationPickerDialog(getContext());
                                timePicker.setOnDurationListener(new DurationPickerDialog.OnDurationSelectedListener() {
                                    @Override
                                    public void onDurationSet(int hour, int minute) {
                                        selectedIndex = timings.length - 1;
                                        adapter.notifyDataSetChanged();
                                        applyTimer(hour * 60 + minute, selectedIndex);
                                    }
                                });
                            }
                            timePicker.show();
                            break;
                        // Only positions 1 to 4 have an entry in presetMinutes.
                        default:
                            selectedIndex = getAdapterPosition();
                            KGLog.d("","position:" + getAdapterPosition() );

                            applyTimer(presetMinutes[getAdapterPosition() - 1],selectedIndex);//从1开始
                            adapter.notifyDataSetChanged();
                    }

            }
        };
    }

    /**
     * Notifies listeners, then stores the row index passed as selectedSecond in the manager.
     * Callers pass the duration in minutes: 0 shows the off text and cancels the timer, and any
     * other value starts a timer of that length.
     */
    private void applyTimer(long duration, int selectedSecond) {
        SleepTimerManager.getInstance().notifyListeners();
        SleepTimerManager.getInstance().setSelectedMinutes(selectedSecond);
        if (duration == 0) {
            timerText.setText("定时功能未开启");
            SleepTimerManager.getInstance().cancelTimer();
        } else {
            SleepTimerManager.getInstance().startTimer((int) duration, getContext());
        }
    }



    @Override
    public void cancelOffTimer() {
    }

    @Override
    public void postText(String text, int duringTime, int countRedu) {
        // Callbacks can arrive before onCreate has created the views, hence the null check.
        if(timerText != null){
            timerText.setText(String.format("", text));
        }
    }

    @Override
    public void finish() {
        // When the timer expires, the highlight returns to the off row and applyTimer cancels the
        // timer and shows the off text.
        selectedIndex = 0;
        adapter.notifyDataSetChanged();
        applyTimer(0, selectedIndex);
    }

    @Override
    public void asynNotify() {

    }
}
