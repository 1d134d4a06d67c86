/*
 * Adds a heart image at a touch point and animates it through a pop-in, a random tilt, and a rise
 * that fades and enlarges, then removes the image when its animation set ends. showLoveIcon builds
 * each ImageView and an AnimatorSet from the create*Animator helpers. A counter shared across
 * calls caps how many hearts exist at once. The click and touch listener setters are overridden to
 * discard their argument.
 */
package com.dalvotix.client.videorecord.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvotix.client.R;

import java.util.Random;

public class LoveLayout extends RelativeLayout {

    /**
     * Picks the tilt angle for each heart.
     */
    private Random random;

   /**
    * Hearts added and not yet removed; incremented before creation and decremented in
    * onAnimationEnd, with new hearts refused at 50.
    */
   private int activeCount = 0;

    public LoveLayout(Context context) {
        super(context);
        init(context);
    }

    
    public LoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
    	random = new Random();
     }

   

    /**
     * Always reports no click listener, matching the setters below, which drop any listener passed
     * in.
     */
    @Override
    public boolean hasOnClickListeners() {
        return false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
    }

    /**
     * Candidate tilts in degrees; one is chosen per heart with random.nextInt(5).
     */
    float[] angles = new float[]{
           -30.0f, -20.0f, 0.0f, 20.0f, 30.0f
    };

 
	 public void showLoveIcon(MotionEvent event) {
	        if(activeCount<50)
	        {
	        activeCount++;
	        try
	        {
	            final ImageView imageView = new ImageView(getContext());

	            // The 300 px square is offset by half its size so its centre sits on the touch
	            // point; a touch at (400, 700) gives margins of 250 and 550.
	            final RelativeLayout.LayoutParams params = new LayoutParams(300, 300);
	            params.leftMargin = (int) event.getX() - 150;
	            params.topMargin = (int) event.getY() - 150;
	            imageView.setImageDrawable(getResources().getDrawable(R.drawable.like_big_icon));
	            imageView.setLayoutParams(params);
	            addView(imageView);

	            AnimatorSet s = new AnimatorSet();
	            // All children start together, and their start delays order them. From 0 to 100 ms
	            // the heart scales from 2 to 0.9 and fades in, and the rotation snaps at once.
	            // From 150 to 200 ms it settles to scale 1. From 400 ms it rises 600 px over 800
	            // ms, fades out by 700 ms and grows to 3x by 1100 ms. The three scale pairs never
	            // overlap in time, so they do not fight over scaleX and scaleY.
	            s.play(createPropertyAnimator(imageView, "scaleX", 2.0f, 0.9f, 100, 0))
	                    .with(createPropertyAnimator(imageView, "scaleY", 2.0f, 0.9f, 100, 0))
	                    .with(createRotationAnimator(imageView, 0, 0, angles[random.nextInt(angles.length)]))
	                    .with(createAlphaAnimator(imageView, 0.0f, 1.0f, 100, 0))
	                    .with(createPropertyAnimator(imageView, "scaleX", 0.9f, 1.0f, 50, 150))
	                    .with(createPropertyAnimator(imageView, "scaleY", 0.9f, 1.0f, 50, 150))
	                    .with(createTranslationYAnimator(imageView, 0, -600, 800, 400))
	                    .with(createAlphaAnimator(imageView, 1.0f, 0.0f, 300, 400))
	                    .with(createPropertyAnimator(imageView, "scaleX", 1.0f, 3.0f, 700,400))
	                    .with(createPropertyAnimator(imageView, "scaleY", 1.0f, 3.0f, 700,400));
	            // The set ends when its longest child, the rise, finishes at 1200 ms; the listener
	            // added right after start is registered well before then.
	            s.start();
	            s.addListener(new AnimatorListenerAdapter() {
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                    super.onAnimationEnd(animation);
	                    // removeViewInLayout drops the heart without requesting a new layout pass,
	                    // and freeing the slot lets later touches add hearts again.
	                    LoveLayout.this.removeViewInLayout(imageView);
	                    activeCount--;
	                }
	            });
	        }catch (Exception e){
	            e.printStackTrace();
	        }
	        }
	    }

    /**
     * Linear animator for any float property, used here for scaleX and scaleY; delay and duration
     * are in milliseconds.
     */
    public ObjectAnimator createPropertyAnimator(View container_item, String property, float start, float end, long duration, long delay) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(container_item,
                property, start, end);
        scaleXAnimator.setInterpolator(new LinearInterpolator());
        scaleXAnimator.setStartDelay(delay);
        scaleXAnimator.setDuration(duration);
        return scaleXAnimator;
    }
    public ObjectAnimator createTranslationYAnimator(View container_item, float start, float end, long duration, long delay) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(container_item,
                "translationY", start, end);
        scaleXAnimator.setInterpolator(new LinearInterpolator());
        scaleXAnimator.setStartDelay(delay);
        scaleXAnimator.setDuration(duration);
        return scaleXAnimator;
    }

    public ObjectAnimator createAlphaAnimator(View container_item, float start, float end, long duration, long delay) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(container_item,
                "alpha", start, end);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setStartDelay(delay);
        alphaAnimator.setDuration(duration);
        return alphaAnimator;
    }

    /**
     * With a single value, the rotation animates from the view's current rotation to that value,
     * and a duration of 0 makes it jump there. The identity interpolator gives the same linear
     * timing as LinearInterpolator.
     */
    public ObjectAnimator createRotationAnimator(View view, long duration, long delay,float...values) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", values);
        anim.setDuration(duration);
        anim.setStartDelay(delay);
        anim.setInterpolator(new TimeInterpolator() { //自定义插入器
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        return anim;
    }

}
