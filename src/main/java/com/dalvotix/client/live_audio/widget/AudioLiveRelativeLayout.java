/*
 * Gives a RelativeLayout a size that is set from outside rather than by its parent. setOnLayoutH
 * stores a height and builds an EXACTLY measure spec from it, and onMeasure uses that spec in
 * place of the height spec it is given. onLayout swaps positive right and bottom edges for the
 * stored width and height. setOnLayoutH should run before the first measure pass, because until
 * then the stored spec is 0, which reads as UNSPECIFIED with size 0.
 */
package com.dalvotix.client.live_audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.log.Logger;

public class AudioLiveRelativeLayout extends RelativeLayout{
    private int layoutHeight;
    private int layoutWidth;
    private int heightMeasureSpec;
    public AudioLiveRelativeLayout(Context context) {
        super(context);
    }

    public AudioLiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioLiveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a positive edge is replaced, so a zero right edge passes through unchanged. With l
        // at 0, children are laid out across exactly layoutWidth pixels.
        if(r>0){
            r = layoutWidth;
        }
        if(b > 0){
            b = layoutHeight;
        }
        super.onLayout(changed, l, t, r, b);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the stored height spec replaces the one passed in
        super.onMeasure(widthMeasureSpec, this.heightMeasureSpec);
        View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        Logger.debug("onMeasure  "+ String.format("w：%s  h：%s", widthMeasureSpec, heightSize));

        int measureSpec = View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY);
        Logger.debug("makeMeasureSpec  "+ String.format("%s ,%s  ",measureSpec,View.MeasureSpec.getSize(measureSpec)));
    }

    /**
     * For example, h = 300 yields a spec of size 300 in EXACTLY mode, which the next measure pass
     * uses.
     */
    public void setOnLayoutH(int h){
        this.layoutHeight = h;
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY);
    }
    /**
     * The width is read only by onLayout and plays no part in measuring.
     */
    public void setOnLayoutW(int w){
        this.layoutWidth = w;
    }
}
