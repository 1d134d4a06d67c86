/*
 * A seek-bar strip for effect editing, inflated from a layout that holds a SeekBar, an
 * SvEffectProgressView and current and max time labels. Seek-bar events go to one SeekBarListener,
 * and the thumb is swapped for a larger one while the user drags. setMaxProgressValue sets the
 * bar's range, the progress view's scale and the rounded max label. setProgress moves the bar,
 * updates the current label and redraws the effect ranges.
 */
package com.zaltatro.svedit.effect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.math.BigDecimal;
import java.util.List;

public class FrameEditorView extends RelativeLayout {

    protected SvEffectProgressView progressView;
    protected TextView currentText;
    protected TextView maxText;
    protected SeekBar seekBar;
    protected  SeekBarListener listener;


    public FrameEditorView(Context context) {
        // The constructors chain so that every one of them ends in initView.
        this(context, null);
    }

    public FrameEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameEditorView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    protected void initView(Context context) {
        // Passing this as root attaches the inflated children directly to this layout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fx_sv_edit_seek_bar_layout, this);
        progressView = (SvEffectProgressView) rootView.findViewById(R.id.fx_sv_edit_progress);
        currentText = (TextView) rootView.findViewById(R.id.fx_sv_edit_progress_curr);
        maxText = (TextView) rootView.findViewById(R.id.fx_sv_edit_progress_max);
        seekBar = (SeekBar) rootView.findViewById(R.id.fx_sv_edit_seek_bar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener != null){
                    // fromUser is forwarded so the listener can tell drags apart from setProgress
                    // calls.
                    listener.onProgressChanged2(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A larger thumb is shown while dragging, and onStopTrackingTouch restores the
                // normal one.
                seekBar.setThumb(getResources().getDrawable(R.drawable.fx_sv_seek_bar_bigger_thumb));
                if(listener != null){
                    listener.onStartTracking(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setThumb(getResources().getDrawable(R.drawable.fx_sv_seek_bar_thumb));
                if (listener != null) {
                    listener.onStopTracking(seekBar);
                }
            }
        });
    }

    public SeekBar getSeekBar(){
        return seekBar;
    }

    /**
     * 设置滤镜列表，用于在进度条上绘制
     */
    public void setPreviewEffectList(List<EffectParam> effects){
        // A null list is ignored and the previous list stays. A non-null list is kept by
        // reference, so later changes to it show on the next draw.
        if(effects == null){
            return;
        }
        progressView.setParam(effects);
    }

    public void setMaxProgressValue(long maxTime) {
        // An unchanged maximum skips the update; the check compares against the seek bar's int
        // max.
        if(maxTime == getMaxProgress()){
           return;
        }
        seekBar.setMax((int) maxTime);
        if(progressView != null){
            progressView.setMaxValue(maxTime);
        }

        // The max label is rounded half-up to whole thousands: 15400 becomes 15.4, which rounds to
        // 15, giving 15000, while 15500 gives 16000.
        BigDecimal bigDecimal = new BigDecimal(maxTime/1000f+"");
        float outValue = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()*1000;

        maxText.setText(TimeFormatter.format((long) outValue, false));
    }

    public void setOnProgressChangedListener(SeekBarListener listener) {
        this.listener = listener;
    }


    public final int getMaxProgress() {
        return seekBar.getMax();
    }

    public void invalidateProgress() {
        progressView.invalidate();
    }

    /**
     * setProgress changes the bar, the current label and the progress view together, and the bar
     * change reaches the listener with fromUser false.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        currentText.setText(TimeFormatter.format(progress,false));
        invalidateProgress();
    }

    /**
     * Receivers of drag start, progress changes and drag stop.
     */
    public interface SeekBarListener {
        void onStopTracking(SeekBar seekBar);

        void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTracking(SeekBar seekBar);
    }

}
