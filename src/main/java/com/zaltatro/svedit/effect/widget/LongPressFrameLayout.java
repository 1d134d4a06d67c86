/*
 * A FrameLayout that plays press and release animations loaded from resources and shows or hides a
 * child mask view when one exists. It reports the end of a touch to one ActionListener: finger up,
 * cancel, or a second pointer going down. Every event still reaches FrameLayout's normal handling,
 * so long-click listeners set on this view keep working.
 */
package com.zaltatro.svedit.effect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.example.app.R;

public class LongPressFrameLayout extends FrameLayout {

    private Animation pressedAnim;
    private Animation releasedAnim;
    private ActionListener actionListener ;

    public LongPressFrameLayout(Context context) {
        this(context, null);
    }

    public LongPressFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongPressFrameLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        loadAnimations(context);
    }

    private void loadAnimations(Context context){
        pressedAnim = AnimationUtils.loadAnimation(context, R.anim.fx_sv_effect_pressed_anim);
        releasedAnim = AnimationUtils.loadAnimation(context, R.anim.fx_sv_effect_released_anim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_POINTER_2_DOWN is the older constant for a second finger touching down.
        // onActionEnd fires on every up, including after ordinary taps, and the listener decides
        // what to do.
        if ((event.getAction() == MotionEvent.ACTION_CANCEL)
                || (event.getAction() == MotionEvent.ACTION_UP)
                || (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)) {
            if(actionListener != null){
                actionListener.onActionEnd();
            }
        }
        // Calling super keeps click and long-click detection running.
        return super.onTouchEvent(event);
    }

    public void press(){
        // clearAnimation stops any animation still running, so the press animation starts from a
        // clean state.
        clearAnimation();
        // The null check lets layouts without a mask child use press and release.
        if(findViewById(R.id.fx_sv_hor_mask_view)!=null){
            findViewById(R.id.fx_sv_hor_mask_view).setVisibility(VISIBLE);
        }
        startAnimation(pressedAnim);
    }

    public void release(){
        clearAnimation();
        if(findViewById(R.id.fx_sv_hor_mask_view)!=null){
            findViewById(R.id.fx_sv_hor_mask_view).setVisibility(INVISIBLE);
        }
        startAnimation(releasedAnim);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener{
        void onActionEnd();
    }
}
