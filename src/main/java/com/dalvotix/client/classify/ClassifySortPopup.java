/*
 * Shows a full-screen drop-down list of sort options under an anchor view and reports which option
 * was tapped. The caller first adds one text row per title with setTitles, then calls show with
 * the anchor and the index to mark. highlight gives the marked row a tick icon and an accent
 * colour, and resets every other row. show reveals the rows after a 200 ms delay by sliding them
 * down while the whole content fades in; dismiss plays the reverse before really closing. The
 * title layout's visibility is the shared flag: INVISIBLE means the window may close at once.
 */
package com.dalvotix.client.classify;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class ClassifySortPopup extends PopupWindow {
    /**
     * Used as the context for the new TextViews and for loading the tick drawable.
     */
    public Activity activity;
    private View contentView;
    private LinearLayout titleLayout;
    /**
     * Rows in the order they were added, so a row's position here is the index passed to
     * highlight.
     */
    private ArrayList<TextView> titleViews;
    private SortListener listener;

    public interface SortListener {
        void onSelected(int position);
    }

    public ClassifySortPopup(Activity activity, SortListener listener) {
        super();
        this.contentView = LayoutInflater.from(activity).inflate(R.layout.pop_classify_sort, null);
        this.titleLayout = (LinearLayout) contentView.findViewById(R.id.layout_titles);
        setContentView(contentView);
        setOutsideTouchable(true);//设置外部点击关闭
        setFocusable(true);//设置PopupWindow可获得焦点
        // Height starts as MATCH_PARENT; on Android N and later, show replaces it with the space
        // below the anchor.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x0000000));
        this.activity = activity;
        this.listener = listener;
        titleViews = new ArrayList<>();
        // A tap on the root area outside the rows closes the popup through the animated dismiss.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call appends one row per title, and a row's index is its position in the given array.
     */
    public void setTitles(String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(activity);
            title.setTextSize(15);
            title.getPaint().setFakeBoldText(true);
            title.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER_VERTICAL);
            titleViews.add(title);
            // A final copy is needed so the anonymous listener can capture the loop index.
            final int index = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick moves before the listener is told, and the close animation runs
                    // after it.
                    highlight(index);
                    if (listener != null) {
                        listener.onSelected(index);
                    }
                    dismiss();
                }
            });
            // Layout params are read only after addView, because a view built in code has none
            // until a parent assigns LinearLayout.LayoutParams.
            titleLayout.addView(title);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // A 30 dp gap above each row, converted to pixels for the current screen density.
            layoutParams.topMargin = DisplayUtil.dip2px(activity, 30);
            title.setLayoutParams(layoutParams);
        }
        titleLayout.requestFocus();
    }

    /**
     * position picks the row to tick; an index with no matching row leaves every row unticked.
     */
    public void show(View v, int position) {
        highlight(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            v.getGlobalVisibleRect(visibleFrame);

            // The actual height depends on the screen
            int actualHeight = v.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;

            setHeight(actualHeight);
        }
        showAsDropDown(v, 0, 0);
        // Content starts transparent and the rows hidden, so nothing shows before the delayed
        // animation.
        contentView.setAlpha(0);
        titleLayout.setVisibility(View.INVISIBLE);
        titleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleLayout.setVisibility(View.VISIBLE);
                // The height is read inside the delayed task, after layout, so the rows start
                // exactly one list-height above their final place.
                ObjectAnimator animator = ObjectAnimator.ofFloat(titleLayout, "translationY", -titleLayout.getHeight(), 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Alpha follows the animated fraction, rising from 0 to 1 over 300 ms.
                        float progress = animation.getAnimatedFraction();
                        contentView.setAlpha(progress);
                    }
                });
                animator.setDuration(300).start();
            }
        }, 200);
    }

    @Override
    public void dismiss() {
        // This runs twice per close. The first call, with rows visible, starts the animation; its
        // end hides the rows and calls dismiss again, and that call closes the window here. If
        // dismiss runs before the delayed reveal, the rows are still INVISIBLE, so it closes at
        // once.
        if (this.titleLayout.getVisibility() == View.INVISIBLE) {
            super.dismiss();
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(titleLayout, "translationY", 0, -titleLayout.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                contentView.setAlpha(1 - progress);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                titleLayout.setVisibility(View.INVISIBLE);
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(300).start();
    }

    private void highlight(int selected) {
        for (int i = 0; i < titleViews.size(); i++) {
            if (i == selected) {
                // Bounds must be set by hand because setCompoundDrawables uses a drawable's bounds
                // as given.
                Drawable icon = activity.getResources().getDrawable(R.drawable.tick_icon);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                titleViews.get(i).setCompoundDrawables(null, null, icon, null);
                titleViews.get(i).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                titleViews.get(i).setCompoundDrawables(null, null, null, null);
                titleViews.get(i).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
            }
        }
    }
}
