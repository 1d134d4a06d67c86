// Stand-in for Banner (com.youth.banner, not served by Maven Central): only the members this project calls.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.youth.banner.a.b_2;
import com.youth.banner.b.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping carousel of pages made by an image holder from a list of images, with dots for the
 * pages and optional automatic scrolling. With more than one image the pager holds one extra copy
 * at each end, so paging past the last image shows the first one again; field b is the pager's
 * current item and e(int) turns it into an image position.
 */
public class Banner extends FrameLayout {
    /** Indicator style: no dots. */
    private static final int STYLE_NONE = 0;
    /** Dot gravity codes taken by b(int). */
    private static final int GRAVITY_LEFT = 5;
    private static final int GRAVITY_RIGHT = 7;

    /** The pager's current item. */
    protected int b;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private a_2 imageHolder;
    private b_2 listener;
    private int style = 1;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private int count;

    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            if (count > 1 && autoPlay) {
                b = b % (count + 1) + 1;
                if (b == 1) {
                    viewPager.setCurrentItem(b, false);
                    handler.post(autoTask);
                } else {
                    viewPager.setCurrentItem(b);
                    handler.postDelayed(autoTask, delayTime);
                }
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ilp.bottomMargin = dp(8);
        ilp.leftMargin = dp(10);
        ilp.rightMargin = dp(10);
        addView(indicator, ilp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                b = position;
                showDot(e(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (count <= 1) {
                    return;
                }
                if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // On a copy at either end, jump to the image it copies.
                    if (b == 0) {
                        b = count;
                        viewPager.setCurrentItem(b, false);
                    } else if (b == count + 1) {
                        b = 1;
                        viewPager.setCurrentItem(b, false);
                    }
                }
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Indicator style: 0 shows no dots, any other value shows one dot per image. */
    public Banner d(int style) {
        this.style = style;
        return this;
    }

    /** The holder that makes each page's view and shows its image. */
    public Banner a(a_2 imageHolder) {
        this.imageHolder = imageHolder;
        return this;
    }

    /** How many pages on each side of the shown one the pager keeps built. */
    public Banner c(int limit) {
        viewPager.setOffscreenPageLimit(Math.max(1, limit));
        return this;
    }

    /** Time each page stays before automatic scrolling moves on, in milliseconds. */
    public Banner a(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** Whether the pages scroll by themselves. */
    public Banner a(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** Where the dots sit: 5 left, 7 right, anything else centred. */
    public Banner b(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        int horizontal = gravity == GRAVITY_LEFT ? Gravity.LEFT
                : gravity == GRAVITY_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        lp.gravity = Gravity.BOTTOM | horizontal;
        indicator.setLayoutParams(lp);
        return this;
    }

    public Banner a(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
        return this;
    }

    /** The listener told which image was tapped. */
    public Banner a(b_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Same as a(b_2). */
    public Banner setOnBannerListener(b_2 listener) {
        return a(listener);
    }

    /** Same as a(b_2). */
    public Banner setOnBannerClickListener(b_2 listener) {
        return a(listener);
    }

    /** Same as a(b_2). */
    public Banner setPageListener(b_2 listener) {
        return a(listener);
    }

    /** The images (or other data) to show, one page each, handed to the image holder. */
    public Banner b(List<?> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }
        return this;
    }

    /** The pages' titles, kept with the images. */
    public Banner a(List<String> titleList) {
        titles.clear();
        if (titleList != null) {
            titles.addAll(titleList);
        }
        return this;
    }

    /** Builds the pages from the images given and starts automatic scrolling if it is on. */
    public Banner b() {
        handler.removeCallbacks(autoTask);
        count = images.size();
        buildDots();
        viewPager.setAdapter(new Pages());
        b = count > 1 ? 1 : 0;
        viewPager.setCurrentItem(b, false);
        showDot(0);
        if (autoPlay) {
            a();
        }
        return this;
    }

    /** (Re)starts automatic scrolling, if it is on and there is more than one image. */
    public void a() {
        handler.removeCallbacks(autoTask);
        if (autoPlay && count > 1) {
            handler.postDelayed(autoTask, delayTime);
        }
    }

    /** Same as a(). */
    public void startAutoPlay() {
        a();
    }

    /** Same as a(). */
    public void startLoop() {
        a();
    }

    /** Same as a(). */
    public void startPlay() {
        a();
    }

    /** Stops automatic scrolling until it is started again. */
    public void stopPlay() {
        handler.removeCallbacks(autoTask);
    }

    /** The image position shown by pager item position. */
    public int e(int position) {
        if (count <= 1) {
            return 0;
        }
        int real = (position - 1) % count;
        return real < 0 ? real + count : real;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(autoTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                a();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoTask);
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        indicator.removeAllViews();
        if (style == STYLE_NONE || count <= 1) {
            indicator.setVisibility(GONE);
            return;
        }
        indicator.setVisibility(VISIBLE);
        int size = dp(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            dot.setBackground(d);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
    }

    private void showDot(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = (GradientDrawable) indicator.getChildAt(i).getBackground();
            d.setColor(i == selected ? Color.WHITE : 0x88FFFFFF);
        }
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return count > 1 ? count + 2 : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = e(position);
            View page = null;
            if (imageHolder != null) {
                page = imageHolder.a(getContext());
            }
            if (page == null) {
                page = new View(getContext());
            }
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (imageHolder != null) {
                imageHolder.a(getContext(), images.get(real), page, real);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a(real);
                    }
                }
            });
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
