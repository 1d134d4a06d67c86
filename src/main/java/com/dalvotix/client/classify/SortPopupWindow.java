/*
 * Shows a full-width drop-down list of sort options below an anchor view, marks the selected
 * option with a tick and an accent color, and reports a tapped option's index to a listener.
 * setTitles must run before showAt, because highlight only walks the TextViews that setTitles
 * created. Opening fades the popup in while the list slides down after a short delay. Closing
 * plays the reverse, and the list's visibility tells dismiss whether that animation has already
 * finished.
 */
package com.dalvotix.client.classify;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

/**
 * Overrides dismiss so that a close requested through dismiss first plays the slide-up animation.
 */
public class SortPopupWindow extends PopupWindow {

    private View rootView;
    /**
     * Container of the option views; it slides vertically, and its VISIBLE or INVISIBLE state
     * tells dismiss whether the close animation still has to run.
     */
    private LinearLayout titleLayout;
    public Activity activity;
    private OnSortSelectListener listener;
    /**
     * Kept in insertion order, so a list index equals the index reported to the listener and the
     * index passed to highlight.
     */
    private ArrayList<TextView> titleViews;

    public interface OnSortSelectListener {
        void onSortSelected(int index);
    }

    public SortPopupWindow(Activity activity, OnSortSelectListener listener) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pop_classify_sort, null);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.layout_titles);
        setContentView(rootView);
        setOutsideTouchable(true);
        setFocusable(true);
        // On Android N and later, showAt replaces this height with the space below the anchor.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.activity = activity;
        this.listener = listener;

        titleViews = new ArrayList<>();

        // A tap on the backdrop around the options closes the popup; an option's own listener
        // handles taps on that option.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Each call appends one bold TextView per title without removing earlier ones, so calling it
     * twice doubles the list; an empty array adds nothing.
     */
    public void setTitles(String[] titles) {
        for (int i=0; i<titles.length; i++) {
            final TextView titleV = new TextView(activity);
            titleV.setTextSize(15);
            titleV.getPaint().setFakeBoldText(true);
            titleV.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
            titleV.setText(titles[i]);
            titleV.setGravity(Gravity.CENTER_VERTICAL);
            titleViews.add(titleV);

            // Copied into a final local so each listener reports its own index; for example, the
            // third title reports 2.
            final int position = i;
            titleV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick moves first, then the listener is told, then the close animation
                    // starts.
                    highlight(position);
                    if (listener != null) {
                        listener.onSortSelected(position);
                    }
                    dismiss();
                }
            });

            titleLayout.addView(titleV);
            // Layout params exist only after addView, which supplies LinearLayout params; read
            // before adding, they would be null.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleV.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = DisplayUtil.dip2px(activity, 30);
            titleV.setLayoutParams(layoutParams);
        }
        titleLayout.requestFocus();
    }

    public void showAt(View anchor, int selectedIndex) {
        highlight(selectedIndex);

        // The height is cut to the screen space under the anchor: on a 1920 px display with the
        // anchor's visible bottom at 400 px, the popup is 1520 px tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        showAsDropDown(anchor, 0, 0);
        // Starting transparent with the list hidden avoids a flash before the delayed animation;
        // while the list is INVISIBLE, dismiss closes without animating.
        rootView.setAlpha(0);
        titleLayout.setVisibility(View.INVISIBLE);

        // After 200 ms the list slides from one list height above its place down to 0 over 300 ms,
        // and the popup's alpha follows the animation fraction from 0 to 1.
        titleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat
                        (titleLayout, "translationY", -titleLayout.getHeight(), 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        rootView.setAlpha(value);
                    }
                });
                animator.setDuration(300).start();
            }
        }, 200);
    }

    @Override
    public void dismiss() {
        // When the list is INVISIBLE, the window closes at once. Otherwise the list slides up by
        // its height while alpha falls to 0; on end the list is marked INVISIBLE and dismiss runs
        // again, this time taking the first branch.
        if (titleLayout.getVisibility() == View.INVISIBLE) {
            super.dismiss();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    titleLayout, "translationY", 0, -titleLayout.getHeight());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    rootView.setAlpha(1 - value);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    titleLayout.setVisibility(View.INVISIBLE);
                    dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(300).start();
        }
    }

    /**
     * An index outside the list, such as -1, leaves every option unmarked with the normal color.
     */
    private void highlight(int index) {
        for (int i=0; i<titleViews.size(); i++) {
            if (i == index) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.tick_icon);
                // Bounds are set by hand because setCompoundDrawables uses the drawable's existing
                // bounds rather than its intrinsic size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleViews.get(i).setCompoundDrawables(null, null, drawable, null);
                titleViews.get(i).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                titleViews.get(i).setCompoundDrawables(null, null, null, null);
                titleViews.get(i).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
            }
        }
    }
}
