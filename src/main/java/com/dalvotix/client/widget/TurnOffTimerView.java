/*
 * Builds a vertical picker for five shut-off durations: a thin line, a row of five equal-width
 * grey labels, and a seek bar below them whose label positions sit at progress 10, 30, 50, 70 and
 * 90. While the thumb moves, onProgressChanged clamps it to 10–90 and lifts the nearest label more
 * as the thumb gets closer. On release, onStopTrackingTouch snaps to a label, marks it black and
 * raised, and reports its minutes to the selected listener if one is set. Touches anywhere on the
 * view go to the seek bar, and setMinute and getMinute translate between minutes and those
 * progress positions.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class TurnOffTimerView extends LinearLayout implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Static, so all instances share one value, and each constructor sets it again through
	 * initDimensions; it is the lift given to the selected label.
	 */
	private static int selectedBottomMargin;
	private int topMargin;
	private int sideMargin;
	private int itemHeight;
	private int rowHeight;
	private String[] minuteLabels = {"15分钟", "30分钟", "45分钟", "60分钟", "90分钟"};
	private SeekBar seekBar;
	/**
	 * Filled by addMinuteLabels in the same order as minuteLabels, so index 0 to 4 is the label
	 * position that every highlight method uses.
	 */
	private TextView[] minuteTextViews;
	private Context context;
	/**
	 * Scratch reference that setMinuteTextViewOffset reuses for each label's params in turn.
	 */
	private LayoutParams minuteLayoutParams;
	private OnTurnOffTimeSelectedListener onTurnOffTimeSelectedListener;
	private OnTurnOffTimeChangedListener onTurnOffTimeChangedListener;
	public interface OnTurnOffTimeChangedListener{
		
	}
	public OnTurnOffTimeChangedListener getOnTurnOffTimeChangedListener() {
		return onTurnOffTimeChangedListener;
	}
	public void setOnTurnOffTimeChangedListener(
			OnTurnOffTimeChangedListener onTurnOffTimeChangedListener) {
		this.onTurnOffTimeChangedListener = onTurnOffTimeChangedListener;
	}
	public interface OnTurnOffTimeSelectedListener{
		void onTurnOffTimeSelected(int minute);
	}
	public OnTurnOffTimeSelectedListener getOnTurnOffTimeSelectedListener() {
		return onTurnOffTimeSelectedListener;
	}
	public void setOnTurnOffTimeSelectedListener(
			OnTurnOffTimeSelectedListener onTurnOffTimeSelectedListener) {
		this.onTurnOffTimeSelectedListener = onTurnOffTimeSelectedListener;
	}
	/**
	 * The vertical layout stacks children in the order they are added: underline, then label row,
	 * then seek bar. initDimensions must run first because the builders read its sizes.
	 */
	public TurnOffTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		initDimensions();
		addUnderline();
		addMinuteLabels();
		initSeekBar();
		setOnTouchListener(this);
	}
	private void initDimensions(){
		selectedBottomMargin = dp2px(context, 5);
		topMargin = dp2px(context, 5);
		sideMargin = dp2px(context, 10);
		itemHeight = dp2px(context, 20);
		rowHeight = dp2px(context, 30);
	}
	private void addUnderline() {
		final int height = getResources().getDimensionPixelSize(R.dimen.underline_height);
		LayoutParams llm = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		// Only a left margin is set, so the line starts sideMargin in and reaches the right edge.
		llm.setMargins(sideMargin, 0, 0, 0);
		llm.height = dp2px(getContext(), 1);
		View line = new View(context);
		line.setBackgroundColor(getResources().getColor(R.color.line));
		addView(line, llm);
	}

	private void addMinuteLabels() {
		LinearLayout minutesLayout = new LinearLayout(context);
		LayoutParams llp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
		// Negative side margins widen the label row by sideMargin past each edge of this layout.
		llp.setMargins(-sideMargin, topMargin, -sideMargin, 0);
		minutesLayout.setGravity(Gravity.CENTER_VERTICAL);
		minutesLayout.setOrientation(LinearLayout.HORIZONTAL);
		minuteTextViews = new TextView[5];
		for(int i = 0; i < 5; i++){
			minuteTextViews[i] = new TextView(context);
			// Width 0 with weight 1 splits the row into five equal columns.
			LayoutParams lp = new LayoutParams(0, itemHeight);
			lp.weight = 1;
			minuteTextViews[i].setGravity(Gravity.CENTER);
			minuteTextViews[i].setTextColor(Color.GRAY);
			minuteTextViews[i].setText(minuteLabels[i]);
			minuteTextViews[i].setTextSize(12);
			minutesLayout.addView(minuteTextViews[i], lp);
		}
		addView(minutesLayout, llp);
	}
	/**
	 * Returns {width, height} of the default display in pixels; "window" is the window service
	 * name.
	 */
	public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return new int[]{width, height};
    }
	private void initSeekBar() {
		seekBar = new SeekBar(context);
		int width = getScreenSize(context)[0];
		float f = 0.1f * width;
		// Example for a 1080px-wide screen: f = 108, and 108 - 64.4 truncates to 43, so width2 =
		// 86, width3 = 994 and offset = 63 before the density step.
		int width2 = (int)(f - 0.059633028f * width) * 2;
		int width3 = width - width2;
		int offset = (int)(0.06422018f * width3);
		LayoutParams llp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
		llp.setMargins(sideMargin, 0, sideMargin, 0);
		// Progress 10 is the 15-minute label position. It is set before the listener is attached,
		// so it fires no onProgressChanged.
		seekBar.setProgress(10);
		// A transparent progress drawable leaves only the background image and the thumb visible.
		seekBar.setProgressDrawable(new ColorDrawable(0));
		seekBar.setThumb(getResources().getDrawable(R.drawable.timer_off_seek_bar_thumb));
		// Example: at density 320 the 1080px case above gives a thumb offset of 63 + 40 = 103.
		int land = ToolUtils.getDpi(getContext());
        switch(land) {
            case 240:
                offset += 20;
                break;
            case 320:
                offset += 40;
                break;
            default:
                offset += 60;
        }
		seekBar.setThumbOffset(offset);
		
		seekBar.setBackgroundResource(R.drawable.timer_off_seek_bar_bg);
		addView(seekBar, llp);
		seekBar.setOnSeekBarChangeListener(this);
		// Marks the 15-minute label as selected to match the starting progress of 10.
		setMinuteTextViewOffset(15);
	}
	/**
	 * An offset of 0 returns without touching the label, so it keeps whatever margin and colour it
	 * already had.
	 */
	private void highlightLabel(TextView textView, int offset){
		if(offset == 0){
			return;
		}
		LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
		layoutParams.bottomMargin = offset;
		textView.setLayoutParams(layoutParams);
		textView.setTextColor(Color.BLACK);
	}
	private void unhighlightLabel(TextView textView) {
		LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
		layoutParams.bottomMargin = 0;
		textView.setLayoutParams(layoutParams);
		textView.setTextColor(Color.GRAY);
	}
	/**
	 * setProgress inside this listener calls it again with the clamped value, so the early returns
	 * leave the label work to that second call.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(progress < 10){
			seekBar.setProgress(10);
			return;
		}
		if(progress > 90){
			seekBar.setProgress(90);
			return;
		}
		
		// Example: progress 27 gives ones 5 and tens 2, so label 1 is lifted 2dp. Progress 33
		// gives ones 6 and tens 3, so label 1 is again lifted 5 - 3 = 2dp. The lift peaks at 5dp
		// exactly at 10, 30, 50, 70 and 90. Progress 15–24, 35–44, 55–64 and 75–84 match no case,
		// so minutePosition stays -1.
		int ones = progress / 5;
		int tens = progress % 5;
		int minutePosition = - 1;
		OnTurnOffTimeChangedListener onTurnOffTimeChangedListener = this.onTurnOffTimeChangedListener;
	
		// 滑块靠近某个刻度时，按距离抬高对应的文字
		switch(ones){
		case 2:
			highlightLabel(minuteTextViews[0], dp2px(context, 5 - tens));
			minutePosition = 0;
			break;
		case 5:
			highlightLabel(minuteTextViews[1], dp2px(context, tens));
			minutePosition = 1;
			break;
		case 6:
			highlightLabel(minuteTextViews[1], dp2px(context, 5 - tens));
			minutePosition = 1;
			break;
		case 9:
			highlightLabel(minuteTextViews[2], dp2px(context, tens));
			minutePosition = 2;
			break;
		case 10:
			highlightLabel(minuteTextViews[2], dp2px(context, 5 - tens));
			minutePosition = 2;
			break;
		case 13:
			highlightLabel(minuteTextViews[3], dp2px(context, tens));
			minutePosition = 3;
			break;
		case 14:
			highlightLabel(minuteTextViews[3], dp2px(context, 5 - tens));
			minutePosition = 3;
			break;
		case 17:
			highlightLabel(minuteTextViews[4], dp2px(context, tens));
			minutePosition = 4;
			break;
		case 18:
			highlightLabel(minuteTextViews[4], dp2px(context, 5 - tens));
			minutePosition = 4;
			break;
		}
		
		// Every label except the one just handled goes back to grey with no lift.
		for(int i = 0; i < minuteTextViews.length; i++){
			if(i != minutePosition){
				unhighlightLabel(minuteTextViews[i]);
			}
		}
	}
	/**
	 * Converts dp to pixels with the display density and truncates the fraction.
	 */
	public static int dp2px(Context ctx, int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		int ones = progress / 5;
		int tens = progress % 5;
		int minute = ones * 5;
		if(tens > 2){
			minute += 5;
		}
		// The ranges cover 0 to 100, and each one sets the minutes and snaps the thumb to that
		// label's position. Example: a release at 45 falls in 40–59, giving 45 minutes and
		// progress 50. That setProgress runs onProgressChanged, and setMinuteTextViewOffset then
		// sets the final lift.
		if(progress >= 0 && progress <= 15){
			minute = 15;
			seekBar.setProgress(10);
		}else if(progress > 15 && progress < 40){
			minute = 30;
			seekBar.setProgress(30);
		}else if(progress >= 40 && progress < 60 ){
			minute = 45;
			seekBar.setProgress(50);
		}else if(progress >= 60 && progress < 80){
			minute = 60;
			seekBar.setProgress(70);
		}else if(progress >= 80 && progress <= 100){
			minute = 90;
			seekBar.setProgress(90);
		}
		setMinuteTextViewOffset(minute);
		// The listener is optional; without one the thumb still snaps and the label is still
		// marked.
		if(onTurnOffTimeSelectedListener != null){
			onTurnOffTimeSelectedListener.onTurnOffTimeSelected(minute);
		}
	}

	/**
	 * Minutes other than the five label values leave position at -1, so every label is reset to
	 * grey.
	 */
	private void setMinuteTextViewOffset(int minute){
		int position = -1;
		switch (minute) {
		case 15:
			position = 0;
			break;
		case 30:
			position = 1;
			break;
		case 45:
			position = 2;
			break;
		case 60:
			position = 3;
			break;
		case 90:
			position = 4;
			break;
		}
		for(int i = 0; i < 5; i++){
			minuteLayoutParams = (LayoutParams) minuteTextViews[i].getLayoutParams();
			if(i == position){
				minuteLayoutParams.bottomMargin = selectedBottomMargin;
				minuteTextViews[position].setLayoutParams(minuteLayoutParams);
				minuteTextViews[position].setTextColor(Color.BLACK);
			}else {
				minuteLayoutParams.bottomMargin = 0;
				minuteTextViews[i].setLayoutParams(minuteLayoutParams);
				minuteTextViews[i].setTextColor(Color.GRAY);
			}
		}
	}
	/**
	 * Maps 15, 45 and 60 minutes to progress 10, 50 and 70. Any other value, including 30 and 90,
	 * is used as the progress unchanged. The seek bar is left alone when it is null.
	 */
	public void setMinute(int minute){
		if(seekBar != null){
			//0 => 0
			//15 => 10
			//30 => 30
			//45 => 50
			//60 => 70
			//90 => 90
			if(minute == 15){
				minute = 10;
			}else if (minute == 45) {
				minute = 50;
			}else if (minute == 60) {
				minute = 70;
			}
			seekBar.setProgress(minute);
		}
		switch (minute) {
		case 10:
			selectMinuteLabel(0);
			break;
		case 30:
			selectMinuteLabel(1);
			break;
		case 45:
			selectMinuteLabel(2);
			break;
		case 60:
			selectMinuteLabel(3);
			break;
		case 90:
			selectMinuteLabel(4);
			break;
		}
	}
	/**
	 * Sets the lift directly on each label's existing LayoutParams object and sets its colour;
	 * only the label at index is marked as selected.
	 */
	private void selectMinuteLabel(int index){
		for(int i = 0; i < 5; i++){
			if(i == index){
				((LayoutParams)minuteTextViews[i].getLayoutParams()).bottomMargin = selectedBottomMargin;
				minuteTextViews[i].setTextColor(Color.BLACK);
			}else {
				((LayoutParams)minuteTextViews[i].getLayoutParams()).bottomMargin = 0;
				minuteTextViews[i].setTextColor(Color.GRAY);
			}
		}
	}
	/**
	 * Progress 10, 50 and 70 are translated back to 15, 45 and 60. Any other progress is returned
	 * as it is, and 0 is returned when there is no seek bar.
	 */
	public int getMinute(){
		if(seekBar != null){
			int progress = seekBar.getProgress();
			if(progress == 10){
				progress = 15;
			}else if(progress == 50){
				progress = 45;
			}else if(progress == 70){
				progress = 60;
			}
			return progress;
		}
		return 0;
	}
	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		// Each touch on this view is handed to the seek bar and consumed, so dragging anywhere in
		// the view moves the thumb.
		seekBar.dispatchTouchEvent(evt);
		return true;
	}
	/**
	 * Reports horizontal scrolling as possible in both directions, so a parent that checks this
	 * can leave horizontal drags to this view.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return true;
	}
}
