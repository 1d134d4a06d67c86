/*
 * Vertical layout wrapping an inflated PlaySeekBar and ProgressBar that share one max and one
 * progress. It listens to the seek bar, mirrors every progress change onto the progress bar and
 * forwards the callbacks to its own optional listener; reads come from the progress bar.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.dalvotix.client.R;

public class PlayTextLayout extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    PlaySeekBar seekBar;
    ProgressBar progressBar;
    SeekBar.OnSeekBarChangeListener changeListener;

    public PlayTextLayout(Context context) {
        super(context);
        initView(context);
    }

    public PlayTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        changeListener = l;
    }

    private void initView(Context context) {
        // play_text_item must hold these two ids with these view types, or the casts or the
        // listener call fail.
        View itemView = inflate(context, R.layout.play_text_item, null);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        seekBar = (PlaySeekBar) itemView.findViewById(R.id.play_starter_seekbar);
        // Goes through PlaySeekBar's override, which keeps this as its forwarded listener.
        seekBar.setOnSeekBarChangeListener(this);
        setOrientation(VERTICAL);
        // Both bars start with max 100, so a percentage maps directly to progress.
        setMax(100);
        addView(itemView);
    }

    public void setProgress(float percentage) {
        // The float is truncated: 42.9 becomes 42.
        progressBar.setProgress((int) percentage);
        seekBar.setProgress((int) percentage);
    }

    public int getProgress(){
        return progressBar.getProgress();
    }

    public void setMax(int max){
        progressBar.setMax(max);
        seekBar.setMax(max);
    }
    public int getMax(){
        return progressBar.getMax();
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressBar.setProgress(seekBar.getProgress());
        if (changeListener != null)
            changeListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null)
            changeListener.onStartTrackingTouch(seekBar);
        // Replays the current progress as user-made right at drag start, so the listener gets a
        // progress call even if the thumb never moves.
        onProgressChanged(seekBar,seekBar.getProgress(),true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null)
            changeListener.onStopTrackingTouch(seekBar);
    }
}
