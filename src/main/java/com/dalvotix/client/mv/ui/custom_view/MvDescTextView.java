/*
 * Text view for an MV description that makes clickable spans respond to taps. On its first measure
 * with a positive height, it records that height in tempHeight and then collapses itself to one
 * line ending in an ellipsis.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.widget.ClickableSpanMovement;

public class MvDescTextView extends AppCompatTextView {

    /**
     * 0 means not yet recorded; setting it back to 0 makes the next measure record whatever height
     * the view then has, which after the collapse is the single-line height.
     */
    public int tempHeight;

    public int getTempHeight() {
        return tempHeight;
    }

    public void setTempHeight(int tempHeight) {
        this.tempHeight = tempHeight;
    }
    public MvDescTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMovement();
    }

    public MvDescTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMovement();
    }

    public MvDescTextView(Context context) {
        super(context);
        setupMovement();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (tempHeight == 0){
            tempHeight = getMeasuredHeight();
            if (tempHeight > 0) {
                // Posted rather than applied inside onMeasure, so the single-line change brings a
                // new layout pass after this one instead of altering the text layout mid-measure.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setSingleLine(true);
                        setEllipsize(TextUtils.TruncateAt.END);
                    }
                });
            }
        }
        KGLog.d("MvDescTextView  tempHeight :" + tempHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
      KGLog.d("top :"+t +"   bottom :"+b);
        super.onLayout(changed, l, t, r, b);
    }

    private void setupMovement(){
        setMovementMethod(ClickableSpanMovement.getInstance());
    }
}
