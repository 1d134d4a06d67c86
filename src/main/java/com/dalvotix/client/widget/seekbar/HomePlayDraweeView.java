/*
 * Extends the Fresco image view to remember the last image URI it was given and to spin itself
 * continuously. One ObjectAnimator on the rotation property, created on the first start, turns a
 * full circle every 8 seconds at constant speed and restarts forever; isRotating tracks whether it
 * is spinning, so repeated start or pause calls do nothing. Each control method acts only on API
 * 19 or later, where animator pause and resume exist, and does nothing below that.
 */
package com.dalvotix.client.widget.seekbar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.dalvotix.client.widget.FrescoDraweeView;

public class HomePlayDraweeView extends FrescoDraweeView{

    private boolean isRotating = false;
    private ObjectAnimator rotateAnimator;
    private String url;

    public HomePlayDraweeView(Context context) {
        super(context);
    }

    public HomePlayDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePlayDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomePlayDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void setImageURI(@NonNull String url) {
        super.setImageURI(url);
        // Stored after the load request; getUrl returns null until the first call.
        this.url = url;
    }

    public void startRotation() {
        if(Build.VERSION.SDK_INT >= 19){
            if (!isRotating){
                if (rotateAnimator == null) {
                    rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360)
                            .setDuration(8000);
                    rotateAnimator.setInterpolator(new LinearInterpolator());
                    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                }
                // A paused animator resumes from its current angle instead of restarting at 0.
                if (rotateAnimator.isPaused()){
                    rotateAnimator.resume();
                }else {
                    rotateAnimator.start();
                }
                isRotating = true;
            }
        }
    }

    public void pauseRotation(){
        if(Build.VERSION.SDK_INT >= 19){
            if (isRotating){
                if (rotateAnimator != null) {
                    rotateAnimator.pause();
                }
                isRotating = false;
            }
        }
    }

    public void stopRotation(){
        if(Build.VERSION.SDK_INT >= 19){
            // Also cancels an animator left paused by pauseRotation, which isRotating alone would
            // miss.
            if (isRotating || (rotateAnimator != null && rotateAnimator.isPaused())){
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }
                isRotating = false;
            }
        }
    }
}
