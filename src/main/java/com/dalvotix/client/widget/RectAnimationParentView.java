/*
 * Stacks an ImageView and a horizontal row of four RectAnimationChildView bars in one FrameLayout,
 * and setBarsVisible shows one of the two at a time. During construction, init builds each bar
 * with its own redraw interval and a precomputed list of height ratios that runs one way and then
 * back, so the four bars move out of step. The showAnimation and musicPlayPage flags and the bar
 * color are stored here and pushed down to every child. Once needAnim is false, which
 * setImageResource and setImageDrawable set, the view stays in image mode: setBarsVisible shows
 * the image and the two flag setters return early.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class RectAnimationParentView extends FrameLayout {
    protected boolean musicPlayPage;
    protected boolean showAnimation;
    private ImageView imageView;
    private LinearLayout barContainer;
    private int barCount = 4;
    /**
     * Per-bar settings indexed by bar position, so each array needs at least barCount entries;
     * intervalTimes are the milliseconds each child waits between redraws.
     */
    int[] intervalTimes = new int[]{15, 10, 16, 8};
    float[] stepRatios = {0.05f, 0.05f, 0.04f, 0.05f};
    /**
     * stepRatios give the change between neighbouring entries, startHeights and baseHeights the
     * points each half of a list is offset from, and downSteps and upSteps the number of entries
     * in each half.
     */
    float[] baseHeights = {0.3f, 0.85f, 0.34f, 0.7f};
    float[] startHeights = {0.8f, 0.35f, 0.9f, 0.3f};
    int[] downSteps = {10, 10, 14, 8};
    int[] upSteps = {10, 10, 14, 8};

    private boolean barsVisible;  // 初次是否显示动画
    private int imageResId;
    /**
     * True from the start; the image setters clear it and only setNeedAnim sets it back.
     */
    private boolean needAnim = true;

    public RectAnimationParentView(Context context) {
        super(context);
        init(null);
    }

    public RectAnimationParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RectAnimationParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barsVisible = true;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.anim_view);
        barsVisible = typedArray.getBoolean(0, true);
        imageResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        init(attrs);
    }

    /**
     * Runs from the constructors, so a subclass override of createBar is already called here; with
     * null attrs, imageResId stays 0 and no image is set at the end.
     */
    public void init(AttributeSet attrs) {
        barsVisible = true;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.anim_view);
            barsVisible = typedArray.getBoolean(0, true);
            imageResId = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }


        imageView = new ImageView(getContext());


        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        barContainer = new LinearLayout(getContext());
        barContainer.setOrientation(LinearLayout.HORIZONTAL);
        barContainer.setGravity(Gravity.CENTER);

        LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The image is added first and the bar row second, so the row draws above it; both fill
        // the frame.
        addView(imageView, imageLayoutParams);
        addView(barContainer, imageLayoutParams);


        for (int i = 0; i < barCount; i++) {
            RectAnimationChildView bar = createBar(intervalTimes[i]);
            ArrayList<Float> heightList = new ArrayList<>();
            // For bar 1 the first loop, sized by downSteps, adds 0.40 up to 0.85 in steps of 0.05,
            // and the second adds 0.80 back down to 0.35, giving 20 ratios.
            if (i == 1 || i == 3) {
                // odd bars rise from the start height, then fall from the base height
                for (int j = 0; j < downSteps[i]; j++) {
                    heightList.add(startHeights[i] + stepRatios[i] * (j + 1));
                }
                for (int j = 0; j < upSteps[i]; j++) {
                    heightList.add(baseHeights[i] - stepRatios[i] * (j + 1));
                }
            } else {
                // even bars fall from the start height, then rise from the base height
                for (int j = 0; j < downSteps[i]; j++) {
                    // For bar 0 this gives 0.75 down to 0.30, then 0.35 back up to 0.80; bar 2
                    // runs 0.86 down to 0.34 and back up to 0.90 over 28 ratios.
                    heightList.add(startHeights[i] - stepRatios[i] * (j + 1));
                }
                for (int j = 0; j < upSteps[i]; j++) {
                    heightList.add(baseHeights[i] + stepRatios[i] * (j + 1));
                }
            }
            bar.setHeightList(heightList);
            // Each bar is as tall as the row, and the row's CENTER gravity groups the four bars in
            // the middle.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ToolUtils.dip2px(getContext(), 6), LinearLayout.LayoutParams.MATCH_PARENT);
            barContainer.addView(bar, layoutParams);
        }

        // needAnim is still true here, so this applies the attribute value, or true when attrs is
        // null.
        setBarsVisible(barsVisible);

        // Sets the image directly on the ImageView rather than through setImageResource, so
        // needAnim stays true and the bars remain usable.
        if (imageResId > 0) {
            imageView.setImageResource(imageResId);
        }
    }

    /**
     * Called from init while the parent is being constructed, so showAnimation and musicPlayPage
     * are still false and each bar draws nothing until setIsMusicPlayPage(true) reaches it.
     */
    protected RectAnimationChildView createBar(int intervalTime) {
        RectAnimationChildView bar = new RectAnimationChildView(getContext());
        bar.setIntervalTime(intervalTime);
        bar.setShowanimation(showAnimation);
        bar.setIsMusicPlayPage(musicPlayPage);
        bar.setBackgroundColor(Color.TRANSPARENT);
        return bar;
    }

    /**
     * After this, setBarsVisible(true), setIsMusicPlayPage and setShowanimation no longer bring
     * the bars back unless setNeedAnim(true) is called first; barsVisible keeps its previous value
     * because setBarsVisible returns before assigning it.
     */
    public void setImageResource(int resource) {
        needAnim = false;
        setBarsVisible(false);
        imageView.setImageResource(resource);
    }

    /**
     * Both color setters act only on the image; setAnimationColor colors the bars.
     */
    public void setTintColor(int color, PorterDuff.Mode mode) {
        imageView.setColorFilter(color, mode);
    }

    public void setColorFilter(int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setImageDrawable(Drawable drawable) {
        needAnim = false;
        setBarsVisible(false);
        imageView.setImageDrawable(drawable);
    }

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    /**
     * Puts the background on the inner ImageView rather than on this frame, since super is not
     * called; the field is cleared directly so isBarsVisible reports false even when needAnim is
     * false and setBarsVisible skips its own assignment.
     */
    @Override
    public void setBackgroundResource(int resid) {
        barsVisible = false;
        setBarsVisible(false);
        imageView.setBackgroundResource(resid);
        if (isShowAnimation()) {
            setShowanimation(false);
        }
    }

    public boolean isBarsVisible() {
        return barsVisible;
    }

    public void setBarsVisible(boolean barsVisible) {

        if (!needAnim) {
            barContainer.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            return;
        }

        this.barsVisible = barsVisible;
        if (barsVisible) {
            barContainer.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
        } else {
            barContainer.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the bar row whichever value bl has; with false the row stays visible while every child
     * stops painting its bar.
     */
    public void setIsMusicPlayPage(boolean bl) {
        if (!needAnim) {
            return;
        }
        musicPlayPage = bl;

        setBarsVisible(true);
        if (this.barContainer != null) {
            for (int i = 0; i < barContainer.getChildCount(); ++i) {
                RectAnimationChildView view = (RectAnimationChildView) barContainer.getChildAt(i);
                view.setIsMusicPlayPage(bl);
            }
        }
    }

    public void setShowanimation(boolean showAnimation) {
        if (!needAnim) {
            return;
        }
        // The flag is only stored when the row exists, and init always creates it.
        if (this.barContainer != null) {
            this.showAnimation = showAnimation;
            for (int i = 0; i < this.barContainer.getChildCount(); i++) {
                RectAnimationChildView child = (RectAnimationChildView) this.barContainer.getChildAt(i);
                child.setShowanimation(showAnimation);
            }
        }
    }

    public boolean isShowAnimation() {
        return showAnimation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each child reads its color on its next frame, so the change shows once a redraw runs.
     */
    public void setAnimationColor(int color) {
        if (barContainer != null) {
            for (int i = 0; i < barContainer.getChildCount(); ++i) {
                RectAnimationChildView view = (RectAnimationChildView) barContainer.getChildAt(i);
                view.setColor(color);
            }
        }
    }
}
